package com.velrito.lib.data

/** Texts of the app in the service's language, fetched from the platform's text API. */
data class LocalizedText(
    val common: CommonText? = null,
    val errorMsg: ErrorText? = null,
    val push: PushText? = null,
    val update: UpdateText? = null
)

data class CommonText(val confirm: String? = null, val cancel: String? = null, val ok: String? = null)

data class ErrorText(
    val storagePermission: String? = null,
    val pushDenied: String? = null,
    val twitterError: String? = null,
    val facebookError: String? = null,
    val tryAgainLater: String? = null,
    val purchaseFailed: String? = null,
    val purchasePending: String? = null,
    val paymentError: String? = null,
    val billingError: String? = null
)

data class PushText(val agree: String? = null, val disagree: String? = null)

data class UpdateText(val positiveText: String? = null, val negativeText: String? = null)

data class LocalizedTextData(val result: String? = null, val localized: LocalizedText? = null)
