/*
 * Decides whether the running app counts as an integrity violation by comparing an expected hash
 * with the app's signature, and runs only in the PRODUCT environment. It fetches expected hashes
 * through IntegrityRepository, picks one by store type, logs an analytics event, then compares the
 * value RootCheck.decrypt derives from that hash with RootCheck.signature.
 */
package app.billing

import androidx.lifecycle.ViewModelProvider
import app.holder.RootCheck
import app.remote.IntegrityRepository
import app.share.AppPrefs
import common.Environment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

internal class IntegrityCheckJob(
    private val activity: BaseActivity
) {
    suspend fun execute(): Boolean {
        var violation = false

        // Only the PRODUCT environment runs the check; other environments report no violation and
        // make no network call.
        if(Environment.PRODUCT != AppPrefs.environment) {
           return violation
        }

        val integrityRepository = ViewModelProvider(activity)[IntegrityRepository::class.java]
        // fetchKey is outside any try block, so its exceptions propagate to the caller of execute.
        val integrityData = integrityRepository.fetchKey("https://assets.example", AppPrefs.platformInfoData.appCode, AppPrefs.platformInfoData.storeType)

        // Any store type other than the two listed gets an empty string, which skips the
        // comparison below, so execute returns false.
        val expectedHash: String = when (AppPrefs.platformInfoData.storeType) {
            "AND_PLAY" -> integrityData.playHash
            "AND_PLUS" -> integrityData.plusHash
            else -> ""
        }

        val rootCheck = RootCheck(activity.packageName, activity)

        // Logging errors are swallowed so analytics cannot change the result; the event is sent on
        // every PRODUCT run, before the comparison.
        try {
            val params = RootCheck.createIntegrityBundle(rootCheck.packageName)
            Firebase.analytics.logEvent("integrityViolation", params)
        } catch (e: Exception) { }

        // Compare the expected key hash with the installed app's signature
        if ("" != expectedHash && "unknownPackage" != expectedHash) {
            // An exception while decoding the hash or reading the signature counts as a violation,
            // so errors yield true.
            violation = try {
                val expectedSignature = RootCheck.decrypt(rootCheck.context, expectedHash)
                val fingerprint = RootCheck.signature(rootCheck.context)
                expectedSignature != fingerprint
            } catch (e: Exception) {
                true
            }
        }
        return violation
    }
}
