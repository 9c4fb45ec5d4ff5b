/*
 * Asks the activity's billing manager for the purchase history; nothing is returned here, and
 * whatever the query yields stays with the manager.
 */
package app.main

import app.billing.BillingManager
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity

/**
 * Queries purchase history through the BillingManager obtained for this activity.
 */
suspend fun purchaseHistoryTask(activity: BomtoonTWMainActivity) {
    val billingManager = BillingManager.getInstance(activity)
    billingManager.queryPurchaseHistory()
}
