/*
 * Robolectric tests that drive the main activity through its start-up outcomes: a crash restart,
 * the root and integrity dialogs, the first-start guide with its permission request, and the
 * configured web view. start() builds a fresh main activity, passes it to Host.show and then to
 * Host.settled, and returns it. Checks that depend on asynchronous work poll through Host.waitFor.
 * Dialogs are looked up among every dialog Robolectric has recorded as shown. A test that starts
 * the activity twice relies on the second start seeing what the first one left behind.
 */
package com.velrito.bomtoon.tw

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.View
import app.share.AppPrefs
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.activity.BomtoonTWSplashActivity
import com.velrito.lib.activity.EmptyActivity
import com.velrito.lib.webview.AndroidBridge
import common.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.setUp()

    /**
     * Each call builds and sets up a new instance, so two calls in one test give two separate
     * activities.
     */
    private fun start() = Host.show(Robolectric.buildActivity(BomtoonTWMainActivity::class.java).setup().get()).also(Host::settled)

    /**
     * The message must match exactly; the result is null when no shown AlertDialog carries it, and
     * the polling conditions wait on that null turning into a dialog.
     */
    private fun dialogWith(message: String) =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { shadowOf(it).message?.toString() == message }

    @Test
    fun uncaughtCrashOpensTheRestartScreenWithItsMessage() {
        val activity = start()
        // Calls the process-wide default handler directly, as a crash on this thread would;
        // starting the activity must have installed it, or the !! fails.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(EmptyActivity::class.java.name, restart.component!!.className)
        // The restart goes through EmptyActivity, which is set up here so that it in turn starts
        // the splash with the crash text under the InflateException extra.
        val empty = Robolectric.buildActivity(EmptyActivity::class.java, restart).setup().get()
        val splash = shadowOf(empty).nextStartedActivity
        assertEquals(BomtoonTWSplashActivity::class.java.name, splash.component!!.className)
        assertEquals("Error, please try again later", splash.getStringExtra("InflateException"))
    }

    @Test
    fun rootedDeviceGetsTheRootDialog() {
        // A build tag containing test-keys is what marks the device as rooted; the resulting
        // dialog must also refuse to be cancelled.
        ShadowBuild.setTags("test-keys")
        start()
        Host.waitFor("root dialog") { dialogWith("經越獄/Root處理之系統無法使用此應用程式") != null }
        assertFalse(shadowOf(dialogWith("經越獄/Root處理之系統無法使用此應用程式")).isCancelable)
    }

    @Test
    fun integrityViolationGetsTheRestrictedDialog() {
        // Only the PRODUCT environment runs the integrity check, and in this setup it reports a
        // violation, which the activity turns into the restricted dialog.
        AppPrefs.environment = Environment.PRODUCT
        start()
        Host.waitFor("restricted dialog") { dialogWith("App execution has been restricted") != null }
    }

    @Test
    fun firstStartShowsTheGuideAndLaterStartsShowMain() {
        val first = start()
        Host.waitFor("guide") { first.binding.splashLayout.guideLayout.visibility == View.VISIBLE }
        assertEquals(if (Build.VERSION.SDK_INT >= 33) View.GONE else View.VISIBLE, first.binding.splashLayout.pushHint.visibility)
        first.binding.splashLayout.startButton.performClick()
        val request = shadowOf(first).lastRequestedPermission
        // IntArray(1) holds a single zero, which equals PERMISSION_GRANTED, so the one requested
        // permission is answered as granted.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(1))
        Host.waitFor("main after the permission answer") { first.binding.mainLayout.visibility == View.VISIBLE }
        Host.waitFor("push consent popup") { first.supportFragmentManager.findFragmentByTag("pushDialog") != null }

        // The second start skips the splash image and the guide, and it does not offer the push
        // consent popup again.
        val later = start()
        Host.waitFor("main") { later.binding.mainLayout.visibility == View.VISIBLE }
        assertEquals(View.GONE, later.binding.splashLayout.ivSplash.visibility)
        assertEquals(null, later.supportFragmentManager.findFragmentByTag("pushDialog"))
    }

    @Test
    fun platformDataConfiguresTheWebViewAndLoadsTheServicePage() {
        val activity = start()
        val webView = shadowOf(activity.binding.webView)
        Host.waitFor("service page") { webView.lastLoadedUrl != null }
        assertEquals("http://localhost:3000/", webView.lastLoadedUrl)
        assertEquals("BOMTOON_TW", AppPrefs.platformInfoData.balconyId)
        // The user agent must carry the in-app marker with a device id, and the page reaches the
        // app through the AndroidBridge registered under the name android.
        assertTrue(activity.binding.webView.settings.userAgentString.contains(" balcony_and_plus inApp [deviceId:"))
        assertTrue(webView.getJavascriptInterface("android") is AndroidBridge)
        Host.waitFor("localized texts") { AppPrefs.localized != null }
    }
}
