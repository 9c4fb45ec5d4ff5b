package base

import android.app.Activity
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import app.billing.BaseActivity
import app.billing.rootDetectionTask
import com.velrito.lib.webview.BalconyWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Back goes back in the page's history, and leaves the screen when there is none. */
class BackPressCallback(val webView: BalconyWebView, val activity: Activity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (webView.canGoBack()) webView.goBack() else activity.finish()
    }
}

/** An uncaught crash opens the restart screen with its message, then the previous handler runs. */
class RestartExceptionHandler(
    val activity: Activity,
    val errorIntent: Intent,
    val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        activity.startActivity(errorIntent)
        activity.finish()
        defaultHandler?.uncaughtException(thread, throwable)
    }
}

/** When the splash ends, the root and integrity check decides: rooted, restricted or go on. */
class SplashListener(
    val activity: BaseActivity,
    val onRooted: () -> Unit,
    val onRestricted: () -> Unit,
    val onSuccess: () -> Unit
) {
    fun onSplashEnd() {
        CoroutineScope(Dispatchers.Main).launch { rootDetectionTask(true, activity, onRooted, onSuccess, onRestricted) }
    }
}
