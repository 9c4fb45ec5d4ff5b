// Stand-in for the Firebase Crashlytics SDK (not served by Maven Central): keeps log messages in memory.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    /** Every logged message, oldest first. */
    val logs: List<String> get() = synchronized(messages) { messages.toList() }
    private val messages = mutableListOf<String>()

    /**
     * Memory only; real Crashlytics sends logs with crash reports.
     */
    fun log(message: String) {
        synchronized(messages) { messages += message }
    }

    companion object {
        private val instance = FirebaseCrashlytics()
        @JvmStatic fun getInstance(): FirebaseCrashlytics = instance
    }
}
