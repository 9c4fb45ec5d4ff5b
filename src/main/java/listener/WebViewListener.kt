/*
 * Callbacks the web view's clients send to the hosting screen: viewer mode changes, URL changes
 * and page loads, the choice to handle a URL itself, file picking, and JavaScript alert or confirm
 * dialogs.
 */
package listener

import android.net.Uri
import android.webkit.JsResult
import android.webkit.ValueCallback

/** What the web view's clients report to the screen that hosts the page. */
interface WebViewListener {
    fun onViewerStateChanged(isViewer: Boolean)
    fun onUrlChanged(url: String)
    fun onPageLoaded(url: String)
    fun shouldOverrideUrlLoading(url: Uri): Boolean
    fun openFileChooser(filePathCallback: ValueCallback<*>?)
    fun onJsDialog(message: String?, result: JsResult?, isConfirm: Boolean): Boolean
}
