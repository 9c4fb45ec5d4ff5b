/*
 * Robolectric tests for the purchase path: the page's bridge call, the reservation, the billing
 * update callback, server verification, the retry history and the integrity check. setUp starts
 * the main activity through Host and dismisses any start-up dialogs, so errorDialog only finds
 * dialogs raised by the test itself. Updates are fed straight into
 * BillingManager.onPurchasesUpdated, using Purchase objects built from JSON. Outcomes are read
 * from the stub backend's orders and fail logs, the web view, toasts and the purchase history
 * database.
 */
package com.velrito.bomtoon.tw

import android.app.AlertDialog
import app.billing.IntegrityCheckJob
import app.billing.BillingManager
import app.main.purchaseHistoryTask
import app.main.PurchaseResultListener
import app.remote.PaymentRepository
import app.share.AppPrefs
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.lib.data.PaymentData
import com.velrito.lib.database.PurchaseHistory
import com.velrito.lib.webview.AndroidBridge
import common.Environment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: BomtoonTWMainActivity

    @Before
    fun setUp() {
        Host.setUp()
        activity = Host.startMain().get()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    }

    /** Runs app code off the main thread while the main looper keeps running, as on a device. */
    private fun <T> background(block: suspend () -> T): T {
        // async on the IO dispatcher keeps the work off the main thread. waitFor then idles the
        // main looper until the deferred finishes. getCompleted returns the value, or rethrows the
        // exception the work ended with.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        Host.waitFor("background work") { job.isCompleted }
        @OptIn(ExperimentalCoroutinesApi::class)
        return job.getCompleted()
    }

    /**
     * Only a dialog that is still showing with this exact message counts, so an earlier dismissed
     * one cannot satisfy a later wait.
     */
    private fun errorDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .firstOrNull { it.isShowing && shadowOf(it).message == "請稍後再試。" }

    /**
     * The account id field of the JSON carries the trade id, which the tests use to tie a purchase
     * to its reservation. A raw purchaseState of 0 reads as purchased and 4 as pending.
     */
    private fun purchase(tradeId: String, state: Int, token: String = "token-1") = Purchase(
        """{"orderId":"GPA.1","productId":"coin_100","purchaseTime":1700000000000,"purchaseState":$state,"purchaseToken":"$token","obfuscatedAccountId":"$tradeId"}""", "sig"
    )

    @Test
    fun reservationThenTheBillingFlowOrTheErrorDialog() {
        val bridge = shadowOf(activity.binding.webView).getJavascriptInterface("android") as AndroidBridge
        // Snapshot of the existing order ids, so the test can show that the first call reserves
        // nothing and the second reserves exactly one order.
        val orders = Host.backend.orders.keys.toSet()
        bridge.googlePurchase("""{"userId":"77"}""")
        // A request without productId must end in the error dialog before any reservation is made.
        Host.waitFor("error for a missing product") { errorDialog() != null }
        assertEquals(orders, Host.backend.orders.keys)
        errorDialog()!!.dismiss()

        // This build has no Play billing: the reservation is made, user_info kept, and the flow reports the failure.
        bridge.googlePurchase("""{"productId":"coin_100","userId":"77"}""")
        Host.waitFor("reported") { errorDialog() != null }
        assertEquals("coin_100", (Host.backend.orders - orders).values.single().productId)
        assertEquals("77", app.getSharedPreferences(app.packageName, 0).getString("user_info", null))
    }

    @Test
    fun purchasedIsVerifiedOpensTheReturnUrlAndKeepsTheUnconsumedPurchase() {
        val manager = BillingManager.getInstance(activity)
        // Reserving directly through the repository gives a trade id the backend knows, which the
        // purchase below then carries.
        val order = background { PaymentRepository().fetchPaymentReservation(AppPrefs.getBaseUrl(), "BOMTOON_TW", "AND_PLUS", linkedMapOf("productId" to "coin_100")) }
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase(order.payment!!.tradeId!!, 0)))
        Host.waitFor("return url") { shadowOf(activity.binding.webView).lastLoadedUrl!!.startsWith("http://localhost:3000/payment/result?result=SUCCESS&") }
        // The backend marks the order completed once the purchase has been verified.
        assertTrue(Host.backend.orders[order.payment!!.tradeId]!!.completed)
        // Play billing is unavailable here, so the consume fails and the purchase waits for the retry.
        Host.waitFor("history row") { BillingManager.databaseRepository.getAll().any { it.tradeId == order.payment!!.tradeId } }
    }

    @Test
    fun pendingUnknownTradeAndErrorsAreReported() {
        val manager = BillingManager.getInstance(activity)
        // Launching the flow for t-1 first registers that trade with the manager, so the state-4
        // update for it produces the pending toast.
        background { manager.launchPurchaseFlow(activity, PaymentData("o", "coin_100", "t-1", 0), PurchaseResultListener(activity)) }
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase("t-1", 4)))
        Host.waitFor("pending message") { ShadowToast.getTextOfLatestToast() == "付款處理中。" }
        // USER_CANCELED has the value 1, so the page is told errCode=1. A null purchase list is
        // accepted together with a failing code.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null)
        Host.waitFor("reported to the page") { shadowOf(activity.binding.webView).lastEvaluatedJavascript?.contains("errCode=1&tradeId=") == true }
        // A purchased update whose trade id matches no reservation is reported to the backend's
        // fail log.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), listOf(purchase("unknown-trade", 0)))
        Host.waitFor("fail log") { Host.backend.failLogs.any { it["tradeId"] == "unknown-trade" } }
    }

    @Test
    fun historyRetryDropsOldAndUndatedRows() {
        val manager = BillingManager.getInstance(activity)
        val repository = BillingManager.databaseRepository
        val now = System.currentTimeMillis()
        // The third argument dates each row in milliseconds, and 86_400_000 is one day. The rows
        // are therefore dated 0, four days ago and one day ago, and only the one-day-old row
        // survives the retry.
        repository.insertPurchase(PurchaseHistory("undated", 0, 0, "t", "", "", 2, 0))
        repository.insertPurchase(PurchaseHistory("old", 0, now - 4 * 86_400_000L, "t", "", "", 2, 0))
        repository.insertPurchase(PurchaseHistory("recent", 0, now - 86_400_000L, "t", "", "", 2, 0))
        background { purchaseHistoryTask(activity) }
        assertEquals(listOf("recent"), repository.getAll().map { it.tradeId })
        // The retry must reuse the existing BillingManager instead of creating a second one.
        assertTrue(manager === BillingManager.getInstance(activity))
    }

    @Test
    fun integrityCheckRunsOnlyOnProductAndFindsTheViolation() {
        // Outside PRODUCT the check does not run and returns false; in PRODUCT it finds the
        // violation and returns true.
        assertEquals(false, background { IntegrityCheckJob(activity).execute() })
        AppPrefs.environment = Environment.PRODUCT
        assertEquals(true, background { IntegrityCheckJob(activity).execute() })
    }
}
