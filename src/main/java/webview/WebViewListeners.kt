/*
 * Adapters from the web view's platform listeners to the app's handlers. A download passes its
 * URL, user agent, content disposition and MIME type on to DownloadRequestHandler. Each touch-down
 * tells MainActionHandler whether the page sits at its top.
 */
package webview

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.webkit.DownloadListener
import app.main.MainActionHandler
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.lib.webview.BalconyWebView
import download.DownloadRequestHandler

/** Hands the web view's downloads to the download handler. */
class DownloadListenerAdapter(val activity: BomtoonTWMainActivity, val handler: DownloadRequestHandler) : DownloadListener {
    /**
     * contentLength is dropped; the handler takes only the other four values.
     */
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) =
        handler(url, userAgent, contentDisposition, mimeType)
}

/** Pull-to-refresh is enabled only while the page is scrolled to its top. */
class WebViewTouchListener(val webView: BalconyWebView, val handler: MainActionHandler) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN, so the flag is set once at the start of each gesture;
        // scrolled 300 px down, scrollY is 300 and false is passed.
        if (event.action == MotionEvent.ACTION_DOWN) handler(webView.scrollY == 0)
        // Returning false leaves the event unconsumed, so the web view still gets the touch and
        // scrolls.
        return false
    }
}
