/*
 * Calls requestToken with the consumer key, splits the reply on "&" and "=", and builds a
 * TwitterRequestToken, or returns null if any step throws.
 */
package app.remote

import com.velrito.lib.data.TwitterRequestToken

class TwitterRequestTokenRequest(
    private val service: TwitterRepository,
    private val consumerKey: String
) {
    suspend fun execute(): TwitterRequestToken? {
        try {
            val result = service.api.requestToken(consumerKey)
            val paramList = result.split("&")
            val params = paramList.associate {
                val param = it.split("=")
                Pair(param[0], param[1])
            }

            return TwitterRequestToken(
                params["oauth_token"],
                params["oauth_token_secret"],
                params["oauth_callback_confirmed"].toBoolean()
            )
        } catch (e: Exception) {
            return null
        }
    }
}
