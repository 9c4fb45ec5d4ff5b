/*
 * Forwards the WebView's file chooser and its JavaScript alert and confirm requests to the
 * screen's WebViewListener.
 */
package app.push.sync

import android.net.Uri
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import listener.WebViewListener

/** The page's file chooser and JavaScript dialogs, handed to the screen. */
class ListenerWebChromeClient(val listener: WebViewListener) : WebChromeClient() {
    override fun onShowFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean {
        listener.openFileChooser(filePathCallback)
        // Returning true tells the WebView the chooser is handled here, so the listener answers
        // filePathCallback, with null when nothing is chosen.
        return true
    }

    /**
     * Both dialog kinds return the listener's answer; true keeps the WebView from showing its own
     * dialog.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?) =
        listener.onJsDialog(message, result, false)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?) =
        listener.onJsDialog(message, result, true)
}
