/*
 * Reserves a payment on the server for a purchase, then either starts a store purchase flow or
 * hands existing purchases to BillingManager. The request is built from AppPrefs platform info,
 * and the response must have status SUCCESS, a payment, an orderId and a non-empty productId. Any
 * failed check or thrown exception ends in BaseActivity.fail.
 */
package app.billing

import androidx.lifecycle.ViewModelProvider
import android.content.Context
import app.remote.PaymentRepository
import app.share.AppPrefs
import java.net.UnknownHostException

internal class ReservePaymentJob(
    private val activity: BaseActivity,
    private val purchaseJson: String
) {
    suspend fun execute() {
        activity.loading = true
        val paymentRepository = ViewModelProvider(activity)[PaymentRepository::class.java]
        try {
            // Adds a trailing slash only when it is missing: "api/v1" becomes "api/v1/", while
            // "api/v1/" is kept as is.
            val baseUrl = AppPrefs.platformInfoData.apiUrl.let { if (it.endsWith("/")) it else "$it/" }
            val appCode = AppPrefs.platformInfoData.appCode
            val params = AppPrefs.requestParams(purchaseJson)
            val response = paymentRepository.fetchPaymentReservation(baseUrl, appCode, AppPrefs.platformInfoData.storeType, params)
            if (response.status != "SUCCESS") {
                BaseActivity.fail(activity)
                return
            }
            val paymentData = response.payment
            if (paymentData == null) {
                BaseActivity.fail(activity)
                return
            }
            if (paymentData.orderId == null) {
                BaseActivity.fail(activity)
                return
            }
            if (paymentData.productId == null || "" == paymentData.productId) {
                BaseActivity.fail(activity)
                return
            }
            // A null userInfo is treated as 0, so only a non-zero value is saved under
            // "user_info". Before the write, AppPrefs.sharedPreferences is replaced with the
            // activity's private preferences named after its package.
            val userInfo = paymentData.userInfo ?: 0
            if (userInfo != 0) {
                userInfo.toString().let {
                    AppPrefs.sharedPreferences = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
                    AppPrefs.sharedPreferences.edit().putString("user_info", it).apply()
                }
            }
            // With a null or empty result a new flow is launched for the reserved payment.
            // Otherwise each purchase goes to handlePurchase and no new flow starts. A null
            // purchaseResultListener throws at the force-unwrap and reaches the generic catch.
            val purchases = BillingManager.getInstance(activity).queryPurchases()
            if (purchases == null || purchases.isEmpty()) {
                activity.loading = true
                BillingManager.getInstance(activity).launchPurchaseFlow(activity, paymentData, activity.purchaseResultListener!!)
            } else {
                for (purchase in purchases) {
                    BillingManager.getInstance(activity).handlePurchase(purchase)
                }
            }
        } catch (e: UnknownHostException) {
            BaseActivity.fail(activity)
        } catch (e: Exception) {
            BaseActivity.fail(activity)
        }
    }
}
