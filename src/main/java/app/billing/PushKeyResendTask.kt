/*
 * Resends the stored push token, with the same two-failure limit as the other resend tasks. On
 * success it either chains into pushAgreementResendTask on a new IO coroutine, when
 * need_resend_push_agreement is set, or stops the resend cycle. A false result only bumps
 * push_key_resend_count, and a missing token, the limit or any exception calls stopPushRestResend.
 */
package app.billing

import androidx.lifecycle.ViewModelProvider
import app.remote.PushRepository
import app.share.AppPrefs
import app.share.getDeviceId
import app.share.getVersionName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun pushKeyResendTask(
    activity: BaseActivity
) {
    try {
        AppPrefs.init(activity)

        val retryCount = AppPrefs.getInt(0, "push_key_resend_count")
        if (retryCount >= 2) {
            activity.stopPushRestResend()
            return
        }

        val pushRepository = ViewModelProvider(activity)[PushRepository::class.java]
        val token = AppPrefs.getAccessToken()
        val pushKey = AppPrefs.getString("push_token", "")

        if (token == "" || pushKey == "") {
            activity.stopPushRestResend()
            return
        }

        val authToken = "Bearer $token"
        val headers = linkedMapOf(
            "version" to getVersionName(activity),
            "deviceId" to getDeviceId(activity),
            "appId" to activity.packageName,
            "pushKey" to pushKey,
            "store" to AppPrefs.getStore()
        )

        val success = pushRepository.requestSendPushToken(
            authorization = authToken,
            baseUrl = AppPrefs.getBaseUrl(),
            clientId = AppPrefs.getApiKey(),
            clientType = AppPrefs.platformInfoData.xPlatform,
            headers = headers
        )

        // 두 번째 API 호출 여부 확인
        val needResend = AppPrefs.getBoolean("need_resend_push_agreement")

        // When both are true, the key flag is cleared and stopping the cycle is left to the
        // agreement task.
        if (success && needResend) {
            // 푸시 키 재전송이 더 이상 필요 없음을 저장
            AppPrefs.putBoolean("need_resend_push_key", false)

            // The launch is not awaited and its scope is not tied to the activity, so this
            // function returns before the agreement request finishes.
            CoroutineScope(Dispatchers.IO).launch {
                pushAgreementResendTask(activity)
            }
            return
        }

        if (!success) {
            val currentRetryCount = AppPrefs.getInt(0, "push_key_resend_count") + 1
            AppPrefs.sharedPreferences.edit().putInt("push_key_resend_count", currentRetryCount).apply()
            return
        }

        // 성공했지만 두 번째 API 호출이 필요 없는 경우
        activity.stopPushRestResend()

    } catch (e: Exception) {
        activity.stopPushRestResend()
    }
}
