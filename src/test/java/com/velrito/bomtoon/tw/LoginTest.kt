/*
 * Checks each social login path, from the bridge call to the page the web view opens next, plus
 * the OAuth signature and the push sync that follow a login. Google and LINE run against fakes
 * whose static fields, deviceAccount and deviceProfile, set what the device returns, and null
 * stands for a cancel or a failure. Facebook is driven through SocialLoginCallback directly, and
 * Twitter through the bridge, TwitterLoginActivity and a new intent back to the main screen. A
 * success always ends on loginUrl, the sns login page with provider, email, id and name in the
 * query and the source page as returnUrl. A failure shows a retry toast, and a Google cancel shows
 * nothing.
 */
package com.velrito.bomtoon.tw

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import app.main.SocialLoginCallback
import app.share.AppPrefs
import app.share.getDeviceId
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.linecorp.linesdk.LineLogin
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.lib.activity.TwitterLoginActivity
import com.velrito.lib.webview.AndroidBridge
import login.FacebookLoginHandler
import oauth.OAuthSigner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the app's own preferences file, the one keyed by the package
     * name.
     */
    private val prefs get() = app.getSharedPreferences(app.packageName, 0)
    private lateinit var controller: ActivityController<BomtoonTWMainActivity>
    private lateinit var activity: BomtoonTWMainActivity
    private lateinit var bridge: AndroidBridge
    /**
     * The page the login started from; loginUrl carries it back percent-encoded as returnUrl.
     */
    private val source = "http://localhost:3000/my"

    @Before
    fun setUp() {
        Host.setUp()
        controller = Host.startMain()
        activity = controller.get()
        bridge = shadowOf(activity.binding.webView).getJavascriptInterface("android") as AndroidBridge
    }

    private fun page() = shadowOf(activity.binding.webView).lastLoadedUrl

    /**
     * email and name are passed already encoded, as they appear in the query.
     */
    private fun loginUrl(provider: String, email: String, id: String, name: String) =
        "http://localhost:3000/login/sns?provider=$provider&email=$email&id=$id&name=$name&returnUrl=http%3A%2F%2Flocalhost%3A3000%2Fmy"

    @Test
    fun googleLoginOpensTheLoginUrlAndACancelDoesNot() {
        // The account's sub becomes the id. The expected name encodes its space as '+' and its
        // characters as UTF-8 percent escapes; the email's @ becomes %40.
        GoogleSignIn.deviceAccount = JSONObject("""{"sub":"g-1","email":"a@example.com","name":"小 明"}""")
        bridge.googleLogin(source)
        Host.waitFor("login url") { page() == loginUrl("google", "a%40example.com", "g-1", "%E5%B0%8F+%E6%98%8E") }
        GoogleSignIn.deviceAccount = null
        bridge.googleLogin(source)
        Host.waitFor("settled") { true }
        // A cancelled Google login shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun facebookLoginResultAndCancel() {
        val handler = FacebookLoginHandler(activity)
        // The success callback opens the login page at once, so the next line checks it without
        // waiting.
        SocialLoginCallback(handler, source, activity, 0)(true, JSONObject("""{"email":"f@example.com","name":"Fa","id":"f-1"}"""), false)
        assertEquals(loginUrl("facebook", "f%40example.com", "f-1", "Fa"), page())
        bridge.faceBookLogin(source)
        // faceBookLogin starts the SDK's activity for a result; a cancelled result is then
        // returned to it.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", login.intent.component!!.className)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        SocialLoginCallback(handler, source, activity, 0)(false, null, false)
        // The failure callback shows the retry toast.
        assertEquals("請稍後再試。", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lineLoginOpensTheLoginUrlOrReportsTheFailure() {
        // The profile's userId becomes the id and displayName the name.
        LineLogin.deviceProfile = JSONObject("""{"userId":"U1","displayName":"阿明","email":"l@example.com"}""")
        bridge.lineLogin(source)
        Host.waitFor("login url") { page() == loginUrl("line", "l%40example.com", "U1", "%E9%98%BF%E6%98%8E") }
        LineLogin.deviceProfile = null
        bridge.lineLogin(source)
        Host.waitFor("failure") { ShadowToast.getTextOfLatestToast() == "請稍後再試。" }
    }

    @Test
    fun twitterLoginFromRequestTokenToTheLoginUrl() {
        bridge.twitterLogin(source)
        // The login screen starts only after background work, so the test waits for it rather than
        // reading it at once.
        Host.waitFor("login screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val screen = shadowOf(activity).nextStartedActivity
        val login = Robolectric.buildActivity(TwitterLoginActivity::class.java, screen).setup().get()
        val token = screen.getStringExtra("extraTwitterOauthToken")!!
        val authorizePage = login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The screen's first content child is a web view opened on the authorize page for the
        // token it was given.
        assertEquals("https://api.x.com/oauth/authorize?oauth_token=$token", shadowOf(authorizePage).lastLoadedUrl)
        // Hands the screen the callback URI it would receive after the user authorizes, with the
        // same token and a verifier.
        login.onCallback(Uri.parse("bomtoontw://twitter-callback?oauth_token=$token&oauth_verifier=v1"), OAuthSigner(login, "k", "s", "bomtoontw://twitter-callback"), token)
        Host.waitFor("back to main") { shadowOf(login).peekNextStartedActivity() != null }
        assertTrue(login.isFinishing)
        // The login screen finishes and starts the main screen; newIntent delivers that intent to
        // the running main activity, which opens the login page.
        controller.newIntent(shadowOf(login).nextStartedActivity)
        assertEquals(loginUrl("twitter", "reader%40example.com", "1001", "bomtoon_reader"), page())
    }

    @Test
    fun signerSignsTheSortedOAuthParametersWithHmacSha1() {
        // Expected value computed apart from the app (HMAC-SHA1 over the RFC 5849 base string).
        val signature = OAuthSigner(app, "ck", "cs", "bomtoontw://twitter-callback").sign("1318622958", "abc", "ts",
            "https://api.x.com/1.1/account/verify_credentials.json", "tok", "GET", "include_email", "bomtoontw://twitter-callback", "ck")
        // sign returns the signature percent-encoded, so it is decoded back to Base64 before the
        // comparison.
        assertEquals("6ElTO/M2Wov7gFF+8zd7q+e2siw=", Uri.decode(signature))
    }

    @Test
    fun pushKeyAndAgreementSyncAfterLoginAndRetryFlagsOnFailure() {
        prefs.edit().putString("push_token", "push-9").putString("is_send_push", "true").commit()
        bridge.pushAgreementSync("token-9")
        // The stub backend keys pushed keys and agreements by access token and device id.
        val device = "token-9" to getDeviceId(app)
        Host.waitFor("agreement stored") { Host.backend.agreements[device] != null }
        assertEquals("push-9", Host.backend.pushKeys[device])
        // After both sends succeed, is_send_push is left empty and no resend is flagged.
        Host.waitFor("nothing pending") { prefs.getString("is_send_push", null) == "" && !prefs.getBoolean("need_resend_push_key", true) }
        // The logout-success address makes the app delete the pushed key from the backend.
        activity.shouldOverrideUrlLoading(Uri.parse("http://localhost:3000/logout-success"))
        Host.waitFor("key deleted") { Host.backend.pushKeys[device] == null }

        // With no push token stored, the sync cannot send the key.
        prefs.edit().remove("push_token").commit()
        bridge.pushAgreementSync("token-10")
        // Reloads AppPrefs from the stored preferences before the access token is read back.
        AppPrefs.init(app)
        Host.waitFor("resend flagged, token kept") {
            prefs.getBoolean("need_resend_push_key", false) && prefs.getBoolean("need_resend_push_agreement", false) && AppPrefs.getAccessToken() == "token-10"
        }
    }
}
