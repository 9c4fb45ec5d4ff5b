/*
 * Robolectric tests of how the splash activity gates and routes the app: no network, root
 * detection, the first-start permission panel, push extras and the crash message from a restart.
 * start builds and sets up a splash with the given intent, and nextStarted takes the next activity
 * that splash launched. Waits poll through Host.waitFor while the asynchronous checks and the app
 * info fetch complete. The is_not_first_start preference decides whether the permission panel is
 * shown; tests either set it directly or let a first run write it.
 */
package com.velrito.bomtoon.tw

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.google.firebase.analytics.FirebaseAnalytics
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.activity.BomtoonTWSplashActivity
import com.velrito.bomtoon.tw.plus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import util.GlobalData

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.setUp()

    private fun start(intent: Intent = Intent(context, BomtoonTWSplashActivity::class.java)) =
        Robolectric.buildActivity(BomtoonTWSplashActivity::class.java, intent).setup().get()

    private fun nextStarted(activity: BomtoonTWSplashActivity) = shadowOf(activity).nextStartedActivity

    @Test
    fun noNetworkClosesTheSplash() {
        // With no active default network, the splash is already finishing when setup returns,
        // before any wait.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        assertTrue(start().isFinishing)
    }

    @Test
    fun rootedDeviceGetsAnUncancellableDialogAndTheEventIsLogged() {
        // test-keys counts as a root sign even when it appears alongside release-keys in the tag
        // list.
        ShadowBuild.setTags("release-keys,test-keys")
        val activity = start()
        Host.waitFor("root dialog") { activity.dialog != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("This app cannot be used on rooted devices.", shadowOf(dialog).message)
        assertFalse(shadowOf(dialog).isCancelable)
        // The detection is also logged as an analytics event named rootDetection, which must be
        // the last event recorded.
        assertEquals("rootDetection", FirebaseAnalytics.shared.events.last().first)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor("close") { activity.isFinishing }
    }

    @Test
    fun firstStartShowsThePermissionPanelThenOpensMain() {
        val activity = start()
        Host.waitFor("permission panel") { activity.binding.rlPermission.visibility == View.VISIBLE }
        Host.waitFor("app info") { GlobalData.appInfo != null }
        assertEquals("http://localhost:3000/", GlobalData.appInfo!!.serviceDomain)
        // Tapping OK requests the permissions. Granting them in the shadow and answering with all
        // zeros, which equal PERMISSION_GRANTED, lets the splash start main and record that the
        // first start is done.
        activity.findViewById<View>(R.id.ll_permission_ok).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertEquals(BomtoonTWMainActivity::class.java.name, nextStarted(activity).component!!.className)
        assertTrue(GlobalData.preferences!!.getBoolean("is_not_first_start", false))

        val later = start()
        // The later start skips the panel, so main is started without any tap.
        Host.waitFor("main screen") { shadowOf(later).nextStartedActivity?.also { assertEquals(BomtoonTWMainActivity::class.java.name, it.component!!.className) } != null }
    }

    @Test
    fun pushExtrasGoToMainAndACrashMessageIsConfirmedFirst() {
        // Marks the first start as done, so the permission panel does not hold up routing.
        context.getSharedPreferences(context.packageName, 0).edit().putBoolean("is_not_first_start", true).commit()
        val push = Intent(context, BomtoonTWSplashActivity::class.java).putExtra("noti_target", "MAIN").putExtra("noti_params", "42")
        val activity = start(push)
        Host.waitFor("main") { shadowOf(activity).peekNextStartedActivity() != null }
        // Push extras are forwarded unchanged on the intent that starts main.
        assertEquals("MAIN", nextStarted(activity).getStringExtra("noti_target"))

        // The InflateException extra is what the crash restart sends. Main must not start until
        // the positive button of the confirm dialog is pressed.
        val crash = start(Intent(context, BomtoonTWSplashActivity::class.java).putExtra("InflateException", "Error, please try again later"))
        Host.waitFor("confirm dialog") { crash.dialog != null }
        assertNotNull(crash.dialog)
        assertEquals(null, shadowOf(crash).peekNextStartedActivity())
        (crash.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitFor("main") { shadowOf(crash).peekNextStartedActivity() != null }
        assertEquals(BomtoonTWMainActivity::class.java.name, nextStarted(crash).component!!.className)
    }
}
