/*
 * Turns a social sign-in result into a page load, or hands a failure to the activity. The Google
 * (switchCase 1) and Facebook branches read different JSON keys and cast the shared handler to the
 * matching class. Each builds the login URL from the profile fields, the provider name, the source
 * URL and the host URL with a trailing slash. The cancel flag is used only by handleLoginFailure.
 */
package app.main

import auth.LoginHandlerBase
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import login.FacebookLoginHandler
import login.GoogleLoginHandler
import app.share.AppPrefs
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Receives the result of a social login; [switchCase] 1 handles Google, other values Facebook.
 */
class SocialLoginCallback(private val loginHandler: LoginHandlerBase, private val sourceUrl: String, private val activity: BomtoonTWMainActivity, private val switchCase: Int) : Function3<Boolean, JSONObject?, Boolean, Unit> {

    override fun invoke(success: Boolean, json: JSONObject?, isCancelled: Boolean) {
        handleLoginResult(success, json, isCancelled)
    }

    fun handleLoginResult(success: Boolean, json: JSONObject?, isCancelled: Boolean) {
        when(switchCase) {
            1 -> {
                if(success && json != null) {
                    // getString throws JSONException when "sub" or "email" is absent. Only the
                    // name is optional, and a missing name becomes an empty string.
                    val sub = json.getString("sub")
                    val email = json.getString("email")
                    val name = if(json.has("name")) json.getString("name") else ""

                    // Only the Google name is URL-encoded, so "A B" becomes "A+B"; the Facebook
                    // branch passes its name as is.
                    val encodeName = URLEncoder.encode(name, "UTF-8")
                    val baseUrl = AppPrefs.platformInfoData.hostUrl
                    val hostUrl = if(!baseUrl.endsWith("/")) baseUrl + "/" else baseUrl
                    var url = (loginHandler as GoogleLoginHandler).buildUrl(email, sub, encodeName, "google", sourceUrl, hostUrl)
                    activity.binding.webView.loadUrl(url)
                }
                else {
                    // A null JSON also counts as failure, even when success is true.
                    activity.handleLoginFailure(isCancelled)
                }
            }
            else -> {
                if(success && json != null) {
                    val email = json.getString("email")
                    val name = json.getString("name") ?: ""
                    val id = json.getString("id")

                    val handler = loginHandler as FacebookLoginHandler
                    val baseUrl = AppPrefs.platformInfoData.hostUrl
                    val hostUrl = if(baseUrl.endsWith("/")) baseUrl else baseUrl + "/"
                    var url = handler.buildUrl(email, id, name, "facebook", sourceUrl, hostUrl)
                    // This branch loads through the activity rather than calling the web view
                    // directly.
                    activity.loadUrl(url)
                }
                else {
                    activity.handleLoginFailure(isCancelled)
                }
            }
        }
    }
}
