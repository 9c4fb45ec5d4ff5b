// Stand-in for the Firebase Remote Config real-time update types (not served by Maven Central).
package com.google.firebase.remoteconfig

class ConfigUpdate(val updatedKeys: Set<String>)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)
    fun onError(error: FirebaseRemoteConfigException)
}

fun interface ConfigUpdateListenerRegistration {
    fun remove()
}

/**
 * Carries only a message, no error code, unlike the real class.
 */
class FirebaseRemoteConfigException(message: String) : Exception(message)
