/*
 * Pieces of the splash flow that all end by handing control back to the splash activity. The Glide
 * listeners call onSplashEnd when the image is ready or fails, or when the GIF finishes its loops.
 * PermissionHandler's launcher must be created while the activity is being set up. Its result
 * saves the first-start flag and opens main whatever the user chose. The dialog listener picks its
 * action by a kind number, and SplashStartTask moves the root check and load onto the main thread.
 */
package splash

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import base.SplashListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.velrito.bomtoon.tw.activity.BomtoonTWSplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.GlobalData

enum class SplashType { IMAGE, GIF, LOTTIE }

/** Ends the splash once the GIF has played repeatCount times, or at once when it cannot load. */
class GifSplashListener(val splashListener: SplashListener, val repeatCount: Int) : RequestListener<GifDrawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        splashListener.onSplashEnd()
        // Returning false lets Glide go on to the target's own failure handling.
        return false
    }

    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // A count of 2 plays the GIF twice, then it stops and fires onAnimationEnd;
        // GifDrawable.LOOP_FOREVER would never end the splash.
        resource.setLoopCount(repeatCount)
        resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) = splashListener.onSplashEnd()
        })
        // Returning false lets Glide hand the drawable to the target so it is shown.
        return false
    }
}

/** Ends a still-image splash as soon as the image is shown or failed. */
class ImageSplashListener(val splashListener: SplashListener, val context: Context) : RequestListener<Bitmap> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        splashListener.onSplashEnd()
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // The splash ends as soon as the bitmap is ready; returning false still lets the target
        // display it.
        splashListener.onSplashEnd()
        return false
    }
}

/** First start: asks the permissions, then marks the first start done and opens the main screen. */
class PermissionHandler(val activity: BomtoonTWSplashActivity) {
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The grant result is ignored, so granted or denied, the first start is marked done and
        // main opens. GlobalData.preferences must be set by then or the !! throws.
        GlobalData.preferences!!.edit().putBoolean("is_not_first_start", true).apply()
        activity.navigateToMain()
    }

    fun request() = launcher.launch(activity.permissions)
}

/** The permission panel's OK. */
class SplashClickListener(val kind: Int, val activity: BomtoonTWSplashActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.permissionChecker.request()
}

/** Kind 0 closes the app from the rooted dialog; kind 1 confirms the crash message and opens main. */
class SplashDialogListener(val activity: BomtoonTWSplashActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Kind 0 closes the activity. Any other kind removes the InflateException extra, so the
        // intent no longer carries it, and then opens main.
        if (kind == 0) {
            activity.finish()
        } else {
            activity.intent.removeExtra("InflateException")
            activity.navigateToMain()
        }
    }
}

/** Runs the root check and the splash load on the main thread. */
class SplashStartTask(val activity: BomtoonTWSplashActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * withContext(Main) runs the check on the main thread whatever dispatcher launched the task.
     */
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.Main) {
        BomtoonTWSplashActivity.checkRootAndLoad(activity)
    }
}
