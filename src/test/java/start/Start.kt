/*
 * A scripted Robolectric run of the whole app. It reads command lines from the file named by
 * start.input, or from standard input when none is given, and applies the device lines first. It
 * then opens the splash activity and replays every other line as a host action. After each action,
 * report lets the main looper and background threads advance and opens the app activities that
 * were started. It prints the current activity, visible texts and web view state, plus anything
 * new among dialogs, toasts, notifications and Singular events. current and controller always name
 * the foreground activity, while the counters and the notifications list hold what earlier reports
 * already printed.
 */
package start

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.share.AppPrefs
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.messaging.RemoteMessage
import com.linecorp.linesdk.LineLogin
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.singular.sdk.Singular
import com.velrito.bomtoon.tw.Host
import com.velrito.bomtoon.tw.LoadedWebView
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.activity.BomtoonTWSplashActivity
import com.velrito.bomtoon.tw.utils.TWFcmService
import common.Environment
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as the host would and plays the host's part from a file of lines (-Dstart.input); the README lists
 * the lines. After each it prints what the user sees.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The foreground activity. open sets it, and it is replaced whenever report follows a start of
     * one of the app's activities.
     */
    private lateinit var current: Activity
    private lateinit var controller: ActivityController<out Activity>
    /**
     * Controllers keyed by activity class name, so a single-top intent can reach the instance
     * already running; a new instance of the same class replaces the earlier entry.
     */
    private val controllers = mutableMapOf<String, ActivityController<out Activity>>()
    /**
     * toasts, shownDialogs and events count the items already printed; report prints from these
     * offsets and then moves them forward.
     */
    private var toasts = 0
    /**
     * Notifications already printed, compared by identity; the notification command sends the tap
     * intent of the last one.
     */
    private val notifications = mutableListOf<Notification>()
    private var shownDialogs = 0
    private var events = 0

    @Test
    fun start() {
        Host.setUp()
        // A missing or empty property switches input to standard input, read until it ends.
        val input = System.getProperty("start.input").orEmpty()
        val lines = (if (input.isEmpty()) generateSequence(::readLine).toList() else File(input).readLines())
            // ${backend} in a line stands for the stub backend's address on this machine.
            .map { it.trim().replace("\${backend}", Host.backend.baseUrl) }.filter { it.isNotEmpty() && !it.startsWith("#") }
        // `device ...` lines describe the device before the app starts.
        for (device in lines.filter { it.startsWith("device ") }.map { it.substringAfter(" ") }) when (device) {
            "rooted" -> ShadowBuild.setTags("release-keys,test-keys")
            "offline" -> shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
            else -> AppPrefs.environment = Environment.valueOf(device.substringAfter("environment "))
        }
        // Device lines were already applied above, wherever they appear in the input. Any device
        // word other than rooted or offline goes to Environment.valueOf, which throws for a name
        // that is not a constant.
        open(Intent(app, BomtoonTWSplashActivity::class.java))
        report("start")
        // Lines run in file order. notification, alert, confirm, choose and download call the same
        // entry points the system would. complete broadcasts DOWNLOAD_COMPLETE for the highest id
        // from 0 to 9 that has a recorded request.
        for (line in lines.filter { !it.startsWith("device ") }) {
            // Appending an empty string guarantees a second element, so a bare command gets an
            // empty argument: back gives back and an empty string, while permission deny gives
            // permission and deny.
            val (command, argument) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
            // tap looks up the argument as a resource id name and clicks the first match,
            // searching showing dialogs newest first and then the activity; it fails when none has
            // that id. dialog presses the positive button of the latest dialog for positive and
            // its negative button for any other word. result answers the last activity started for
            // a result: RESULT_CANCELED for cancel, otherwise RESULT_OK carrying the argument as
            // data.
            when (command) {
                "page" -> (argument.split(" ", limit = 2) + "").let { (method, arg) ->
                    val bridge = shadowOf(webView()!!).getJavascriptInterface("android")
                    // The first word names a bridge method that takes one String; it is called by
                    // reflection with the rest of the line, and a name the bridge lacks throws
                    // NoSuchMethodException.
                    bridge.javaClass.getMethod(method, String::class.java).invoke(bridge, arg)
                }
                "push" -> Robolectric.setupService(TWFcmService::class.java).onMessageReceived(
                    RemoteMessage(JSONObject(argument).let { json -> json.keys().asSequence().associateWith { json.getString(it) } }))
                "token" -> Robolectric.setupService(TWFcmService::class.java).onNewToken(argument)
                "config" -> FirebaseRemoteConfig.getInstance().publish(mapOf(argument.substringBefore("=") to argument.substringAfter("=")))
                "tap" -> (ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } + current.window.decorView)
                    .firstNotNullOf { it.findViewById<View>(app.resources.getIdentifier(argument, "id", app.packageName)) }.performClick()
                "dialog" -> (ShadowDialog.getLatestDialog() as AlertDialog)
                    .getButton(if (argument == "positive") AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
                "permission" -> shadowOf(current).lastRequestedPermission?.let { request ->
                    val result = if (argument == "grant") 0 else -1
                    // grant answers 0, PERMISSION_GRANTED, for every permission, and any other
                    // word answers -1, PERMISSION_DENIED. Only a grant is also recorded in the
                    // shadow, and nothing happens when no request is pending.
                    if (argument == "grant") shadowOf(current).grantPermissions(*request.requestedPermissions)
                    current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
                }
                "back" -> (current as AppCompatActivity).onBackPressedDispatcher.onBackPressed()
                "navigate" -> if (!webView()!!.webViewClient.shouldOverrideUrlLoading(webView()!!, request(argument))) {
                    // Only a URL the web view client does not take over is loaded. The visit is
                    // then reported to the client as a history update, as a real web view would do
                    // after loading.
                    webView()!!.loadUrl(argument)
                    webView()!!.webViewClient.doUpdateVisitedHistory(webView()!!, argument, false)
                }
                "link" -> open(Intent(app, BomtoonTWMainActivity::class.java).setData(Uri.parse(argument)))
                "notification" -> notifications.last().contentIntent.send()
                "alert", "confirm" -> (if (command == "alert") webView()!!.webChromeClient!!::onJsAlert else webView()!!.webChromeClient!!::onJsConfirm)
                    .invoke(webView()!!, "", argument, JsResult { println("page's $command answered: ${it.result}") })
                "choose" -> webView()!!.webChromeClient!!.onShowFileChooser(webView()!!, { println("page's file chooser got: ${it?.toList()}") }, null)
                "result" -> shadowOf(current).nextStartedActivityForResult?.let { shadowOf(current).receiveResult(it.intent,
                    if (argument == "cancel") Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(Uri.parse(argument))) }
                "download" -> shadowOf(webView()!!).downloadListener.onDownloadStart(argument, "", null, null, 0)
                "complete" -> shadowOf(app.getSystemService(DownloadManager::class.java)).let { d ->
                    (0L..9L).lastOrNull { d.getRequest(it) != null }?.let { app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, it)) }
                }
                "refresh" -> callback.MainActivityListener(current as BomtoonTWMainActivity).onRefresh()
                "resume" -> controller.pause().resume()
                "account" -> argument.split(" ", limit = 2).let { (service, json) ->
                    val account = if (json == "null") null else JSONObject(json)
                    // A json value of null clears the account, and any service other than google
                    // sets the LINE profile.
                    if (service == "google") GoogleSignIn.deviceAccount = account else LineLogin.deviceProfile = account
                }
                "authorize" -> Uri.parse(shadowOf(webView()!!).lastLoadedUrl).getQueryParameter("oauth_token").let { token ->
                    val callback = "${app.getString(com.velrito.bomtoon.tw.plus.R.string.twitter_callback_url)}?oauth_token=$token&oauth_verifier=verified"
                    // Completes the sign-in: the oauth_token of the last loaded page is echoed in
                    // the app's callback URL together with a verifier, and that URL goes through
                    // the String overload of shouldOverrideUrlLoading.
                    @Suppress("DEPRECATION") webView()!!.webViewClient.shouldOverrideUrlLoading(webView()!!, callback)
                }
            }
            report(line)
        }
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when the
     * screen has none.
     */
    private fun webView(view: View = current.window.decorView): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    /**
     * A main-frame GET with a user gesture, as a tap on a link would produce, to hand to
     * shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Starts an activity of the app; the system destroys the one before it when that one finished, and hands a
     * single-top intent to the running instance of its activity.
     */
    private fun open(intent: Intent) {
        // A finished foreground activity is taken through pause, stop and destroy before the next
        // one starts.
        if (::current.isInitialized && current.isFinishing) controller.pause().stop().destroy()
        // Reuse needs a running, unfinished instance of the same class and the single-top flag on
        // the intent; otherwise a fresh instance is built and set up. For example, a single-top
        // intent for a main activity that is still running goes to newIntent on that instance.
        val running = controllers[intent.component!!.className]?.takeIf { !it.get().isFinishing && intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 }
        controller = running?.newIntent(intent) ?: Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        controllers[intent.component!!.className] = controller
        current = Host.show(controller.get())
    }

    /** Lets the app's background work finish, follows the activities it starts, and prints the screen. */
    private fun report(what: String) {
        val out = StringBuilder("> $what\n")
        repeat(3) {
            // Each round advances the main looper 40 times by 50 ms and sleeps 25 ms of real time
            // between steps, so background threads can post back. Three rounds cover 6 s of looper
            // time and about 3 s of wall time, which gives work started by a newly opened activity
            // a chance to finish.
            repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(25) }
            while (true) {
                // Drains every activity started since the last check. The app's own activities are
                // opened and become current, permission requests are printed by permission name,
                // and anything else is printed with its extras.
                val started = shadowOf(current).nextStartedActivity ?: break
                val component = started.component
                if (component != null && component.className.startsWith("com.velrito.")) open(started)
                else if (started.action == "android.content.pm.action.REQUEST_PERMISSIONS")
                    out.append("asks permissions: ${started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList()}\n")
                else out.append("started: $started ${started.extras?.keySet()?.associateWith { started.extras!!.get(it) } ?: ""}\n")
            }
        }
        out.append("activity: ${current.javaClass.simpleName}${if (current.isFinishing) " (finishing)" else ""}\n")
        out.append("texts: ${texts(current.window.decorView).joinToString(" | ")}\n")
        webView()?.let {
            out.append("web view: ${it.url}\n")
            // LoadedWebView is the shadow extracted for the web view, and its posted value is
            // printed only when set.
            Shadow.extract<LoadedWebView>(it).posted?.let { posted -> out.append("web view posted: $posted\n") }
        }
        // Dialogs are counted in the order Robolectric recorded them, so only those shown since
        // the last report are printed, closed ones included. -1 and -2 are the positive and
        // negative button ids.
        ShadowDialog.getShownDialogs().drop(shownDialogs).also { shownDialogs += it.size }.forEach { dialog ->
            val buttons = (dialog as? AlertDialog)?.let { listOf(-1, -2).mapNotNull { b -> it.getButton(b)?.text?.toString() } }
            out.append("dialog: ${texts(dialog.window!!.decorView).joinToString(" | ")} buttons $buttons${if (dialog.isShowing) "" else " (closed)"}\n")
        }
        (toasts until ShadowToast.shownToastCount()).forEach { _ -> out.append("toast: ${ShadowToast.getTextOfLatestToast()}\n") }
        toasts = ShadowToast.shownToastCount()
        // New notifications, in the order they were posted.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).activeNotifications.sortedBy { it.postTime }
            .map { it.notification }.filter { n -> notifications.none { it === n } }
        // android.title, android.text and android.picture are the extras keys behind
        // Notification.EXTRA_TITLE, EXTRA_TEXT and EXTRA_PICTURE.
        posted.forEach {
            out.append("notification: ${it.extras.getCharSequence("android.title")} / ${it.extras.getCharSequence("android.text")}")
            out.append(if (it.extras.get("android.picture") != null) " (big picture)\n" else "\n")
        }
        notifications += posted
        // Only Singular events logged since the last report are printed, and an amount is followed
        // by its currency.
        Singular.events.drop(events).forEach { out.append("singular event: ${it.name} ${it.attributes}${it.amount?.let { a -> " $a ${it.currency}" } ?: ""}\n") }
        events = Singular.events.size
        println(out)
    }

    /**
     * Collects the non-empty text of visible TextViews in depth-first order. A hidden group hides
     * its whole subtree, and buttons are included because they are TextViews.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
