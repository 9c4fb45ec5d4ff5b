package com.velrito.lib.data

import com.google.gson.annotations.SerializedName

/** Domains the platform data hands the app; an empty field keeps the stored value. */
data class Domain(val serviceDomain: String = "", val flexDomain: String = "", val balconyId: String = "")

/** Texts shared by the splash dialogs. */
data class Common(val confirmText: String? = null)

data class VersionData(
    val isUpdate: Boolean = false,
    val isForced: Boolean = false,
    val title: String? = null,
    val message: String? = null,
    val storeUrl: String? = null,
    val downloadType: String? = null,
    val downloadUrl: String? = null
)

data class VersionCheckData(val result: String? = null, val versionData: VersionData? = null)

/** Any answer of the service that only carries a result word such as "SUCCESS". */
data class ResultData(val result: String? = null)

data class PaymentData(
    val orderId: String? = null,
    val productId: String? = null,
    val tradeId: String? = null,
    val userInfo: Int? = null
)

data class PaymentReservationData(val status: String? = null, val payment: PaymentData? = null)

data class PaymentInquiryData(val status: String? = null)

data class TransactionError(val message: String)

data class TransactionData(
    val returnUrl: String? = null,
    val paymentMenu: String? = null,
    val transactionId: String? = null,
    val chargeCoin: Int? = null,
    val chargeBonusCoin: Int? = null,
    val chargeFreeCoin: Int? = null,
    val amount: String? = null,
    val currency: String? = null,
    val status: String? = null
)

data class TransactionPurchaseData(
    val result: String? = null,
    val returnCode: String? = null,
    val data: TransactionData? = null,
    val error: TransactionError? = null
) {
    constructor(error: TransactionError) : this("ERROR", null, null, error)
}

data class TwitterLoginInfo(
    @SerializedName("oauth_token") val oauthToken: String? = null,
    @SerializedName("oauth_token_secret") val oauthTokenSecret: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("screen_name") val screenName: String? = null,
    val email: String? = null
)

class TwitterRequestToken(private val oauthToken: String?, private val oauthSecret: String?, private val callbackConfirmed: Boolean) {
    fun getOauthToken() = oauthToken
    fun getOauthSecret() = oauthSecret

    /** A request token is usable when both parts came back and the callback was confirmed. */
    fun isValid() = !oauthToken.isNullOrEmpty() && !oauthSecret.isNullOrEmpty() && callbackConfirmed
}

/** The signing hashes the service expects for each store build. */
data class IntegrityData(val playHash: String = "", val plusHash: String = "")
