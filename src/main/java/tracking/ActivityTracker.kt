/*
 * One process-wide holder, reached through getInstance, for the last activity; lastActivity is
 * null until a caller assigns it and keeps that reference until replaced.
 */
package tracking

import android.app.Activity

/** Remembers the activity last brought to the front, so a login screen can return to it. */
class ActivityTracker private constructor() {
    var lastActivity: Activity? = null

    companion object {
        private val instance = ActivityTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
