/*
 * Calls deletePushKey with the authorization value and parameters and returns true only when the
 * reply's result is "SUCCESS"; any exception gives false.
 */
package app.remote

import app.net.ApiService

class DeletePushKeyRequest(
    private val service: ApiService,
    private val authorization: String,
    private val params: LinkedHashMap<String, String>
) {
    suspend fun execute(): Boolean {
        return try {
            service.deletePushKey(authorization, params).result == "SUCCESS"
        } catch (e: Exception) {
            false
        }
    }
}
