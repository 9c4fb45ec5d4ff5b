/*
 * Three sign-in paths that report their results differently. Google and Facebook hand the callback
 * a success flag, the JSON or null, and a cancelled flag. LINE instead drives the activity
 * directly. It calls handleLoginFailure when no profile comes back, or loads the service's login
 * URL built from the profile.
 */
package login

import app.share.AppPrefs
import auth.LoginHandlerBase
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.linecorp.linesdk.LineLogin
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import java.net.URLEncoder
import org.json.JSONObject

/** Google sign-in; the account's JSON (sub, email, name) goes to the callback. */
class GoogleLoginHandler(val activity: BomtoonTWMainActivity) : LoginHandlerBase() {
    fun login(serverClientId: String, callback: (Boolean, JSONObject?, Boolean) -> Unit) =
        GoogleSignIn.signIn(activity, serverClientId) { account, cancelled -> callback(account != null, account, cancelled) }
}

/** Facebook login through the Facebook SDK; the user's JSON (id, name, email) goes to the callback. */
class FacebookLoginHandler(val activity: BomtoonTWMainActivity) : LoginHandlerBase() {
    fun login(callback: (Boolean, JSONObject?, Boolean) -> Unit) {
        // A fresh CallbackManager is registered before logIn, so this call's result is delivered
        // to this call's callback.
        val callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // A second request fetches the profile fields; success follows that JSON being
                // non-null, not only the login itself.
                GraphRequest.newMeRequest(result.accessToken) { json, _ -> callback(json != null, json, false) }.apply {
                    parameters = android.os.Bundle().apply { putString("fields", "id,name,email") }
                }.executeAsync()
            }

            // Cancel and error both give false and null and differ only in the third flag.
            override fun onCancel() = callback(false, null, true)

            override fun onError(error: FacebookException) = callback(false, null, false)
        })
        LoginManager.getInstance().logIn(activity, callbackManager, listOf("email", "public_profile"))
    }
}

/** LINE login; its profile opens the service's login URL with provider "line". */
class LineLoginHandler(val activity: BomtoonTWMainActivity) : LoginHandlerBase() {
    fun login(channelId: String, sourceUrl: String) = LineLogin.login(activity, channelId) { profile ->
        if (profile == null) {
            activity.handleLoginFailure(false)
        } else {
            val host = AppPrefs.platformInfoData.hostUrl.let { if (it.endsWith("/")) it else "$it/" }
            // getString throws JSONException when userId is absent, while email and displayName
            // fall back to empty strings; displayName is URL-encoded as UTF-8.
            activity.loadUrl(buildUrl(profile.optString("email"), profile.getString("userId"),
                URLEncoder.encode(profile.optString("displayName"), "UTF-8"), "line", sourceUrl, host))
        }
    }
}
