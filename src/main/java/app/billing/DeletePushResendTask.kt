/*
 * Retries a push-deletion request, stopping for good once its stored attempt count reaches 2. It
 * reads the access and push tokens from AppPrefs, sends them with device headers through
 * PushRepository, and calls stopDeletePushRestResend on success, on a missing token or at the
 * limit.
 */
package app.billing

import androidx.lifecycle.ViewModelProvider
import app.remote.PushRepository
import app.share.AppPrefs
import app.share.getDeviceId
import app.share.getVersionName

suspend fun deletePushResendTask(
    activity: BaseActivity
) {
    try {
        AppPrefs.init(activity)
        val retryCount = AppPrefs.getInt(0, "delete_push_resend_count")
        // Counts 0 and 1 allow a request, so two failed attempts end the retries.
        if (retryCount >= 2) {
            activity.stopDeletePushRestResend()
            return
        }

        val pushRepository = ViewModelProvider(activity)[PushRepository::class.java]
        val token = AppPrefs.getAccessToken()
        val pushToken = AppPrefs.getString("push_token", "")

        if (token == "" || pushToken == "") {
            activity.stopDeletePushRestResend()
            return
        }

        val headers = linkedMapOf(
            "version" to getVersionName(activity),
            "deviceId" to getDeviceId(activity),
            "appId" to activity.packageName,
            "pushKey" to pushToken,
            "store" to AppPrefs.getStore()
        )

        val success = pushRepository.requestDeletePushResend(
            authorization = "Bearer $token",
            baseUrl = AppPrefs.getBaseUrl(),
            clientId = AppPrefs.getApiKey(),
            clientType = AppPrefs.platformInfoData.xPlatform,
            headers = headers
        )

        if (success) {
            activity.stopDeletePushRestResend()
            return
        }
    } catch (e: Exception) {
    }
    // Reached only after a false result or an exception, and each of these adds one failed
    // attempt.
    val currentCount = AppPrefs.sharedPreferences.getInt("delete_push_resend_count", 0)
    AppPrefs.sharedPreferences.edit()
        .putInt("delete_push_resend_count", currentCount + 1)
        .apply()
}
