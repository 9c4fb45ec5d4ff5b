/*
 * Starts Google sign-in with the web client id from resources as the server client id. It hands
 * over a callback that carries the page URL to come back to.
 */
package app.main

import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.plus.R
import login.GoogleLoginHandler

/**
 * Reads the server client id from resources and starts Google login. The result goes to
 * SocialLoginCallback case 1.
 */
suspend fun googleLoginTask(loginHandler: GoogleLoginHandler, activity: BomtoonTWMainActivity, sourceUrl: String) {
    val serverClientId = activity.getString(R.string.default_web_client_id)

    val callback = SocialLoginCallback(loginHandler, sourceUrl, activity, 1)
    loginHandler.login(serverClientId, callback)
}
