package app.billing

import android.os.Build
import app.holder.AttestationStatus
import app.holder.TypedHolder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RootDetectionTask(
    isSecurityEnabled: Boolean,
    activity: BaseActivity,
    onRooted: () -> Unit,
    onSuccess: () -> Unit,
    onFailure: () -> Unit
) {
    // With security disabled, neither root detection nor the signature check runs, and the failure
    // callback fires.
    if (!isSecurityEnabled) {
        onFailure()
        return
    }

    val rootCheck = TypedHolder(activity.packageName, activity, 8)
    try {
        val initStatus = rootCheck.getInitStatus()
        val attestationStatus = AttestationStatus(5)

        val tagExists = Build.TAGS?.contains("test-keys") ?: false
        val props = attestationStatus.isRooted()
        val bin = try {
            // If "su" starts, that alone counts as a root signal. The process is destroyed at once
            // and never used.
            val process = Runtime.getRuntime().exec("su")
            try {
                process?.destroy()
            } catch (_: Exception) {
            }
            true
        } catch (_: Exception) {
            false
        }

        // Any one signal is enough. A rooted device returns here and never reaches the signature
        // check.
        if (tagExists || props || bin) {
            val rootingBundle = TypedHolder.createRootingBundle(rootCheck.limitedAdTracking)
            // 여러 유형이 감지되면 마지막 값이 남음
            if (tagExists) {
                rootingBundle.putString("rooting_type", "detectKeys")
            }
            if (props) {
                rootingBundle.putString("rooting_type", "hasBinary")
            }
            if (bin) {
                rootingBundle.putString("rooting_type", "commendInput")
            }
            Firebase.analytics.logEvent("rootDetection", rootingBundle)
            onRooted()
            return
        } else if (initStatus) {
            val analytics = Firebase.analytics
            val logBundle = TypedHolder.createRootingBundle(rootCheck.limitedAdTracking)
            rootCheck.initErrorMsg.forEach {
                logBundle.putString("rooting_type", "package: $it")
                analytics.logEvent("rootDetection", logBundle)
            }
        }
    } catch (_: Exception) {
        // 감지 중 오류가 나면 서명 검사로 진행
    }

    // This is also reached when detection throws, so errors fall through to the signature result.
    val isSignatureValid = withContext(Dispatchers.IO) {
        SignatureCheckTask(activity)
    }

    if (isSignatureValid) {
        onSuccess()
    } else {
        onFailure()
    }
}
