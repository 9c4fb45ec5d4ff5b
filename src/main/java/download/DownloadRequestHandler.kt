/*
 * Handles the web view's download requests as a function of URL, user agent, content disposition
 * and MIME type. A data: URL goes whole to downloadBase64Image and nothing else happens. Any other
 * URL becomes a DownloadManager request into the public Downloads directory, carrying the web
 * view's cookies for that URL and the page's user agent. Once that request is queued, the guessed
 * file name goes to confirmCallback.
 */
package download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import app.main.DownloadConfirmCallback
import app.share.downloadBase64Image
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity

/** A file the page downloads: a base64 data URL is saved directly, any other URL goes to DownloadManager. */
class DownloadRequestHandler(val activity: BomtoonTWMainActivity, val confirmCallback: DownloadConfirmCallback) :
    (String, String?, String?, String?) -> Unit {
    override fun invoke(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        // Checked first because a data URL has no server to fetch from or cookies to send;
        // confirmCallback is not called on this path.
        if (url.startsWith("data:")) {
            downloadBase64Image(activity, url)
            return
        }
        // The name comes from Content-Disposition, else the URL path, else a default with an
        // extension from mimeType; for example, ".../comic.png" gives "comic.png".
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimeType)
            .addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            .addRequestHeader("User-Agent", userAgent)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        // Runs right after enqueue, before the file has finished downloading.
        confirmCallback(fileName)
    }
}
