// Stand-in for the Firebase Remote Config SDK (not served by Maven Central): in-memory fetched/active values.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    var settings: FirebaseRemoteConfigSettings? = null
        private set
    private val listeners = mutableListOf<ConfigUpdateListener>()
    private val fetched = HashMap<String, String>()
    private val active = HashMap<String, String>()

    /**
     * Applied at once and returns nothing; the real call returns a Task.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration {
        synchronized(this) { listeners += listener }
        return ConfigUpdateListenerRegistration { synchronized(this) { listeners -= listener } }
    }

    /** Makes the fetched values active; returns true if the active values changed. */
    @Synchronized
    fun activate(): Boolean {
        // Returns the result directly; the real activate returns a Task.
        if (active == fetched) return false
        active.clear()
        active.putAll(fetched)
        return true
    }

    @Synchronized fun getString(key: String): String = active[key] ?: ""

    /**
     * Accepts fewer spellings than the real SDK, which also takes "t" and "y" as true.
     */
    @Synchronized
    fun getBoolean(key: String): Boolean = active[key]?.trim()?.lowercase() in setOf("true", "1", "yes", "on")

    /**
     * What the Remote Config backend does: stores the values as fetched and calls each
     * listener's onUpdate(ConfigUpdate(updatedKeys)), updatedKeys being the keys whose value differs from the active one.
     */
    fun publish(values: Map<String, String>) {
        val (update, targets) = synchronized(this) {
            fetched.putAll(values)
            ConfigUpdate(values.filter { active[it.key] != it.value }.keys.toSet()) to listeners.toList()
        }
        targets.forEach { it.onUpdate(update) }
    }

    companion object {
        private val instance = FirebaseRemoteConfig()
        @JvmStatic fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long,
) {
    class Builder {
        private var minimumFetchInterval = 12 * 60 * 60L
        private var fetchTimeout = 60L
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { minimumFetchInterval = seconds }
        fun setFetchTimeoutInSeconds(seconds: Long) = apply { fetchTimeout = seconds }
        fun build() = FirebaseRemoteConfigSettings(minimumFetchInterval, fetchTimeout)
    }
}
