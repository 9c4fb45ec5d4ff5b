/*
 * Sends the consumer key, token and verifier to accessToken, then splits the form-encoded reply
 * into key=value pairs to build a TwitterLoginInfo. It returns null if any step throws.
 */
package app.remote

import com.velrito.lib.data.TwitterLoginInfo

class TwitterAccessTokenRequest(
    private val service: TwitterRepository,
    private val consumerKey: String,
    private val token: String,
    private val verifier: String
) {
    suspend fun execute(): TwitterLoginInfo? {
        try {
            val result = service.api.accessToken(consumerKey, token, verifier)
            val paramList = result.split("&")
            val params = paramList.associate {
                val param = it.split("=")
                // A pair without "=" makes param[1] throw, so for "a=1&b" the whole result is
                // null; absent keys just leave fields null.
                Pair(param[0], param[1])
            }

            return TwitterLoginInfo(
                params["oauth_token"],
                params["oauth_token_secret"],
                params["user_id"],
                params["screen_name"]
            )
        } catch (e: Exception) {
            return null
        }
    }
}
