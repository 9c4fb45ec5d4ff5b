package app.twitter

import android.content.Intent
import com.velrito.lib.activity.TwitterLoginActivity
import com.google.gson.Gson
import java.net.URLEncoder
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import oauth.OAuthSigner
import org.json.JSONObject
import app.remote.TwitterRepository
import tracking.ActivityTracker

/**
 * Handles the Twitter login flow within a coroutine scope.
 *
 * This suspend function fetches an access token using the provided OAuth tokens,
 * then retrieves the user's info (email, user ID, and screen name) and finally
 * reopens the last tracked activity with those details.
 */
suspend fun twitterLogin(
    repository: TwitterRepository,
    oauthRequestToken: String,
    oAuthToken: String,
    oAuthVerifier: String,
    currentActivity: TwitterLoginActivity,
    oAuthSigner: OAuthSigner
) {
    // Get the access token using IO dispatcher
    val accessTokenInfo = withContext(Dispatchers.IO) {
        repository.getAccessToken(oauthRequestToken, oAuthToken, oAuthVerifier)
    }
    if (accessTokenInfo == null) {
        // If no access token is returned, report the failed login
        currentActivity.onLoginFailed(false)
        return
    }

    // Convert the access token info to a JSON object for easier processing
    val accessTokenJson = JSONObject(Gson().toJson(accessTokenInfo))
    // Extract the OAuth token and secret from the JSON response
    val oauthToken = if (accessTokenJson.has("oauth_token") && accessTokenJson.has("oauth_token_secret")) {
        Pair(
            accessTokenJson.getString("oauth_token"),
            accessTokenJson.getString("oauth_token_secret")
        )
    } else {
        null
    }

    // Return early if OAuth token details are missing
    if (oauthToken == null) {
        currentActivity.onLoginFailed(false)
        return
    } else {
        // Build the OAuth header to authenticate the request for user info
        val oAuth = oAuthSigner.buildSignedOAuthHeader(
            oauthToken.first,
            oauthToken.second,
            "https://api.x.com/1.1/account/verify_credentials.json"
        )
        // Make a call to get user details using the credentials on an IO dispatcher
        val userTwitterInfo = withContext(Dispatchers.IO) {
            repository.getUserDetails(oAuth)
        }
        if (userTwitterInfo == null) {
            currentActivity.onLoginFailed(false)
        } else {
            val twitterInfo = JSONObject(Gson().toJson(userTwitterInfo))
            if (twitterInfo.has("user_id") && twitterInfo.has("screen_name")) {
                // No email in the response
                if (!twitterInfo.has("email")) {
                    // The true argument marks the missing-email case, distinct from the false used
                    // for every other failure.
                    currentActivity.onLoginFailed(true)
                    return
                }

                // With no live activity to return to, the login screen just closes without
                // reporting a result.
                val activity = ActivityTracker.getInstance().lastActivity
                if (activity == null || activity.isFinishing) {
                    currentActivity.finish()
                    return
                }

                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of that activity if it is
                // in the task. The extras arrive through onNewIntent, and activities above it are
                // removed.
                currentActivity.startActivity(
                    Intent(currentActivity, activity::class.java)
                        .putExtra("extraTwitterLogin", true)
                        .putExtra("extraTwitterName", twitterInfo.getString("screen_name"))
                        .putExtra("extraTwitterEmail", twitterInfo.getString("email"))
                        .putExtra("extraTwitterUserId", twitterInfo.getString("user_id"))
                        .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                )

                // Closed after handing off so it is not left above the reopened activity.
                currentActivity.finish()

            } else {
                currentActivity.onLoginFailed(false)
            }
        }
    }
}

/**
 * Builds a signed OAuth header using [OAuthSigner].
 *
 * This function generates a timestamp, nonce, and signature, then constructs an OAuth header
 * with all required parameters.
 */
fun OAuthSigner.buildSignedOAuthHeader(
    oauthToken: String,
    oauthTokenSecret: String,
    url: String
): String {
    // Generate timestamp in seconds, adjusted for timezone
    val currentTimeMillis = System.currentTimeMillis()
    // GMT's offset is always zero, so this is plain Unix epoch seconds.
    val timestamp = ((currentTimeMillis - TimeZone.getTimeZone("GMT").getOffset(currentTimeMillis)) / 1000).toString()
    // Remove spaces and dashes from the UUID to generate a nonce value
    val nonce = uuid.replace(" ", "").replace("-", "")
    // URL-encode the callback URL
    val encodedCallbackUrl = URLEncoder.encode(callbackUrl, "UTF-8")
    // Generate the signature required in the OAuth header
    val signature = sign(
        timestamp,
        nonce,
        oauthTokenSecret,
        url,
        oauthToken,
        "GET",
        "include_email",
        callbackUrl,
        consumerKey
    )
    // Build the final OAuth header string with all the necessary parameters
    return StringBuilder("OAuth oauth_consumer_key=\"")
        .append(consumerKey).append("\",oauth_signature_method=\"HMAC-SHA1\",oauth_timestamp=\"").append(timestamp).append("\",oauth_nonce=\"")
        .append(nonce).append("\",oauth_version=\"1.0\",oauth_callback=\"").append(encodedCallbackUrl).append("\",oauth_signature=\"")
        .append(signature)
        .append("\",oauth_token=\"")
        .append(oauthToken)
        .append("\"")
        .toString()
}
