/*
 * Builds OAuth 1.0a HMAC-SHA1 signatures and the Authorization header for the request-token call
 * to api.x.com. sign collects the oauth_ parameters in a sorted map. It then forms the base string
 * from the method, the encoded URL and the encoded parameter string. The HMAC is keyed with the
 * encoded consumer secret and token secret. requestTokenHeader supplies a fresh timestamp and
 * nonce with an empty token and token secret.
 */
package oauth

import android.content.Context
import android.util.Base64
import java.net.URLEncoder
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** OAuth 1.0a request signing (HMAC-SHA1) for the X API with the app's consumer key. */
class OAuthSigner(val context: Context, val consumerKey: String, val consumerSecret: String, val callbackUrl: String) {
    val uuid: String get() = UUID.randomUUID().toString()

    /**
     * URLEncoder does form encoding; the replacements turn it into RFC 3986 percent-encoding, e.g.
     * "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    /**
     * The signature of a request: its method, URL and all OAuth and query parameters, sorted, keyed
     * with the consumer secret and the token secret. queryKey is a query parameter sent as "true".
     */
    fun sign(timestamp: String, nonce: String, tokenSecret: String, url: String, token: String, method: String,
             queryKey: String, callbackUrl: String, consumerKey: String): String {
        // sortedMapOf keeps the keys in lexical order, as the signature base string requires; keys
        // added below fall into their place too.
        val params = sortedMapOf(
            "oauth_callback" to callbackUrl, "oauth_consumer_key" to consumerKey, "oauth_nonce" to nonce,
            "oauth_signature_method" to "HMAC-SHA1", "oauth_timestamp" to timestamp, "oauth_version" to "1.0"
        )
        // An empty token or queryKey is left out, so the request-token call signs only the six
        // fixed parameters.
        if (token.isNotEmpty()) params["oauth_token"] = token
        if (queryKey.isNotEmpty()) params[queryKey] = "true"
        // Each key and value is encoded, then the joined string is encoded again, so its "=" and
        // "&" become %3D and %26.
        val base = method + "&" + encode(url) + "&" + encode(params.entries.joinToString("&") { encode(it.key) + "=" + encode(it.value) })
        val mac = Mac.getInstance("HmacSHA1")
        // With an empty token secret the key ends in "&", which is the form the request-token step
        // uses.
        mac.init(SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).toByteArray(), "HmacSHA1"))
        // The Base64 digest is percent-encoded here, so it can go into the header as it is.
        return encode(Base64.encodeToString(mac.doFinal(base.toByteArray()), Base64.NO_WRAP))
    }

    /** The signed header of the request-token call. */
    fun requestTokenHeader(): String {
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // A UUID without its hyphens: 32 hex characters.
        val nonce = uuid.replace("-", "")
        val signature = sign(timestamp, nonce, "", "https://api.x.com/oauth/request_token", "", "POST", "", callbackUrl, consumerKey)
        return "OAuth oauth_consumer_key=\"$consumerKey\",oauth_signature_method=\"HMAC-SHA1\",oauth_timestamp=\"$timestamp\"," +
            "oauth_nonce=\"$nonce\",oauth_version=\"1.0\",oauth_callback=\"${encode(callbackUrl)}\",oauth_signature=\"$signature\""
    }
}
