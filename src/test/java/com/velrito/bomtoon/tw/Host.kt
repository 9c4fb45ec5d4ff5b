/*
 * Prepares each Robolectric test the way a device and a new app process would. It grants the
 * install-time permissions, creates the manifest's content providers, gives the device an id,
 * clears Glide, and points the app's network layer and shared settings at a stub backend on this
 * machine. startMain then builds the main activity, makes its window visible, makes its web view
 * report its page loaded, and waits until the start-up requests have answered. waitFor is the one
 * way of waiting: it advances the main looper in small steps until a condition holds or fifteen
 * seconds pass. LoadedWebView stands in for the web engine: pages report full progress and enter
 * the history, and posted forms are only kept.
 */
package com.velrito.bomtoon.tw

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import android.provider.Settings
import app.net.ApiService
import app.share.AppPrefs
import backend.StubBackend
import com.bumptech.glide.Glide
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.plus.R
import common.Environment
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The host's part in tests: the stub backend on this machine, the app pointed at it, and waiting. */
object Host {
    /**
     * Started once, on first use, and shared by every test in the run; its baseUrl is also used by
     * tests to build stub addresses.
     */
    val backend: StubBackend by lazy { StubBackend().start() }

    /** What the device and the system give a starting app, the stub backend, and the app pointed at it. */
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Normal permissions are granted at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // Android creates the manifest's content providers when the app's process starts; Robolectric does not.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers?.forEach {
            // create(it) passes the manifest's ProviderInfo, so the provider gets the authority
            // declared there; asSubclass fails for a name that is not a ContentProvider.
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        // A device has its own id; Robolectric's has none until the host gives it one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // Each test is a new app process: no Glide frames left over from the last one.
        Glide.tearDown()
        // Sets the property named by ApiService.HOST_OVERRIDE to the stub's address.
        System.setProperty(ApiService.HOST_OVERRIDE, backend.baseUrl)
        AppPrefs.environment = Environment.LOCAL
        // Cleared so that settled waits for this test's texts rather than passing on ones left by
        // an earlier test.
        AppPrefs.localized = null
        util.GlobalData.appInfo = null
    }

    /** The window manager's part: the started activity's window becomes visible, so its animations run. */
    fun <T : Activity> show(activity: T): T {
        val root = ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView, "getViewRootImpl")
        // Calls the hidden ViewRootImpl method by reflection, as the window manager would when the
        // window is shown.
        ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // The web engine's part: each page the web view is asked for loads and reports its progress.
        activity.findViewById<WebView?>(R.id.web_view)?.let { shadowOf(it).performSuccessfulPageLoadClientCallbacks() }
        return activity
    }

    /** A later start of the main screen (the first start was made), shown and settled. */
    fun startMain(intent: Intent? = null): ActivityController<BomtoonTWMainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Committed synchronously before the activity is built, so onCreate already reads it.
        app.getSharedPreferences(app.packageName, 0).edit().putBoolean("is_not_first_start", true).commit()
        // setup() runs create, start, post-create, resume and makes the activity visible.
        val controller = Robolectric.buildActivity(BomtoonTWMainActivity::class.java, intent).setup()
        settled(show(controller.get()))
        return controller
    }

    /**
     * Waits for the main screen's start-up answers (service page, texts, version check), so that none of them
     * arrives in a later test.
     */
    fun settled(activity: BomtoonTWMainActivity) = waitFor("service page, texts and version check") {
        // All three must hold: a page was loaded, AppPrefs.localized was filled again after setUp
        // cleared it, and the version check has a value.
        shadowOf(activity.binding.webView).lastLoadedUrl != null && AppPrefs.localized != null && activity.versionCheckViewModel.versionCheck.value != null
    }

    /** Runs the main looper until the condition holds: background work posts its results back to it. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // A fifteen-second deadline; on expiry, check throws IllegalStateException naming what was
        // awaited.
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // idleFor moves the looper clock 50 ms ahead and runs every task due by then, so
            // delayed posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The short sleep gives background threads real time to post their results.
            Thread.sleep(10)
        }
    }
}

/** The web engine's part: a loaded page reports full progress and goes into the history; a posted form is kept. */
@Implements(WebView::class)
class LoadedWebView : ShadowWebView() {
    /**
     * Null until the first postUrl; afterwards holds the last one only.
     */
    var posted: String? = null

    @Implementation
    protected fun getProgress() = 100

    /** Each page the web view is asked for goes into its history, so going back goes through those pages. */
    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        // Pushed after the normal load, so lastLoadedUrl and the history both show the page.
        pushEntryToHistory(url)
    }

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        // The body is read as text in the default charset and nothing is loaded, so lastLoadedUrl
        // stays on the page before the post.
        posted = url + " " + String(postData)
    }
}
