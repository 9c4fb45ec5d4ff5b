// Stand-in for the Firebase Analytics SDK (not served by Maven Central): keeps logged events in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Application context stored by the first [getInstance] call; null if only [shared] was used so far. */
    var context: Context? = null
        private set

    /** Every logged event as (name, params), oldest first. */
    val events: List<Pair<String, Bundle?>> get() = synchronized(log) { log.toList() }
    private val log = mutableListOf<Pair<String, Bundle?>>()

    /**
     * Kept in memory only; the real SDK uploads events to Analytics.
     */
    fun logEvent(name: String, params: Bundle?) {
        synchronized(log) { log += name to params }
    }

    companion object {
        /** The one shared instance, obtainable without a context. */
        @JvmStatic val shared = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared.apply {
            if (this.context == null) this.context = context.applicationContext ?: context
        }
    }
}
