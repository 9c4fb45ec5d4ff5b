/*
 * Decides the app's security outcome. With checks disabled it reports failure. If a root sign is
 * found, it logs an analytics event and reports rooted. Otherwise it runs signatureCheckTask on
 * the IO dispatcher and reports success or failure from its result. Root packages alone are only
 * logged, one event per package, and do not skip the signature check.
 */
package app.billing

import android.os.Build
import app.holder.RootCheck
import app.holder.RootIndicators
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun rootDetectionTask(
    isSecurityEnabled: Boolean,
    activity: BaseActivity,
    onRooted: () -> Unit,
    onSuccess: () -> Unit,
    onFailure: () -> Unit
) {
    if (!isSecurityEnabled) {
        onFailure()
        return
    }

    val rootCheck = RootCheck(activity.packageName, activity)
    try {
        val hasRootPackages = rootCheck.hasRootPackages()
        val rootIndicators = RootIndicators()

        val tagExists = Build.TAGS?.contains("test-keys") ?: false
        val binaryFound = rootIndicators.isRooted()
        // A successful start of the su command counts as rooted, and the process is destroyed
        // right away; an exec failure counts as not found.
        val suStarts = try {
            val process = Runtime.getRuntime().exec("su")
            try {
                process?.destroy()
            } catch (_: Exception) {
            }
            true
        } catch (_: Exception) {
            false
        }

        if (tagExists || binaryFound || suStarts) {
            val rootingBundle = RootCheck.createRootingBundle(rootCheck.packageName)
            // 여러 유형이 감지되면 마지막 값이 남음
            if (tagExists) {
                rootingBundle.putString("rooting_type", "detectKeys")
            }
            if (binaryFound) {
                rootingBundle.putString("rooting_type", "hasBinary")
            }
            if (suStarts) {
                rootingBundle.putString("rooting_type", "commendInput")
            }
            Firebase.analytics.logEvent("rootDetection", rootingBundle)
            onRooted()
            return
        } else if (hasRootPackages) {
            val analytics = Firebase.analytics
            val logBundle = RootCheck.createRootingBundle(rootCheck.packageName)
            // The same bundle is reused, so each event carries the key overwritten with that
            // package's name.
            rootCheck.rootPackagesFound.forEach {
                logBundle.putString("rooting_type", "package: $it")
                analytics.logEvent("rootDetection", logBundle)
            }
        }
    } catch (_: Exception) {
        // 감지 중 오류가 나면 서명 검사로 진행
    }

    val isSignatureValid = withContext(Dispatchers.IO) {
        signatureCheckTask(activity)
    }

    if (isSignatureValid) {
        onSuccess()
    } else {
        onFailure()
    }
}
