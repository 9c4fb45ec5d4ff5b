/*
 * Declares the service's REST endpoints for Retrofit and builds clients for them. All clients
 * share httpClient, whose interceptor reads a system property on each request. When that property
 * is set, the interceptor swaps the request's scheme, host and port and keeps its path and query.
 * create adds clientId and clientType headers to every call on top of that.
 */
package app.net

import com.velrito.lib.data.Domain
import com.velrito.lib.data.IntegrityData
import com.velrito.lib.data.LocalizedTextData
import com.velrito.lib.data.PaymentInquiryData
import com.velrito.lib.data.PaymentReservationData
import com.velrito.lib.data.ResultData
import com.velrito.lib.data.TransactionPurchaseData
import com.velrito.lib.data.VersionCheckData
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The service's HTTP API. */
interface ApiService {
    @GET("app/{appCode}/platform")
    suspend fun platformData(@Path("appCode") appCode: String, @Query("version") version: String): Domain

    /**
     * The market id travels as a header, the platform in the path.
     */
    @GET("app/localize/{platform}")
    suspend fun localizedText(@Path("platform") platform: String, @Header("marketId") marketId: String): LocalizedTextData

    @GET("app/version")
    suspend fun versionCheck(@Query("platform") platform: String, @Header("marketId") marketId: String, @HeaderMap headers: Map<String, String>): VersionCheckData

    @GET("app/{appCode}/integrity")
    suspend fun integrityKey(@Path("appCode") appCode: String, @Query("store") storeType: String): IntegrityData

    @POST("push/key")
    suspend fun sendPushKey(@Header("Authorization") authorization: String, @Body params: Map<String, String>): ResultData

    @POST("push/agreement")
    suspend fun sendPushAgreement(@Header("Authorization") authorization: String, @Body params: Map<String, String>): ResultData

    @POST("push/key/delete")
    suspend fun deletePushKey(@Header("Authorization") authorization: String, @Body params: Map<String, String>): ResultData

    /**
     * The payment calls return Response, so a non-2xx status comes back as a value for the caller
     * to check. The plain-typed calls above throw HttpException instead.
     */
    @GET("payment/inquiry")
    suspend fun paymentInquiry(@Query("provider") provider: String, @Header("provider") providerHeader: String): Response<PaymentInquiryData>

    @POST("payment/reservation")
    suspend fun paymentReservation(@Body params: Map<String, String>): Response<PaymentReservationData>

    @POST("payment/transaction")
    suspend fun transactionPurchase(@Body params: Map<String, String>): Response<TransactionPurchaseData>

    @POST("payment/fail-log")
    suspend fun transactionFailLog(@Body params: Map<String, String>): Response<ResultData>

    companion object {
        /**
         * Setting that points every request of the app at another server (scheme, host and port),
         * such as the stub backend on this machine; unset, requests go to the hosts the app names.
         */
        const val HOST_OVERRIDE = "bomtoon.api.host"

        val httpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val override = System.getProperty(HOST_OVERRIDE)?.toHttpUrl()
            val request = chain.request()
            chain.proceed(
                if (override == null) request
                else request.newBuilder().url(
                    request.url.newBuilder().scheme(override.scheme).host(override.host).port(override.port).build()
                ).build()
            )
        }.build()

        // Retrofit needs a base URL ending in a slash, so one is added: "a/b" becomes "a/b/". The
        // scalars converter is listed before Gson, so String results are read as raw body text and
        // data classes are parsed from JSON.
        fun retrofit(baseUrl: String, client: OkHttpClient = httpClient): Retrofit = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        /** The API at baseUrl, the app identified by the two client headers. */
        fun create(baseUrl: String, clientId: String, clientType: String): ApiService = retrofit(
            baseUrl, httpClient.newBuilder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("clientId", clientId).header("clientType", clientType).build())
            }.build()
        ).create(ApiService::class.java)
    }
}
