package base

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.velrito.bomtoon.tw.activity.BomtoonTWSplashActivity

/** Once the splash GIF shows (or cannot load), the splash screen goes on with its start. */
class ActivityRequestListener(val activity: BomtoonTWSplashActivity, val kind: Int) : RequestListener<GifDrawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        BomtoonTWSplashActivity.initialize(activity)
        return false
    }

    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        BomtoonTWSplashActivity.initialize(activity)
        return false
    }
}
