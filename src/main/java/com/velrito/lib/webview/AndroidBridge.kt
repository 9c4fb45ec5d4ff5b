package com.velrito.lib.webview

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.widget.Toast
import app.billing.ReservePaymentJob
import app.main.ConfigEventHandler
import app.main.CustomRevenueTracker
import app.main.JsonEventTracker
import app.main.googleLoginTask
import app.main.SocialLoginCallback
import app.main.TwitterLoginLauncher
import app.push.sync.AndroidBridgeCallTask
import app.push.sync.AndroidBridgeTask
import app.push.sync.pushAgreementSyncTask
import app.remote.TwitterRepository
import app.share.jsonToQuery
import com.velrito.bomtoon.tw.BomtoonTWApplication
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.plus.R
import common.WebActionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.FacebookLoginHandler
import login.GoogleLoginHandler
import login.LineLoginHandler
import oauth.OAuthSigner
import org.json.JSONObject

/**
 * The object the web page calls as `android`. Each page method runs its body on the UI thread; the
 * bodies reach the main screen through the bridge or the Application's current activity.
 */
class AndroidBridge(val activity: BomtoonTWMainActivity) {
    private fun post(task: Runnable) = activity.runOnUiThread(task)

    @JavascriptInterface fun showToast(message: String) = post(AndroidBridgeTask(message, 0))
    @JavascriptInterface fun shareExtension(json: String) = post(AndroidBridgeTask(json, 1))
    @JavascriptInterface fun openPostUrl(json: String) = post(AndroidBridgeTask(json, 2))
    @JavascriptInterface fun googleLogin(sourceUrl: String) = post(AndroidBridgeTask(sourceUrl, 3))
    @JavascriptInterface fun lineLogin(sourceUrl: String) = post(AndroidBridgeTask(sourceUrl, 4))
    @JavascriptInterface fun faceBookLogin(sourceUrl: String) = post(AndroidBridgeTask(sourceUrl, 5))
    @JavascriptInterface fun twitterLogin(sourceUrl: String) = post(AndroidBridgeTask(sourceUrl, 6))
    @JavascriptInterface fun singularData(json: String) = post(AndroidBridgeTask(json, 7))
    @JavascriptInterface fun comicShare(json: String) = post(AndroidBridgeTask(json, 8))
    @JavascriptInterface fun openBrowser(url: String) = post(AndroidBridgeCallTask(this, url, 0))
    @JavascriptInterface fun share(json: String) = post(AndroidBridgeCallTask(this, json, 1))
    @JavascriptInterface fun userJoin(json: String) = post(AndroidBridgeCallTask(this, json, 2))
    @JavascriptInterface fun googlePurchase(json: String) = post(AndroidBridgeCallTask(this, json, 3))

    /** After login the page hands its access token: the push key and agreement are synced. */
    @JavascriptInterface
    fun pushAgreementSync(accessToken: String) {
        val body = linkedMapOf(
            "version" to app.share.getVersionName(activity),
            "deviceId" to app.share.getDeviceId(activity),
            "appId" to activity.packageName,
            "pushKey" to app.share.AppPrefs.getString("push_token", ""),
            "store" to app.share.AppPrefs.getStore()
        )
        app.share.AppPrefs.saveAccessToken(accessToken)
        CoroutineScope(Dispatchers.IO).launch { pushAgreementSyncTask(activity, body, "Bearer $accessToken", this@AndroidBridge, accessToken) }
    }

    companion object {
        private fun current() = BomtoonTWApplication.getApp().currentActivity as? BomtoonTWMainActivity

        @JvmStatic
        fun runShowToast(message: String) {
            val activity = current() ?: return
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }

        /** Shares the page's text through the system share sheet. */
        @JvmStatic
        fun runShareExtension(json: String) {
            val activity = current() ?: return
            val text = JSONObject(json).optString("text")
            activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
        }

        /** Posts the JSON's fields, less redirectUrl, to redirectUrl in the web view. */
        @JvmStatic
        fun runOpenPostUrl(json: String) {
            val activity = current() ?: return
            val redirectUrl = JSONObject(json).optString("redirectUrl")
            activity.binding.webView.postUrl(redirectUrl, jsonToQuery(json).toByteArray())
        }

        @JvmStatic
        fun runGoogleLogin(sourceUrl: String) {
            val activity = current() ?: return
            CoroutineScope(Dispatchers.Main).launch { googleLoginTask(GoogleLoginHandler(activity), activity, sourceUrl) }
        }

        @JvmStatic
        fun runLineLogin(sourceUrl: String) {
            val activity = current() ?: return
            LineLoginHandler(activity).login(activity.getString(R.string.line_channel_id), sourceUrl)
        }

        @JvmStatic
        fun runFaceBookLogin(sourceUrl: String) {
            val activity = current() ?: return
            val handler = FacebookLoginHandler(activity)
            handler.login(SocialLoginCallback(handler, sourceUrl, activity, 0))
        }

        @JvmStatic
        fun runTwitterLogin(sourceUrl: String) {
            val activity = current() ?: return
            activity.twitterSourceUrl = sourceUrl
            val signer = OAuthSigner(activity, activity.getString(R.string.twitter_consumer_key),
                activity.getString(R.string.twitter_consumer_secret), activity.getString(R.string.twitter_callback_url))
            CoroutineScope(Dispatchers.Main).launch {
                TwitterLoginLauncher(TwitterRepository(), signer.requestTokenHeader(), signer, activity).launch()
            }
        }

        /** A Singular event: plain, with JSON attributes, or custom revenue. */
        @JvmStatic
        fun runSingularData(json: String) {
            val data = JSONObject(json)
            val name = data.getString("eventName")
            when (data.optString("type")) {
                "json" -> JsonEventTracker(name, data.getJSONObject("attributes"))
                "revenue" -> CustomRevenueTracker(name, data.getDouble("amount"), data.getString("currency"),
                    LinkedHashMap(app.share.jsonToMap(data.optJSONObject("attributes") ?: JSONObject())))
                else -> ConfigEventHandler.EVENT_HANDLER(name)
            }
        }

        @JvmStatic
        fun runComicShare(json: String) {
            current()?.handleWebAction(WebActionType.DOWNLOAD, json)
        }

        @JvmStatic
        fun runOpenBrowser(bridge: AndroidBridge, url: String) =
            bridge.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

        @JvmStatic
        fun runShare(bridge: AndroidBridge, json: String) = bridge.activity.handleWebAction(WebActionType.SHARE, json)

        /** A new member of the service: reported to Singular as a registration. */
        @JvmStatic
        fun runUserJoin(bridge: AndroidBridge, json: String) = JsonEventTracker("sng_complete_registration", JSONObject(json))

        @JvmStatic
        fun runGooglePurchase(bridge: AndroidBridge, json: String) {
            CoroutineScope(Dispatchers.Main).launch { ReservePaymentJob(bridge.activity, json).execute() }
        }
    }
}
