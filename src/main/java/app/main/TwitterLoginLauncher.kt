/*
 * Fetches an OAuth request token off the main thread. When that token exists and is valid, it
 * starts the login activity with extras for the consumer key and secret, the token pair and the
 * callback URL. launch is a suspend function, so it must be called from a coroutine.
 */
package app.main

import android.content.Intent
import oauth.OAuthSigner
import app.remote.TwitterRepository
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.lib.activity.TwitterLoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 트위터 요청 토큰을 받아오고, 유효하면 트위터 로그인 화면을 엽니다.
 */
class TwitterLoginLauncher(
    val repository: TwitterRepository,
    val accountName: String,
    val config: OAuthSigner,
    val activity: BomtoonTWMainActivity
) {
    suspend fun launch() {
        // The token fetch runs on the IO dispatcher. The activity start then happens back in the caller's
        // context.
        val requestToken = withContext(Dispatchers.IO) {
            repository.getRequestToken(accountName)
        }
        // A null or invalid token ends launch silently, with nothing started and no error raised.
        if (requestToken != null && requestToken.isValid()) {
            activity.startActivity(
                Intent(config.context, TwitterLoginActivity::class.java).apply {
                    // CLEAR_TOP finishes activities above an existing login activity instead of
                    // stacking another copy. NEW_TASK is combined with it in one flag mask.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_NEW_TASK))
                    putExtra("extraConsumerKey", config.consumerKey)
                    putExtra("extraConsumerSecret", config.consumerSecret)
                    putExtra("extraTwitterOauthToken", requestToken.getOauthToken())
                    putExtra("extraTwitterOauthSecret", requestToken.getOauthSecret())
                    putExtra("extraTwitterCallbackUrl", config.callbackUrl)
                }
            )
        }
    }
}
