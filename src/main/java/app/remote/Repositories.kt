/*
 * ViewModel classes that build an ApiService on each call from the given base URL and client
 * headers, then run one request. The requests cover push key registration, agreement and deletion,
 * the localized texts and the integrity hashes.
 */
package app.remote

import androidx.lifecycle.ViewModel
import app.net.ApiService
import com.velrito.lib.data.IntegrityData
import com.velrito.lib.data.LocalizedTextData

/** Registers, agrees to and deletes the device's push key on the service. */
class PushRepository : ViewModel() {
    /**
     * The headers map is passed to the request object as its body fields, and authorization goes
     * to the Authorization header.
     */
    suspend fun requestSendPushToken(authorization: String, baseUrl: String, clientId: String, clientType: String, headers: LinkedHashMap<String, String>) =
        SendPushKeyRequest(ApiService.create(baseUrl, clientId, clientType), authorization, headers).execute()

    suspend fun requestSendPushAgreementResend(authorization: String, baseUrl: String, clientId: String, clientType: String, headers: LinkedHashMap<String, String>) =
        SendPushAgreementRequest(ApiService.create(baseUrl, clientId, clientType), authorization, headers).execute()

    suspend fun requestDeletePushResend(authorization: String, baseUrl: String, clientId: String, clientType: String, headers: LinkedHashMap<String, String>) =
        DeletePushKeyRequest(ApiService.create(baseUrl, clientId, clientType), authorization, headers).execute()
}

/** The app's texts in the service's language. */
class TextRepository : ViewModel() {
    /**
     * Any failure gives an empty LocalizedTextData, so callers always get a value. platform and
     * marketId also fill the clientId and clientType headers.
     */
    suspend fun fetchLocalizedText(baseUrl: String, platform: String, marketId: String): LocalizedTextData = try {
        ApiService.create(baseUrl, platform, marketId).localizedText(platform, marketId)
    } catch (e: Exception) {
        LocalizedTextData()
    }
}

/** The signing hashes the service expects. */
class IntegrityRepository : ViewModel() {
    /**
     * Unlike fetchLocalizedText, a failure here is thrown to the caller; appCode and storeType
     * double as the client headers.
     */
    suspend fun fetchKey(host: String, appCode: String, storeType: String): IntegrityData =
        ApiService.create(host, appCode, storeType).integrityKey(appCode, storeType)
}
