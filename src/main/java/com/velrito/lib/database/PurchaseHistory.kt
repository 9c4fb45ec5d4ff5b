package com.velrito.lib.database

/** A purchase whose consume failed, kept for a later retry. */
data class PurchaseHistory(
    val tradeId: String,
    val userId: Int,
    val createDate: Long,
    val purchaseToken: String?,
    val productId: String,
    val orderId: String,
    val purchaseState: Int,
    val retryCount: Int
)
