/*
 * Makes random strings of a fixed length from 62 letters and digits with SecureRandom for the user
 * and auth tokens, and a random UUID string as the session id.
 */
package security

import java.security.SecureRandom
import java.util.UUID

/** Random identifiers of one app start: the session id and the user and auth tokens. */
class TokenGenerator(private val length: Int) {
    private val random = SecureRandom()

    /**
     * Each character is drawn independently; a length of 0 or less yields "" because 1..length is
     * then empty.
     */
    private fun token() = (1..length).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")

    fun createUserToken() = token()

    fun createAuthToken() = token()

    companion object {
        private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        @JvmStatic
        fun createSessionId() = UUID.randomUUID().toString()
    }
}
