/*
 * Sends the device's push key to the server, then its push consent choice, and records in AppPrefs
 * what must be resent later. If the key request fails, both resend flags are set, resendToken is
 * stored as the access token, and the consent step is skipped. On success, the consent step sends
 * the stored is_send_push value and then empties it.
 */
package app.push.sync

import android.content.Context
import app.billing.BaseActivity
import app.remote.SendPushAgreementRequest
import app.remote.SendPushKeyRequest
import app.share.AppPrefs
import app.share.getDeviceId
import app.share.getVersionName
import com.velrito.lib.webview.AndroidBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.net.ApiService

suspend fun pushAgreementSyncTask(
    activity: BaseActivity,
    body: LinkedHashMap<String, String>,
    authorization: String,
    androidBridge: AndroidBridge,
    resendToken: String
) {
    try {
        // A trailing slash is added only when missing, so a value ending in "v1" becomes "v1/".
        var apiBaseUrl = AppPrefs.platformInfoData.apiUrl
        if (!apiBaseUrl.endsWith("/")) {
            apiBaseUrl += "/"
        }

        val pushService = ApiService.create(
            baseUrl = apiBaseUrl,
            clientId = AppPrefs.platformInfoData.clientId,
            clientType = AppPrefs.platformInfoData.clientType
        )

        // The request runs on the IO dispatcher, and this function suspends until it returns.
        val isPushResult = withContext(Dispatchers.IO) {
            SendPushKeyRequest(
                pushService,
                authorization,
                body
            ).execute()
        }
        if (!isPushResult) {
            AppPrefs.putBoolean("need_resend_push_key", true)
            AppPrefs.putBoolean("need_resend_push_agreement", true)
            AppPrefs.saveAccessToken(resendToken)
            return
        }

        // A missing key reads as "true", so consent is sent as agreed. After a successful send
        // sets the value to "", later calls stop at the check below.
        val isSendPush = AppPrefs.sharedPreferences.getString("is_send_push", "true").toString()
        if(isSendPush.isEmpty())
            return

        val context: Context = androidBridge.activity

        val agreementBody = linkedMapOf<String, String>(
            "version" to getVersionName(context),
            "deviceId" to getDeviceId(context),
            "appId" to context.packageName,
            "isAgreePush" to isSendPush,
            "isAgreePushContents" to isSendPush,
            "store" to AppPrefs.getStoreCode()
        )

        val agreementService = ApiService.create(
            baseUrl = AppPrefs.getApiKey(),
            clientId = AppPrefs.getApiSecret(),
            clientType = AppPrefs.platformInfoData.clientType
        )

        val result = withContext(Dispatchers.IO) {
            SendPushAgreementRequest(
                agreementService,
                authorization = authorization,
                params = agreementBody
            ).execute()
        }

        if(result)
        {
            AppPrefs.clearPushSettings()
            AppPrefs.putBoolean("need_resend_push_agreement", false)
            AppPrefs.putString("is_send_push", "")
        }
        else
        {
            AppPrefs.sharedPreferences.edit().putBoolean("need_resend_push_agreement", true).apply()
            AppPrefs.encryptedSharedPreferences.edit().putString("access_token", resendToken).apply()
        }
        // This line is reached only after the key request succeeded, so the key flag is cleared
        // whatever the consent result was.
        AppPrefs.sharedPreferences.edit().putBoolean("need_resend_push_key", false).apply()
    }
    catch (e: Exception) {
        // An exception from either request or from building a service sets only the key resend
        // flag and stores resendToken. The consent flag keeps its earlier value.
        AppPrefs.sharedPreferences.edit().putBoolean("need_resend_push_key", true).apply()
        AppPrefs.encryptedSharedPreferences.edit().putString("access_token", resendToken).apply()
    }
}
