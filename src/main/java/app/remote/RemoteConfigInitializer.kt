/*
 * Applies fetch settings to the shared Firebase Remote Config instance and returns it, so callers
 * invoke this object as a function that yields the configured instance. Production allows one
 * fetch per 3600 seconds; other environments allow a fetch on every call.
 */
package app.remote

import app.share.AppPrefs
import common.Environment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

// Remote Config 설정
object RemoteConfigInitializer : () -> FirebaseRemoteConfig {
    override fun invoke(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance().apply {
            val fetchInterval = if (Environment.PRODUCT == AppPrefs.environment) 3600L else 0L
            if (fetchInterval < 0L) {
                throw IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. $fetchInterval is an invalid argument")
            }
            // The settings are applied asynchronously, and the instance is returned without
            // waiting for that to finish.
            setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder().apply {
                    setFetchTimeoutInSeconds(60L)
                    setMinimumFetchIntervalInSeconds(fetchInterval)
                }.build()
            )
        }
    }
}
