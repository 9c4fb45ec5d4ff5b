/*
 * Resends the user's push-agreement choice to the server until two failures are recorded. The
 * stored choice goes into both agreement headers alongside device headers. stopPushRestResend ends
 * the cycle on success, on a missing token or empty value, at the limit, or on any exception.
 */
package app.billing

import androidx.lifecycle.ViewModelProvider
import app.remote.PushRepository
import app.share.AppPrefs
import app.share.getDeviceId
import app.share.getVersionName

suspend fun pushAgreementResendTask(
    activity: BaseActivity
) {
    try {
        AppPrefs.init(activity)
        val retryCount = AppPrefs.getInt(0, "push_agreement_resend_count")
        if (retryCount >= 2) {
            activity.stopPushRestResend()
            return
        }

        val pushRepository = ViewModelProvider(activity)[PushRepository::class.java]
        // Defaults to "true" when nothing is stored, so the empty check below only catches an
        // explicitly stored empty string.
        val content = AppPrefs.getString("is_send_push", "true")
        val token = AppPrefs.getAccessToken()
        if (token == "" || content.isEmpty()) {
            activity.stopPushRestResend()
            return
        }

        val authToken = "Bearer $token"
        val headers = linkedMapOf(
            "version" to getVersionName(activity),
            "deviceId" to getDeviceId(activity),
            "appId" to activity.packageName,
            "isAgreePush" to content,
            "isAgreePushContents" to content,
            "store" to AppPrefs.getStore()
        )

        val success = pushRepository.requestSendPushAgreementResend(
            authorization = authToken,
            baseUrl = AppPrefs.getBaseUrl(),
            clientId = AppPrefs.getApiKey(),
            clientType = AppPrefs.platformInfoData.xPlatform,
            headers = headers
        )

        if (success) {
            activity.stopPushRestResend()
            return
        }

        // Only a false result reaches here; unlike the push-deletion task, an exception stops
        // retries instead of adding a failed attempt.
        val currentCount = AppPrefs.sharedPreferences.getInt("push_agreement_resend_count", 0)
        AppPrefs.sharedPreferences.edit()
            .putInt("push_agreement_resend_count", currentCount + 1)
            .apply()

    } catch (e: Exception) {
        activity.stopPushRestResend()
    }
}
