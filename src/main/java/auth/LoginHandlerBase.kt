package auth

import java.net.URLEncoder

/** A social login: its result becomes the service's login URL for the page. */
abstract class LoginHandlerBase {
    fun buildUrl(email: String, id: String, name: String, provider: String, sourceUrl: String, hostUrl: String) =
        "${hostUrl}login/sns?provider=$provider&email=${URLEncoder.encode(email, "UTF-8")}&id=$id&name=$name" +
            "&returnUrl=${URLEncoder.encode(sourceUrl, "UTF-8")}"
}
