/*
 * Holders for the views of the splash screen, the splash part of the main layout and the main
 * layout, with no logic beyond the lookups. SplashBinding.bind finds its five children by id under
 * the given root, so that root must be the inflated splash layout. ActivityMainBinding takes a
 * SplashBinding built that way alongside its own views. ActivitySplashBinding's fields are
 * @JvmField, so Java code reads them as plain fields.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.velrito.bomtoon.tw.plus.R
import com.velrito.lib.webview.BalconyWebView

/** Views of the splash screen's layout. */
class ActivitySplashBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val ivSplash: ImageView,
    @JvmField val llPermissionOk: LinearLayout,
    @JvmField val rlPermission: RelativeLayout,
    @JvmField val updateProgress: ProgressBar
)

/** Views of the splash included in the main layout: the splash image and the first-start guide. */
class SplashBinding(
    val root: View,
    val ivSplash: ImageView,
    val splashBackground: View,
    val guideLayout: View,
    val pushHint: View,
    val startButton: View
) {
    companion object {
        /**
         * The constructor's parameters are non-null, so a root lacking one of these ids makes bind
         * throw at once instead of returning a partly empty binding.
         */
        fun bind(root: View) = SplashBinding(
            root, root.findViewById(R.id.iv_splash), root.findViewById(R.id.splash_background),
            root.findViewById(R.id.guide_layout), root.findViewById(R.id.push_hint), root.findViewById(R.id.start_button)
        )
    }
}

/** Views of the main layout. */
class ActivityMainBinding(
    val root: ConstraintLayout,
    val loadingProgressBar: LinearProgressIndicator,
    val mainLayout: ConstraintLayout,
    val refreshLayout: SwipeRefreshLayout,
    val splashLayout: SplashBinding,
    val webView: BalconyWebView
)
