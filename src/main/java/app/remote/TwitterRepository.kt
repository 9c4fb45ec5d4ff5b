/*
 * Calls X's OAuth endpoints and its user-details endpoint through Retrofit, with the Authorization
 * header supplied by the caller. Each result comes back as raw response text for the caller to
 * parse.
 */
package app.remote

import app.net.ApiService
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The X OAuth API. */
interface TwitterApi {
    @POST("oauth/request_token")
    suspend fun requestToken(@Header("Authorization") authorization: String): String

    @POST("oauth/access_token")
    suspend fun accessToken(@Header("Authorization") authorization: String, @Query("oauth_token") token: String, @Query("oauth_verifier") verifier: String): String

    @GET("1.1/account/verify_credentials.json")
    suspend fun userInfo(@Header("Authorization") authorization: String, @Query("include_email") includeEmail: Boolean): String
}

/** Twitter login's calls: request token, access token and the user's details. */
class TwitterRepository {
    /**
     * Uses the shared client, so the host override property also redirects these calls; the scalar
     * converter delivers the bodies as strings.
     */
    val api: TwitterApi = ApiService.retrofit("https://api.x.com/").create(TwitterApi::class.java)

    /**
     * Each call wraps this repository in a one-shot request object and runs it.
     */
    suspend fun getRequestToken(authorization: String) = TwitterRequestTokenRequest(this, authorization).execute()

    suspend fun getAccessToken(authorization: String, token: String, verifier: String) =
        TwitterAccessTokenRequest(this, authorization, token, verifier).execute()

    suspend fun getUserDetails(authorization: String) = TwitterUserInfoRequest(this, authorization).execute()
}
