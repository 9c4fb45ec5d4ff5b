/*
 * Fetches user info JSON with the access token and builds a TwitterLoginInfo from id_str,
 * screen_name and email. It returns null when a key is missing or the call or parsing fails.
 */
package app.remote

import com.velrito.lib.data.TwitterLoginInfo
import org.json.JSONObject

class TwitterUserInfoRequest(
    private val service: TwitterRepository,
    private val accessToken: String
) {
    suspend fun execute(): TwitterLoginInfo? {
        var twitterLoginInfo: TwitterLoginInfo? = null
        try {
            val result = service.api.userInfo(accessToken, true)
            val json = JSONObject(result)
            // All three keys are required, so a reply without email leaves the result null.
            if (json.has("id_str") && json.has("screen_name") && json.has("email")) {
                twitterLoginInfo = TwitterLoginInfo(
                    userId = json.getString("id_str"),
                    screenName = json.getString("screen_name"),
                    email = json.getString("email")
                )
            }

            return twitterLoginInfo
        } catch (e: Exception) {
            return twitterLoginInfo
        }
    }
}
