/*
 * Small listener classes for the main screen, each holding the activity or launcher it acts on.
 * They close dialogs, take Singular deep links, end the first-start guide, toast downloads and
 * report failed purchases. Deep links and purchase errors both reach the web page, through
 * handleIncomingIntent and a JavaScript call.
 */
package app.main

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.singular.sdk.SingularLinkHandler
import com.singular.sdk.SingularLinkParams
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import androidx.activity.result.ActivityResultLauncher

/** The rooted (1) and restricted (2) dialogs' OK: the app closes. */
class DialogCloseListener(val activity: BomtoonTWMainActivity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}

/** A Singular deep link: its target is handled like a push target, once the service page is loading. */
class SingularLinkListener(val activity: BomtoonTWMainActivity) : SingularLinkHandler {
    override fun onResolved(params: SingularLinkParams) {
        // The link is stored on the activity first so that handleIncomingIntent finds it; a null
        // deeplink clears any earlier one.
        activity.pendingDeepLink = params.deeplink?.let(Uri::parse)
        // Runs on the UI thread, where the WebView is read. Before the page has a URL, the stored
        // link waits for the later handling on resume.
        activity.runOnUiThread { if (activity.binding.webView.url != null) activity.handleIncomingIntent() }
    }
}

/** The first-start guide's start button closes the guide and asks for the notification permission; its answer opens main. */
class GuideClickListener(val onComplete: ActivityResultLauncher<String>, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        (v.parent as View).visibility = View.GONE
        onComplete.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** Tells the user a download of the page started. */
class DownloadConfirmCallback(val activity: BomtoonTWMainActivity, val kind: Int) : (String) -> Unit {
    override fun invoke(fileName: String) = Toast.makeText(activity, fileName, Toast.LENGTH_SHORT).show()
}

/** Receives the result of a failed purchase and reports it to the page. */
class PurchaseResultListener(val activity: BomtoonTWMainActivity) {
    fun onResult(bundle: Bundle) {
        activity.hideLoading()
        val errorCode = bundle.getString("errorCode") ?: ""
        // Called only if the page defines onPurchaseError; a missing error code is sent as an
        // empty string.
        activity.binding.webView.evaluateJavascript("window.onPurchaseError && window.onPurchaseError('$errorCode')", null)
    }
}
