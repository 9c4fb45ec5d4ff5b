/*
 * Passes each purchase from BillingManager's query to handlePurchase, and does nothing when the
 * result is null or empty.
 */
package app.billing


suspend fun purchaseSyncTask(
    activity: BaseActivity
) {
    val purchasesList = BillingManager.getInstance(activity).queryPurchases()
    if (purchasesList.isNullOrEmpty()) return
    for (p in purchasesList) {
        BillingManager.getInstance(activity).handlePurchase(p)
    }
}
