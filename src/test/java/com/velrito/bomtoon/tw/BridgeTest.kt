/*
 * Drives the page's JavaScript bridge and checks what each call leaves behind: the clipboard,
 * started activities, the toast, the posted form, the download queue and the recorded analytics
 * events. Each test starts the main screen through Host, then takes the bridge object that the web
 * view registered under the name "android". It then drains the activities that start-up launched,
 * so that later checks see only what the bridge started. The shared isDownloading flag is waited
 * on after an image share, so that no share or download is still running when the next one starts
 * or the test ends.
 */
package com.velrito.bomtoon.tw

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import app.share.AppPrefs
import app.share.isDownloading
import com.singular.sdk.Singular
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.lib.webview.AndroidBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: BomtoonTWMainActivity
    private lateinit var bridge: AndroidBridge

    @Before
    fun setUp() {
        Host.setUp()
        activity = Host.startMain().get()
        // The same bridge object the page would call, so each call here runs the code the page's
        // script reaches.
        bridge = shadowOf(activity.binding.webView).getJavascriptInterface("android") as AndroidBridge
        // Each read of nextStartedActivity removes one queued intent; looping until null empties
        // the queue, so started() returns only intents started by the test itself.
        while (shadowOf(activity).nextStartedActivity != null) continue
    }

    /**
     * Takes the oldest intent not yet read; null means the last call started nothing.
     */
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    private fun clipboard() = app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun shareByType() {
        // Without a type, the link is copied and offered through the system chooser, with the link
        // as the wrapped intent's EXTRA_TEXT.
        bridge.share("""{"link":"https://c.example/1"}""")
        assertEquals("https://c.example/1", clipboard())
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://c.example/1", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        bridge.share("""{"type":"line","link":"https://c.example/2","message":"好看"}""")
        // The wrapped intent's data is the share URL, with the message, a line break (%0A) and the
        // link percent-encoded as UTF-8.
        assertEquals("https://line.me/R/share?text=%E5%A5%BD%E7%9C%8B%0Ahttps%3A%2F%2Fc.example%2F2",
            started()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString)
        bridge.share("""{"type":"twitter","link":"https://c.example/3","message":"好看"}""")
        // The expected intent is the store page for that package, not a share into the app.
        assertEquals("market://details?id=com.twitter.android", started()!!.dataString)
        bridge.share("""{"type":"facebook","link":"https://c.example/4","message":"好看"}""")
        // Facebook is started by component name directly, with no chooser around it.
        assertEquals("com.facebook.FacebookActivity", started()!!.component!!.className)
        bridge.share("""{"type":"mail","link":"https://c.example/5"}""")
        // Mail sends a plain ACTION_SEND and, like the untyped share, also copies the link.
        assertEquals(Intent.ACTION_SEND, started()!!.action)
        assertEquals("https://c.example/5", clipboard())
        bridge.share("""{"type":"line","link":"https://c.example/6"}""")
        // A line share without a message starts nothing.
        assertNull(started())
    }

    @Test
    fun imageShareAndDownloadOneAtATime() {
        // The image is served by the stub backend, so the share can fetch it and finish.
        bridge.comicShare("""{"type":"twitter","url":"${Host.backend.baseUrl}/img/cut1.png","message":"好看"}""")
        Host.waitFor("share ended") { !isDownloading }
        assertEquals("market://details?id=com.twitter.android", started()!!.dataString)

        // A request without its url starts nothing and blocks no later one.
        bridge.comicShare("""{"type":"download","message":"好看"}""")
        bridge.comicShare("""{"type":"download","url":"https://cdn.example/img/cut%202.png","message":"好看"}""")
        bridge.comicShare("""{"type":"download","url":"https://cdn.example/img/cut%203.png","message":"好看"}""")
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The second download was still running when the third arrived, so only one request
        // reached the download manager.
        assertEquals(1, downloads.requestCount)
        // The shadow assigns the request id, so the first few ids are scanned for the one in use.
        val id = (0L..3L).first { downloads.getRequest(it) != null }
        assertEquals("https://cdn.example/img/cut%202.png", shadowOf(downloads.getRequest(id)).uri.toString())
        // The completion broadcast for that id ends the download and clears isDownloading.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        Host.waitFor("download ended") { !isDownloading }
    }

    @Test
    fun toastBrowserPostAndShareExtension() {
        bridge.showToast("歡迎")
        assertEquals("歡迎", ShadowToast.getTextOfLatestToast())
        bridge.openBrowser("https://event.example/")
        assertEquals("https://event.example/", started()!!.dataString)
        bridge.shareExtension("""{"text":"一起看"}""")
        assertEquals("一起看", started()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        bridge.openPostUrl("""{"redirectUrl":"http://localhost:3000/pay","orderId":"7","amount":100}""")
        // LoadedWebView keeps the post as "url body" instead of loading it, so the form body is
        // shown here as orderId and amount joined like form fields.
        assertEquals("http://localhost:3000/pay orderId=7&amount=100", Shadow.extract<LoadedWebView>(activity.binding.webView).posted)
    }

    @Test
    fun singularEventsAndUserJoin() {
        bridge.singularData("""{"eventName":"read"}""")
        bridge.singularData("""{"type":"json","eventName":"buy","attributes":{"id":"9"}}""")
        bridge.singularData("""{"type":"revenue","eventName":"coin","amount":3.99,"currency":"USD","attributes":{"id":"9"}}""")
        bridge.userJoin("""{"userId":"u1"}""")
        // Singular.events may also hold events from start-up, so only the last four are taken.
        val events = Singular.events.takeLast(4)
        assertEquals(listOf("read", "buy", "coin", "sng_complete_registration"), events.map { it.name })
        assertEquals(3.99, events[2].amount)
        assertEquals("u1", events[3].attributes["userId"])
        // None of these calls starts a download, so the flag stays false.
        assertFalse(isDownloading)
    }
}
