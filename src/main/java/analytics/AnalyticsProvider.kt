/*
 * Hands out the Firebase Analytics instance, asked of Firebase on each call with the application
 * object.
 */
package analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.velrito.bomtoon.tw.BomtoonTWApplication

/** The app's analytics instance. */
object AnalyticsProvider {
    @JvmStatic
    fun getInstance() = FirebaseAnalytics.getInstance(BomtoonTWApplication.getApp())
}
