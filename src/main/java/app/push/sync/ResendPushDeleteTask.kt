/*
 * Asks the server to delete the push key. On failure, it leaves a resend marker and the given
 * token in AppPrefs for a later retry. A false result and any thrown exception lead to the same
 * two writes. On success, nothing is stored.
 */
package app.push.sync

import app.billing.BaseActivity
import app.remote.DeletePushKeyRequest
import app.share.AppPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.net.ApiService

/**
 * 푸시 해제 실패 시 재전송 필요 표시 및 액세스 토큰 저장
 */
suspend fun resendPushDeleteTask(
    activity: BaseActivity,
    body: LinkedHashMap<String, String>,
    authorization: String,
    token: String
) {
    try {
        var apiBaseUrl = AppPrefs.platformInfoData.apiUrl
        if (!apiBaseUrl.endsWith("/")) {
            apiBaseUrl += "/"
        }

        val pushService = ApiService.create(
            baseUrl = apiBaseUrl,
            clientId = AppPrefs.platformInfoData.clientId,
            clientType = AppPrefs.platformInfoData.clientType
        )

        val result = withContext(Dispatchers.IO) {
            DeletePushKeyRequest(
                pushService,
                authorization,
                body
            ).execute()
        }

        // Only failure writes state, so an earlier true need_resend_delete_push flag stays set
        // after a success.
        if(!result)
        {
            AppPrefs.sharedPreferences.edit().putBoolean("need_resend_delete_push", true).apply()
            AppPrefs.encryptedSharedPreferences.edit().putString("access_token", token).apply()
        }
    } catch (e: Exception) {
        AppPrefs.sharedPreferences.edit().putBoolean("need_resend_delete_push", true).apply()
        AppPrefs.encryptedSharedPreferences.edit().putString("access_token", token).apply()
    }
}
