/*
 * Shared base of the screen that hosts the service's web page. It answers the page's callbacks
 * (URL changes, viewer mode, JavaScript dialogs, store links), finishes Twitter login by loading
 * the service's login URL, and starts removal of the push key after logout. Subclasses supply page
 * loading, web actions, intent handling and full-screen mode. The fields are state that the
 * subclass, the purchase flow and the companion's fail read and write. loading and isErrorShowing
 * together keep a failed purchase from opening a second error dialog.
 */
package app.billing

import android.content.Intent
import android.net.Uri
import android.webkit.JsResult
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import android.app.AlertDialog
import app.main.PurchaseResultListener
import app.push.sync.JsDialogClickListener
import app.push.sync.resendPushDeleteTask
import app.share.AppPrefs
import app.share.getDeviceId
import app.share.getVersionName
import auth.LoginHandlerBase
import java.net.URLEncoder
import base.WebViewState
import com.velrito.bomtoon.tw.plus.R
import com.velrito.lib.data.PaymentData
import common.WebActionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.WebViewListener
import tracking.ActivityTracker

/**
 * Base of the main screen: what the web page, the purchase flow and the push resend tasks ask of
 * the screen that hosts the page.
 */
abstract class BaseActivity : androidx.appcompat.app.AppCompatActivity(), WebViewListener {
    var tracker: ActivityTracker? = null
    /**
     * Holds the page's current URL; loadMainPage takes a null URL to mean the page has not loaded
     * yet.
     */
    var webViewState: WebViewState? = null
    var isInBackground = false
    var loading = false
    var isErrorShowing = false
    var purchaseResultListener: PurchaseResultListener? = null
    /**
     * Page URL to come back to after Twitter login; onNewIntent passes it into the login URL.
     */
    var twitterSourceUrl = ""
    lateinit var fileChooserLauncher: ActivityResultLauncher<Intent>

    abstract fun loadUrl(urlString: String)
    abstract fun handleWebAction(type: WebActionType, jsonString: String)
    abstract fun handleIncomingIntent()
    abstract fun setFullScreenMode(fullScreen: Boolean)

    override fun onViewerStateChanged(isViewer: Boolean) = setFullScreenMode(isViewer)

    override fun onUrlChanged(url: String) {
        webViewState?.url = url
    }

    /**
     * Shows an alert or confirm from the page as a dialog that cannot be cancelled. Returning true
     * tells the WebView the dialog is handled here, so the page waits on result until a button's
     * listener answers it. The labels fall back to fixed texts when no localized texts are loaded.
     */
    override fun onJsDialog(message: String?, result: JsResult?, isConfirm: Boolean): Boolean {
        val builder = AlertDialog.Builder(this, R.style.alertDialogTheme)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(AppPrefs.localized?.common?.confirm ?: "確認", JsDialogClickListener(result, 0))
        // Only a confirm gets a second button, so an alert can be answered only through the
        // confirm button.
        if (isConfirm) builder.setNegativeButton(AppPrefs.localized?.common?.cancel ?: "取消", JsDialogClickListener(result, 1))
        builder.show()
        return true
    }

    /** Back from Twitter login with the user's details: the service's login URL opens. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent means later reads of intent see this one rather than the one that
        // launched the screen.
        setIntent(intent)
        // Only Twitter login results go on from here; any other new intent is just stored.
        if (!intent.getBooleanExtra("extraTwitterLogin", false)) return
        // A trailing slash is added so the login path can follow the host: "abc" becomes "abc/",
        // while "abc/" stays as it is.
        val host = AppPrefs.platformInfoData.hostUrl.let { if (it.endsWith("/")) it else "$it/" }
        // The name is URL-encoded as UTF-8, so a space becomes "+" and non-ASCII letters become
        // percent escapes; a missing extra becomes an empty string.
        val name = URLEncoder.encode(intent.getStringExtra("extraTwitterName") ?: "", "UTF-8")
        // An empty anonymous subclass of LoginHandlerBase exists only to reach buildUrl. The URL
        // is built from the email, user id, encoded name, provider "twitter", return URL and host.
        loadUrl(object : LoginHandlerBase() {}.buildUrl(intent.getStringExtra("extraTwitterEmail") ?: "",
            intent.getStringExtra("extraTwitterUserId") ?: "", name, "twitter", twitterSourceUrl, host))
    }

    override fun onPause() {
        super.onPause()
        isInBackground = true
    }

    /** Once the service page has loaded, a push or deep-link target of a new intent is handled on resume. */
    suspend fun loadMainPage() = withContext(Dispatchers.Main) { if (webViewState?.url != null) handleIncomingIntent() }

    /** Store links open in the store app rather than in the page. */
    fun openExternalUri(url: Uri): Boolean {
        // Any other scheme returns false, so the caller leaves the link to the page; only "market"
        // links go to another app.
        if (url.scheme != "market") return false
        startActivity(Intent(Intent.ACTION_VIEW, url))
        return true
    }

    /** After logout the device's push key is removed from the service. */
    fun onLogout() {
        // Binds the preferences to this activity again before the token and push key are read.
        AppPrefs.init(this)
        val token = AppPrefs.getAccessToken()
        // The linked map keeps the body fields in this order; the push key is empty when none was
        // ever stored.
        val body = linkedMapOf(
            "version" to getVersionName(this),
            "deviceId" to getDeviceId(this),
            "appId" to packageName,
            "pushKey" to AppPrefs.getString("push_token", ""),
            "store" to AppPrefs.getStore()
        )
        // Runs on the IO dispatcher in a scope not tied to the activity, so the request can go on
        // after the screen closes. The token is passed both inside the Bearer header and on its
        // own.
        CoroutineScope(Dispatchers.IO).launch { resendPushDeleteTask(this@BaseActivity, body, "Bearer $token", token) }
    }

    /**
     * Each resend runs its task with this activity; they suspend, so callers need a coroutine.
     */
    suspend fun resendPushKey() = pushKeyResendTask(this)
    suspend fun resendPushAgreement() = pushAgreementResendTask(this)
    suspend fun resendDeletePush() = deletePushResendTask(this)

    /** Ends the push key and agreement resend: flags and counters are cleared. */
    fun stopPushRestResend() = AppPrefs.sharedPreferences.edit()
        .putBoolean("need_resend_push_key", false).putBoolean("need_resend_push_agreement", false)
        .remove("push_key_resend_count").remove("push_agreement_resend_count").apply()

    /**
     * Does for the delete request what stopPushRestResend does for key and agreement: the flag is
     * cleared and the counter removed.
     */
    fun stopDeletePushRestResend() = AppPrefs.sharedPreferences.edit()
        .putBoolean("need_resend_delete_push", false).remove("delete_push_resend_count").apply()

    fun handleLoginFailure(isCancelled: Boolean) {
        // A cancelled login stays silent; any other failure shows the localized retry text, or the
        // English fallback.
        if (!isCancelled) showMessage(AppPrefs.localized?.errorMsg?.tryAgainLater ?: "please try again later")
    }

    fun showMessage(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * Open so a subclass can also hide its loading view; here only the flag is cleared.
     */
    open fun hideLoading() {
        loading = false
    }

    fun openLink(url: String) = loadUrl(url)

    /**
     * Loading ends once the purchase has started; the payment data is not read here.
     */
    fun onPurchaseStarted(paymentData: PaymentData) = hideLoading()

    companion object {
        /** A purchase that could not start: loading ends and the error dialog is shown once. */
        fun fail(activity: BaseActivity) {
            // Loading is cleared even when a dialog is already up, so a repeated failure still
            // ends the loading state.
            activity.loading = false
            // As long as isErrorShowing stays true, later failures show no further dialog.
            if (activity.isErrorShowing) return
            activity.isErrorShowing = true
            // The dialog task runs on the main dispatcher because it shows UI.
            CoroutineScope(Dispatchers.Main).launch { errorDialogTask(null, activity) }
        }
    }
}
