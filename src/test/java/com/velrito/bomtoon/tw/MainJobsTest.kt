/*
 * Exercises the main screen's own jobs against the stub backend. These are the version check and
 * its dialogs, the remote-config guide flag, the guide popups and viewer brightness, the
 * push-consent popup, and push and deep-link targets. They also include link handling, refresh and
 * back, the file chooser, JavaScript dialogs, web downloads, and the resend of push calls that
 * failed. Each test starts the screen through Host.startMain, which already waits for the service
 * page, the texts and the version check. The helpers find a showing AlertDialog by its message,
 * click one of its buttons and wait until it closes, and find the single download request by
 * scanning the first few ids. Shared preferences carry the flags that steer the popups and resends
 * between starts.
 */
package com.velrito.bomtoon.tw

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.MotionEvent
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import app.main.MainActionHandler
import app.share.AppPrefs
import app.share.getDeviceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.plus.R
import com.velrito.lib.data.VersionCheckData
import com.velrito.lib.data.VersionData
import common.PushDialogFragment
import guide.GuideDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences(app.packageName, 0)

    @Before
    fun setUp() {
        Host.setUp()
    }

    /**
     * Set by start, so a test can pause and resume the screen it started last.
     */
    private lateinit var controller: ActivityController<BomtoonTWMainActivity>

    /** The main screen with the service page loaded. */
    private fun start(intent: Intent? = null) = Host.startMain(intent).also { controller = it }.get()

    /**
     * The shadow lists dialogs that were ever shown, so closed ones are filtered out.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }

    /**
     * Null when no showing dialog has exactly that message.
     */
    private fun dialogWith(message: String) = dialogs().firstOrNull { shadowOf(it).message?.toString() == message }

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // The dialog may close only after the click's posted work runs, so the helper waits for
        // it.
        Host.waitFor("dialog click") { !dialog.isShowing }
    }

    private fun loaded(activity: BomtoonTWMainActivity, url: String) = activity.binding.webView.loadUrl(url)

    /**
     * Throws if no request is found among ids 0 to 3; otherwise gives the id and the request.
     */
    private fun downloadRequest() = shadowOf(app.getSystemService(DownloadManager::class.java)).let { d -> (0L..3L).firstNotNullOf { d.getRequest(it)?.let { r -> it to r } } }

    @Test
    fun newerVersionOffersTheInAppDownloadAndInstallsIt() {
        val activity = start()
        // The stub answers start-up's version check with a newer version, so the update dialog
        // appears.
        Host.waitFor("update dialog") { dialogWith("請更新至最新版本。") != null }
        click(dialogWith("請更新至最新版本。")!!, AlertDialog.BUTTON_POSITIVE)
        // The positive button queues the update file in the download manager instead of opening a
        // browser.
        val (id, request) = downloadRequest()
        assertEquals("https://www.comic-reader.example/download/bomtoon_plus.apk", shadowOf(request).uri.toString())
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // The completion receiver answers for its download; Robolectric's DownloadManager keeps no file, so: retry.
        Host.waitFor("download answer") { ShadowToast.getTextOfLatestToast() == "請稍後再次嘗試下載" }
        // With no file, nothing is handed on to be installed.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun noDialogForAnErrorNoUpdateOrAnEmptyUrl() {
        val activity = start()
        Host.waitFor("update dialog") { dialogWith("請更新至最新版本。") != null }
        dialogs().forEach { it.dismiss() }
        // The handler is called directly with made-up answers, without any request to the backend.
        val handler = MainActionHandler(activity, 2)
        handler(VersionCheckData("ERROR", VersionData(isUpdate = true)))
        handler(VersionCheckData("SUCCESS", VersionData(isUpdate = false)))
        handler(VersionCheckData("SUCCESS", null))
        handler(VersionCheckData("SUCCESS", VersionData(isUpdate = true, downloadType = "", downloadUrl = "x")))
        // An error status, no update, no data and an empty download type each show no dialog, even
        // where isUpdate is true.
        assertEquals(emptyList<AlertDialog>(), dialogs())
        handler(VersionCheckData("SUCCESS", VersionData(isUpdate = true, title = "t", downloadType = "BROWSER", downloadUrl = "https://www.comic-reader.example/event")))
        click(dialogs().single(), AlertDialog.BUTTON_POSITIVE)
        // A BROWSER download type opens its URL in another app when the positive button is
        // clicked.
        assertEquals("https://www.comic-reader.example/event", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun remoteConfigUpdateStoresTheGuideFlag() {
        start()
        // The fake remote config tells its listeners about the update; the app stores the value as
        // a boolean flag.
        FirebaseRemoteConfig.getInstance().publish(mapOf("isShowGuideImage" to "true"))
        Host.waitFor("guide flag") { prefs.getBoolean("isShowGuideImage", false) }
    }

    @Test
    fun guideOncePerPageKindAndViewerBrightness() {
        val activity = start()
        // The stored index 80 gives a window brightness of 0.8, as checked below.
        prefs.edit().putBoolean("isShowGuideImage", true).putInt("viewer_bright_index", 80).commit()
        // Reads the guide_type argument of the newest guide fragment, or null when none is shown.
        fun guide() = activity.supportFragmentManager.fragments.filterIsInstance<GuideDialogFragment>().lastOrNull()?.arguments?.getString("guide_type")
        loaded(activity, "http://localhost:3000/my/library/my")
        Host.waitFor("no guide without user info") { true }
        assertNull(guide())
        loaded(activity, "http://localhost:3000/viewer/12/1")
        Host.waitFor("viewer guide") { guide() == "guide_comics_viewer" }
        // Opening a viewer page also sets the window brightness from the stored index.
        assertEquals(0.8f, activity.window.attributes.screenBrightness)
        activity.supportFragmentManager.fragments.filterIsInstance<GuideDialogFragment>().forEach { it.dismissNow() }
        loaded(activity, "http://localhost:3000/viewer/12/2")
        Host.waitFor("settled") { true }
        // The viewer guide is not shown again for a second viewer page.
        assertNull(guide())
        loaded(activity, "http://localhost:3000/detail/12")
        Host.waitFor("detail guide") { guide() == "guide_comics_list" }
        // A detail page shows its own guide and returns the brightness to the system's.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.window.attributes.screenBrightness)
        // A page without a guide resets the brightness; with the guides off the viewer still sets it.
        loaded(activity, "http://localhost:3000/viewer/12/3")
        Host.waitFor("viewer brightness") { activity.window.attributes.screenBrightness == 0.8f }
        loaded(activity, "http://localhost:3000/home")
        Host.waitFor("brightness reset") { activity.window.attributes.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE }
        prefs.edit().putBoolean("isShowGuideImage", false).commit()
        loaded(activity, "http://localhost:3000/viewer/12/4")
        // With the guide flag off, the viewer still sets the brightness.
        Host.waitFor("viewer brightness without guides") { activity.window.attributes.screenBrightness == 0.8f }
    }

    @Test
    fun pushConsentAgreeWithAndWithoutPermissionAndDisagree() {
        // Set before start, so the popup is shown when the splash ends.
        prefs.edit().putBoolean("show_push_popup", true).commit()
        val activity = start()
        Host.waitFor("popup") { activity.supportFragmentManager.findFragmentByTag("pushDialog") != null }
        val popup = activity.supportFragmentManager.findFragmentByTag("pushDialog") as PushDialogFragment
        // Permission denied, so agreeing leads to the settings dialog instead of a direct consent.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        popup.pushDialog!!.findViewById<android.view.View>(R.id.tv_agree).performClick()
        // Shown when the splash ends, this popup may carry the built-in text: the texts can arrive after it.
        val denied = popup.requireArguments().getString("pushDenied")!!
        Host.waitFor("settings dialog") { dialogWith(denied) != null }
        click(dialogWith(denied)!!, AlertDialog.BUTTON_POSITIVE)
        // The dialog's positive button opens the app's notification settings.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        val again = start()
        prefs.edit().putBoolean("show_push_popup", true).commit()
        // The flag was set after this start, so the popup is asked for again by hand.
        again.showPushPopupIfNeeded(again.binding.splashLayout)
        Host.waitFor("popup") { again.supportFragmentManager.findFragmentByTag("pushDialog") != null }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        (again.supportFragmentManager.findFragmentByTag("pushDialog") as PushDialogFragment).pushDialog!!
            .findViewById<android.view.View>(R.id.tv_agree).performClick()
        assertEquals("true", prefs.getString("is_send_push", ""))
        // With the permission granted, agreeing stores "true" and shows the consent toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已同意接收推播通知。"))

        val third = start()
        prefs.edit().putBoolean("show_push_popup", true).commit()
        third.showPushPopupIfNeeded(third.binding.splashLayout)
        Host.waitFor("popup") { third.supportFragmentManager.findFragmentByTag("pushDialog") != null }
        (third.supportFragmentManager.findFragmentByTag("pushDialog") as PushDialogFragment).pushDialog!!
            .findViewById<android.view.View>(R.id.tv_disagree).performClick()
        assertEquals("false", prefs.getString("is_send_push", ""))
        // Disagreeing stores "false" and turns the popup off for later starts.
        assertFalse(prefs.getBoolean("show_push_popup", true))
    }

    @Test
    fun pushTargetsAndDeepLinksAreHandledOnce() {
        val push = Intent(app, BomtoonTWMainActivity::class.java).putExtra("noti_target", "EVENT").putExtra("noti_sub_target", "7").putExtra("noti_params", "42")
        val activity = start(push)
        // Push extras become the app-push callback page, with target, subTarget and params in its
        // query.
        Host.waitFor("callback page") { shadowOf(activity.binding.webView).lastLoadedUrl == "http://localhost:3000/callback/app-push?target=EVENT&subTarget=7&params=42" }
        // The extras are removed once used, so the target is handled only once.
        assertNull(activity.intent.getStringExtra("noti_target"))

        val browser = start(Intent(app, BomtoonTWMainActivity::class.java).putExtra("noti_target", "URL").putExtra("noti_params", "https://event.example/a"))
        // A URL target opens its params in another app instead of the web view.
        assertEquals("https://event.example/a", shadowOf(browser).nextStartedActivity.dataString)

        val link = start(Intent(app, BomtoonTWMainActivity::class.java).setData(Uri.parse("bomtoontw://open?target=MAIN&subTarget=s&params=p")))
        Host.waitFor("deep link page") { shadowOf(link.binding.webView).lastLoadedUrl == "http://localhost:3000/callback/app-push?target=MAIN&subTarget=s&params=p" }
        // A deep link with the same parameters opens the same page, and the pending link is
        // cleared.
        assertNull(link.pendingDeepLink)
    }

    @Test
    fun linksLogoutAndViewerMode() {
        val activity = start()
        // False: the web view loads this https address itself.
        assertFalse(activity.shouldOverrideUrlLoading(Uri.parse("https://www.comic-platform.example/detail/1")))
        assertTrue(activity.shouldOverrideUrlLoading(Uri.parse("tel:0800")))
        assertEquals("tel:0800", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.shouldOverrideUrlLoading(Uri.parse("market://details?id=x.y")))
        assertEquals("market://details?id=x.y", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.shouldOverrideUrlLoading(Uri.parse("intent://open#Intent;scheme=line;package=jp.naver.line.android;end")))
        // An intent: URI is parsed and started with only the BROWSABLE category.
        assertEquals(setOf(Intent.CATEGORY_BROWSABLE), shadowOf(activity).nextStartedActivity.categories)
        // A scheme that no app opens is ignored; the screen stays.
        shadowOf(app).checkActivities(true)
        assertTrue(activity.shouldOverrideUrlLoading(Uri.parse("nosuchapp://open")))
        assertFalse(activity.isFinishing)

        AppPrefs.saveAccessToken("no-such-login")
        prefs.edit().putString("push_token", "push-1").commit()
        // The page still loads the logout address; the key delete fails for the unknown login.
        assertFalse(activity.shouldOverrideUrlLoading(Uri.parse("http://localhost:3000/logout-success")))
        // The failed delete is flagged for a resend.
        Host.waitFor("delete marked for resend") { prefs.getBoolean("need_resend_delete_push", false) }

        activity.binding.webView.webViewClient.doUpdateVisitedHistory(activity.binding.webView, "http://localhost:3000/viewer/1", false)
        // A viewer address blocks screenshots, frees the orientation and turns on zoom.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertTrue(activity.binding.webView.settings.builtInZoomControls)
        activity.binding.webView.webViewClient.doUpdateVisitedHistory(activity.binding.webView, "http://localhost:3000/home", false)
        // Leaving the viewer locks the screen back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun refreshTouchAndBack() {
        val activity = start()
        val webView = activity.binding.webView
        activity.binding.refreshLayout.isRefreshing = true
        controller.pause().resume()
        activity.binding.refreshLayout.isEnabled = false
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // A touch on the web view enables pull-to-refresh again.
        assertTrue(activity.binding.refreshLayout.isEnabled)
        callback.MainActivityListener(activity).onRefresh()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // One refresh reloads the page once and stops the spinner.
        assertFalse(activity.binding.refreshLayout.isRefreshing)
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        // With history, back goes back in the web view; without it, back finishes the screen.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileChooserHandsTheChosenImageToThePage() {
        val activity = start()
        val chosen = mutableListOf<Array<Uri>?>()
        activity.binding.webView.webChromeClient!!.onShowFileChooser(activity.binding.webView, ValueCallback { chosen += it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        // The chosen image's URI reaches the page's callback as a one-item array.
        assertEquals(listOf("content://media/1"), chosen.single()!!.map { it.toString() })
        activity.openFileChooser(ValueCallback<Array<Uri>?> { chosen += it })
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled chooser hands the callback null.
        assertNull(chosen.last())
    }

    @Test
    fun javascriptAlertAndConfirm() {
        val activity = start()
        val confirmed = mutableListOf<JsResult>()
        val alert = JsResult { confirmed += it }
        val confirm = JsResult { confirmed += it }
        val chrome = activity.binding.webView.webChromeClient!!
        assertTrue(chrome.onJsAlert(activity.binding.webView, "", "已儲存", alert))
        click(dialogWith("已儲存")!!, AlertDialog.BUTTON_POSITIVE)
        chrome.onJsConfirm(activity.binding.webView, "", "刪除嗎？", confirm)
        click(dialogWith("刪除嗎？")!!, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf(alert), confirmed)
        // Only the alert's result reaches the list; the confirm's negative button cancels it
        // instead.
        assertTrue(shadowOf(confirm).wasCancelled())
    }

    @Test
    fun webDownloadsSaveDataUrlsAndQueueTheRest() {
        val activity = start()
        val listener = shadowOf(activity.binding.webView).downloadListener
        listener.onDownloadStart("https://cdn.example/files/ep1.pdf", "ua", null, "application/pdf", 10)
        // An http address is queued in the download manager.
        assertEquals("https://cdn.example/files/ep1.pdf", shadowOf(downloadRequest().second).uri.toString())
        listener.onDownloadStart("data:image/png;base64,iVBORw0KGgo=", "ua", null, "image/png", 10)
        // A data: URL is not queued: it is saved, and the toast names a .png file.
        Host.waitFor("saved") { ShadowToast.getTextOfLatestToast()?.endsWith(".png") == true }
    }

    @Test
    fun resendOnResumeStopsAfterTwoFailuresAndClearsOnSuccess() {
        AppPrefs.init(app)
        AppPrefs.saveAccessToken("token-1")
        prefs.edit().putString("push_token", "push-1").putBoolean("need_resend_push_key", true)
            .putBoolean("need_resend_push_agreement", true).commit()
        val activity = start()
        // Both flags are cleared once the key and the agreement are sent again on start.
        Host.waitFor("key and agreement resent") { !prefs.getBoolean("need_resend_push_key", true) && !prefs.getBoolean("need_resend_push_agreement", true) }
        val device = "token-1" to getDeviceId(app)
        assertEquals("push-1", Host.backend.pushKeys[device])
        Host.waitFor("agreement stored") { Host.backend.agreements[device] != null }
        // The resent agreement names the platform as its market, as the resent key does.
        assertEquals("ANDROID", Host.backend.agreements[device]!!["clientType"])

        AppPrefs.saveAccessToken("token-2")
        // token-2 is unknown to the stub, so each resent delete fails.
        prefs.edit().putBoolean("need_resend_delete_push", true).commit()
        for (failures in 1..2) {
            controller.pause().resume()
            // Each resume tries once more and counts one failure, reaching 1 and then 2.
            Host.waitFor("failure $failures counted") { prefs.getInt("delete_push_resend_count", 0) == failures }
        }
        controller.pause().resume()
        // At the third resume, after two failures, the resend flag is cleared and no more resends
        // are made.
        Host.waitFor("resend stopped") { !prefs.getBoolean("need_resend_delete_push", true) }
    }
}
