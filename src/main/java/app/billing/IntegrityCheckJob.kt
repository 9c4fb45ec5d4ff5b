package app.billing

import androidx.lifecycle.ViewModelProvider
import android.content.Context
import app.holder.TypedHolder
import app.remote.IntegrityRepository
import app.share.AppPrefs
import common.Environment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

internal class IntegrityCheckJob(
    private val activity: BaseActivity
) {
    suspend fun invokeSuspend(): Boolean {
        var violation = false

        // Only the PRODUCT environment runs the check; other environments report no violation and make no
        // network call.
        if(Environment.PRODUCT != AppPrefs.environment) {
           return violation
        }

        val integrityViewModel = ViewModelProvider(activity)[IntegrityRepository::class.java]
        // This fetch is outside any try, so its failure reaches the caller.
        val integrityData = integrityViewModel.fetchKey("https://assets.example", AppPrefs.platformInfoData.appCode, AppPrefs.platformInfoData.storeType)

        // An unrecognized store type yields "", which skips the comparison and leaves violation
        // false.
        val appPackageName: String = when (AppPrefs.platformInfoData.storeType) {
            "AND_PLAY" -> integrityData.playHash
            "AND_PLUS" -> integrityData.plusHash
            else -> ""
        }

        val integrityLocal = TypedHolder(activity.packageName, activity, 8)

        // Tracking errors are ignored so they cannot change the result.
        try {
            val eventName = "integrityViolation"
            val params = TypedHolder.eventParams(integrityLocal.first as String)
            Firebase.analytics.logEvent(eventName, params)
        } catch (e: Exception) { }

        // Compare the expected key hash with the installed app's signature
        if ("" != appPackageName && "unknownPackage" != appPackageName) {
            // If decrypting or reading the signature throws, that counts as a violation.
            violation = try {
                val Exactly = TypedHolder.decrypt(integrityLocal.second as Context, appPackageName)
                val fingerprint = TypedHolder.signature(integrityLocal.second as Context)
                Exactly != fingerprint
            } catch (e: Exception) {
                true
            }
        }
        return violation
    }
}
