/*
 * Handles in-app purchases through the Play Billing client, from launching a checkout to
 * confirming it with the app's payment server and consuming it. A purchase flows from
 * launchPurchaseFlow into onPurchasesUpdated or handlePurchase, then verifyPurchase, which calls
 * the server and hands successful results to processPurchase for consumption. Consumes that fail
 * are stored through DatabaseRepository, and queryPurchaseHistory retries or expires them later.
 * All user-facing work goes through the activity held in the companion object, so getInstance must
 * run before any other member is used.
 */
package app.billing

import androidx.lifecycle.ViewModelProvider
import android.app.Activity
import android.os.Bundle
import app.database.DatabaseRepository
import app.share.AppPrefs
import app.main.purchaseHistoryTask
import app.main.PurchaseResultListener
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import app.remote.PaymentRepository
import app.share.jsonToQuery
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.velrito.lib.data.PaymentData
import com.velrito.lib.database.PurchaseHistory
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Its private constructor allows only one instance, created by getInstance, and that instance is
 * also the listener for purchase updates.
 */
class BillingManager private constructor() : PurchasesUpdatedListener {
    /**
     * Built once, with the activity that was current at the time, and reused afterwards by
     * getBillingClient.
     */
    private var billingClient: BillingClient? = null

    /**
     * Receives the error codes of failed purchases.
     */
    private var purchaseListener: PurchaseResultListener? = null

    /**
     * Receives the result of each purchase flow started by launchPurchaseFlow and sends each
     * purchase either to server verification or to an error report for purchaseListener.
     */
    override fun onPurchasesUpdated(
        purchaseResult: BillingResult,
        list: List<Purchase>?,
    ) {
        val responseCode = purchaseResult.responseCode
        // An OK result with a null list falls through to the second branch, so onPurchaseError is
        // called with OK. A non-OK result with an empty list reports nothing at all.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                // Pending purchases, and purchases whose orderId is null, skip this block and get
                // the pending message below.
                if (purchase.purchaseState != Purchase.PurchaseState.PENDING && purchase.orderId != null) {
                    // Only PURCHASED with a non-empty orderId reaches the server. Other
                    // non-pending states are reported as failures.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val orderId = purchase.orderId ?: ""
                        if (orderId == "") {
                            val message = AppPrefs.localized?.errorMsg?.purchaseFailed ?: "please try again later"
                            showMessage(message)
                            continue
                        }
                        // Verification runs on IO because it makes network calls. The loop goes on
                        // without waiting for it.
                        CoroutineScope(Dispatchers.IO).launch {
                            verifyPurchase(purchase)
                        }
                        continue
                    }
                    // The trade id is read back from the account identifier that
                    // launchPurchaseFlow set to it.
                    val tradeId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    val message = AppPrefs.localized?.errorMsg?.purchaseFailed ?: "please try again later"
                    showMessage(message)
                    val bundle = Bundle()
                    // With trade id T this sends "PurchaseState=0&tradeId=T". The state number in
                    // the text is fixed and does not come from the purchase.
                    bundle.putString("errorCode", "PurchaseState=0&tradeId=$tradeId")
                    purchaseListener?.onResult(bundle)
                    refreshPurchases()
                    continue
                }
                val message = AppPrefs.localized?.errorMsg?.purchasePending ?: "please try again later"
                showMessage(message)
                refreshPurchases()
            }
        } else if (list == null) {
            // No purchase is available, so the error carries an empty trade id.
            onPurchaseError(responseCode, null)
        } else {
            // Each returned purchase is reported on its own, so the listener may receive several
            // error bundles for one update.
            for (purchase in list) {
                onPurchaseError(purchaseResult.responseCode, purchase)
            }
        }
    }

    /**
     * Returns null both when the query fails and when it finds no purchases, so callers cannot
     * tell these cases apart.
     */
    suspend fun queryPurchases(): List<Purchase>? {
        val purchasesResult = getBillingClient().queryPurchasesAsync(BillingClient.ProductType.INAPP)
        if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchasesList = purchasesResult.purchasesList
            // An empty list is turned into null.
            if (purchasesList.isNotEmpty()) {
                return purchasesList
            }
        }
        return null
    }

    /**
     * Connects the client and keeps retrying whenever the connection drops.
     */
    fun startConnection() {
        val listener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only SERVICE_DISCONNECTED retries, and it retries immediately. OK syncs the stored
                // purchases; every other setup result is left as it is.
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> startConnection()
                    // Connected: purchases left pending or unconsumed by an earlier run are taken up.
                    BillingClient.BillingResponseCode.OK -> CoroutineScope(Dispatchers.IO).launch {
                        // The current activity is cast to the main activity type. A different
                        // activity type would throw inside this coroutine.
                        purchaseHistoryTask(activity as BomtoonTWMainActivity)
                        purchaseSyncTask(activity)
                    }
                }
            }

            /**
             * Called to notify that connection to billing service was lost.
             */
            override fun onBillingServiceDisconnected() {
                // Reconnects at once, with no limit on the number of tries.
                startConnection()
            }
        }

        getBillingClient().startConnection(listener)
    }

    /**
     * Creates the client lazily so that getInstance can first set the activity the builder needs.
     */
    private fun getBillingClient(): BillingClient {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build()
        }
        // The non-null assertion holds because the branch above has just set the field.
        return billingClient!!
    }

    /**
     * Looks up one in-app product and opens the Play checkout for it. The trade id travels on the
     * purchase so that later steps can read it back.
     */
    suspend fun launchPurchaseFlow(
        activity: BaseActivity,
        paymentData: PaymentData,
        listener: PurchaseResultListener,
    ) {
        // Stored so that results arriving later in onPurchasesUpdated, handlePurchase and
        // onPurchaseError reach this caller.
        purchaseListener = listener
        val message = AppPrefs.localized?.errorMsg?.paymentError ?: "please try again later"
        val tradeId = paymentData.tradeId
        val productId = paymentData.productId
        // Without both ids there is nothing to buy or to match later, so only the payment error
        // message is shown.
        if (tradeId == null || productId == null) {
            showMessage(message)
            return
        }
        val productsList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        val queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productsList)
            .build()
        // Only one product is asked for, so the list below normally holds at most one entry.
        val productDetailsResult = getBillingClient().queryProductDetails(queryParams)
        val productDetailsList = productDetailsResult.productDetailsList
        if (productDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            !productDetailsList.isNullOrEmpty()
        ) {
            for (productDetails in productDetailsList) {
                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
                // The trade id is set as both the account id and the profile id. The other
                // handlers read only the account id.
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(tradeId)
                    .setObfuscatedProfileId(tradeId)
                    .setIsOfferPersonalized(false)
                    .build()
                val billingResult = getBillingClient().launchBillingFlow(activity, billingFlowParams)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The activity is told that a flow began only when launching succeeded. The
                    // purchase result itself arrives later in onPurchasesUpdated.
                    CoroutineScope(Dispatchers.Main).launch {
                        BillingManager.activity.onPurchaseStarted(paymentData)
                    }
                } else {
                    // A failed launch only hides the loading indicator. The listener is not told.
                    refreshPurchases()
                }
            }
            return
        }
        showMessage(message)
    }

    /**
     * Handles a purchase supplied from outside the update callback: pending ones only show a
     * message, and all others go to the server once a trade id is found.
     */
    fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PENDING -> {
                // The localized text wins. Otherwise a built-in text is picked by the first
                // package-name fragment that matches, and an unmatched package gets an empty
                // message.
                val message =
                    AppPrefs.localized?.errorMsg?.purchasePending ?: run {
                        when {
                            activity.packageName
                                .contains("boomtoon") -> {
                                "\u0e33\u0e25\u0e31\u0e07\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e01\u0e32\u0e23\u0e0a\u0e33\u0e23\u0e30\u0e40\u0e07\u0e34\u0e19 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48"
                            }
                            activity.packageName
                                .contains("delitoon.de") -> {
                                "Gerade wird ein Kaufvorgang durchgeführt. Bitte einen Moment warten."
                            }
                            activity.packageName
                                .contains("beltoon.jp") -> {
                                "お支払い中の商品があります。しばらくお待ちください。"
                            }
                            activity.packageName
                                .contains("bomtoon.tw") -> {
                                "正在進行結帳，請稍後再嘗試。"
                            }
                            else -> {
                                ""
                            }
                        }
                    }
                showMessage(message)
                refreshPurchases()
            }
            else -> {
                // Purchases without a trade id cannot be confirmed with the server
                val tradeId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                // Without a trade id the server lookup cannot be made, so the state and token are
                // passed to the listener instead.
                if (tradeId == "") {
                    val bundle = Bundle()
                    bundle.putString("errorCode", "state: ${purchase.purchaseState}, token=${purchase.purchaseToken}")
                    purchaseListener?.onResult(bundle)
                } else {
                    // The result is not awaited: the caller returns before verification ends.
                    CoroutineScope(Dispatchers.IO).launch {
                        verifyPurchase(purchase)
                    }
                }
            }
        }
    }

    /**
     * Reports a failed billing result. It reconnects when the service is gone and always notifies
     * the listener and hides the loading indicator.
     */
    private fun onPurchaseError(responseCode: Int, purchase: Purchase?) {
        val message = AppPrefs.localized?.errorMsg?.billingError ?: "please try again later"
        // It reconnects only if the client also reports that it is not ready, which avoids
        // starting a second connection.
        if (BillingClient.BillingResponseCode.SERVICE_DISCONNECTED == responseCode) {
            val isReady = this.getBillingClient().isReady
            if (!isReady) {
                startConnection()
            }
        }

        // A user cancel shows no message but still reaches the listener below.
        when (responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> {
            }
            else -> {
                showMessage(message)
            }
        }
        val tradeId = purchase?.accountIdentifiers?.obfuscatedAccountId ?: ""
        val bundle = Bundle()
        // For example, response code 6 with trade id T sends "errCode=6&tradeId=T". With no
        // purchase the trade id part is empty.
        bundle.putString("errorCode", "errCode=$responseCode&tradeId=$tradeId")
        purchaseListener?.onResult(bundle)
        refreshPurchases()
    }

    /**
     * Consumes a stored purchase and removes its database row when Play accepts the consume or no
     * longer holds the item.
     */
    suspend fun consumePurchase(token: String?, tradeId: String) {
        if (token == null) {
            throw IllegalArgumentException("Purchase token must be set")
        }
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(token)
            .build()
        // The consume call is made on the Main dispatcher, and this function waits for its result.
        val consumeResult = withContext(Dispatchers.Main) {
            getBillingClient().consumePurchase(consumeParams)
        }
        // Any other code keeps the row, so a later queryPurchaseHistory pass tries again.
        val responseCode = consumeResult.billingResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK &&
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED != responseCode
        ) {
            return
        }
        // ITEM_NOT_OWNED also deletes the row, because there is nothing left to consume.
        databaseRepository.deletePurchase(tradeId)
    }

    /**
     * Despite its name, this only hides the activity's loading indicator on the main thread.
     */
    fun refreshPurchases() {
        CoroutineScope(Dispatchers.Main).launch {
            activity.hideLoading()
        }
    }

    /**
     * Posts to the main thread so that callers on IO coroutines can use it.
     */
    private fun showMessage(message: String) {
        CoroutineScope(Dispatchers.Main).launch {
            activity.showMessage(message)
        }
    }

    /**
     * Goes through the stored purchases, drops those that are unusable or expired, and retries the
     * consume for the rest.
     */
    suspend fun queryPurchaseHistory() {
        val purchases = databaseRepository.dao.getAll()
        if (purchases.isEmpty()) {
            return
        }
        for (purchase in purchases) {
            // A zero creation time cannot be dated, so the row is deleted.
            if (purchase.createDate == 0L) {
                databaseRepository.deletePurchase(purchase.tradeId)
            } else {
                // Stored purchases older than three days are dropped
                val purchaseTime = Date(purchase.createDate)
                val cal = Calendar.getInstance()
                cal.time = purchaseTime
                // For example, a row created at noon on day 1 expires at noon on day 4.
                cal.add(Calendar.DATE, 3)
                // Equal to now also counts as expired.
                if (cal.time.compareTo(Date()) <= 0) {
                    databaseRepository.deletePurchase(purchase.tradeId)
                    continue
                }
                // Only rows with a state of 2 or more are consumed again. Other rows that are
                // still fresh are left alone.
                if (purchase.purchaseState >= 2) {
                    consumePurchase(purchase.purchaseToken, purchase.tradeId)
                }
            }
        }
    }

    /**
     * Consumes a purchase the server has confirmed, so it can be bought again, and stores it when
     * the consume fails.
     */
    private suspend fun processPurchase(tradeId: String, purchase: Purchase) {
        val request = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val resultResponse = withContext(Dispatchers.Main) {
            getBillingClient().consumePurchase(request)
        }
        if (resultResponse.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Consume success, delete purchase in DB
            databaseRepository.deletePurchase(tradeId)
        } else {
            // Consume error, store purchase for later process
            val purchaseTime = purchase.purchaseTime
            val purchaseToken = purchase.purchaseToken
            // The row keeps the trade id, purchase time and token that consumePurchase needs when
            // queryPurchaseHistory retries it.
            val purchaseHistory = PurchaseHistory(tradeId, 0, purchaseTime, purchaseToken, "", "", 2, 0)
            databaseRepository.insertPurchase(purchaseHistory)
        }
        // Runs whether the consume worked or not, so the loading indicator always goes away.
        refreshPurchases()
    }

    /**
     * Confirms the purchase with the server and reports failures to it.
     */
    private suspend fun verifyPurchase(purchase: Purchase) {
        // Gets the repository scoped to the current activity, so the activity's ViewModel store
        // decides which instance is returned.
        val paymentRepository = ViewModelProvider(activity)[PaymentRepository::class.java]
        val tradeId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
        // An empty trade id cannot be checked with the server, so the purchase is only logged as a
        // failure together with the user id and the receipt text.
        if (tradeId == "") {
            val message = AppPrefs.localized?.errorMsg?.purchaseFailed ?: "please try again later"
            showMessage(message)
            val hashMap = LinkedHashMap<String, String>()
            hashMap["userId"] = userId.toString()
            hashMap["tradeId"] = tradeId
            hashMap["receiptData"] = purchase.toString()
            hashMap["message"] = ""
            val platformInfo = AppPrefs.platformInfoData
            var appInfoUrl = platformInfo.apiUrl
            // Ensures a trailing slash before the base URL is passed on, for example "api" becomes
            // "api/". The same step is repeated before each server call below.
            if (!appInfoUrl.endsWith("/")) {
                appInfoUrl = "$appInfoUrl/"
            }
            paymentRepository.checkTransactionSuccess(appInfoUrl, platformInfo.clientId, platformInfo.clientType, hashMap)
            refreshPurchases()
            return
        }

        // The server is asked to confirm the trade by its id and the Play token.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["tradeId"] = tradeId
        hashMap["token"] = purchase.purchaseToken
        val platformInfo = AppPrefs.platformInfoData
        var url = platformInfo.apiUrl
        if (!url.endsWith("/")) {
            url = "$url/"
        }
        val clientId = platformInfo.clientId
        val clientType = platformInfo.clientType
        // The result text and the presence of transaction data pick one of the three branches
        // below.
        val data = paymentRepository.fetchTransactionPurchase(url, clientId, clientType, hashMap)
        val transaction = data.data
        when {
            data.result == "SUCCESS" && transaction != null -> {
                val gson = Gson()
                val json = gson.toJson(transaction) ?: ""

                // A non-empty query from the serialized transaction is appended after the result.
                // For example, return URL R, result SUCCESS and query "a=1" give
                // "R?result=SUCCESS&a=1". Otherwise the fields are listed one by one.
                val returnUrl = if ("" != json && "" != jsonToQuery(json)) {
                    transaction.returnUrl +
                        "?result=${data.result}&${jsonToQuery(json)}"
                } else {
                    "${transaction.returnUrl}?result=${data.result}&paymentMenu=${transaction.paymentMenu}" +
                        "&transactionId=${transaction.transactionId}&chargeCoin=${transaction.chargeCoin}" +
                        "&chargeBonusCoin=${transaction.chargeBonusCoin}&chargeFreeCoin=${transaction.chargeFreeCoin}" +
                        "&amount=${transaction.amount}&currency=${transaction.currency}"
                }

                // The link opens first. The consume runs afterwards in the same main-thread
                // coroutine.
                CoroutineScope(Dispatchers.Main).launch {
                    activity.openLink(returnUrl)
                    processPurchase(tradeId, purchase)
                }
            }
            // A canceled trade is consumed anyway and logged as "refund purchase". The consume
            // result is not checked, and the row is not stored for retry.
            data.result == "ERROR" && transaction != null && transaction.status == "Canceled" -> {
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                withContext(Dispatchers.Main) {
                    getBillingClient().consumePurchase(consumeParams)
                }
                val errorMap = LinkedHashMap<String, String>()
                errorMap["userId"] = userId.toString()
                errorMap["tradeId"] = tradeId
                errorMap["receiptData"] = purchase.toString()
                errorMap["message"] = "refund purchase"
                var failLogUrl = platformInfo.apiUrl
                if (!failLogUrl.endsWith("/")) {
                    failLogUrl = "$failLogUrl/"
                }
                paymentRepository.checkTransactionSuccess(failLogUrl, platformInfo.clientId, platformInfo.clientType, errorMap)
                refreshPurchases()
            }
            else -> {
                // Every other server answer, including SUCCESS without data, shows the failure
                // message and logs the result and return code.
                val message = AppPrefs.localized?.errorMsg?.purchaseFailed ?: "please try again later"
                showMessage(message)
                val errorMap = LinkedHashMap<String, String>()
                errorMap["userId"] = userId.toString()
                errorMap["tradeId"] = tradeId
                errorMap["receiptData"] = purchase.toString()
                errorMap["message"] = "errorCode : ${data.result} & returnCode ${data.returnCode}"
                var failLogUrl = platformInfo.apiUrl
                if (!failLogUrl.endsWith("/")) {
                    failLogUrl = "$failLogUrl/"
                }
                paymentRepository.checkTransactionSuccess(failLogUrl, platformInfo.clientId, platformInfo.clientType, errorMap)
                refreshPurchases()
            }
        }
    }

    /**
     * Shared state that every instance method depends on. Reading it before getInstance throws an
     * exception because the properties are lateinit.
     */
    companion object {
        /**
         * Created once, on the first call to getInstance.
         */
        lateinit var instance: BillingManager
        /**
         * Replaced on every getInstance call, so messages, links and the loading indicator go to
         * the latest caller.
         */
        lateinit var activity: BaseActivity
        /**
         * Built from the application context of the first caller and never replaced.
         */
        lateinit var databaseRepository: DatabaseRepository

        /** The shared handler, bound to the activity that asks for it. */
        fun getInstance(activity: BaseActivity): BillingManager {
            // Rebinding happens before the check, so even an existing instance starts using this
            // activity.
            this.activity = activity
            if (!this::instance.isInitialized) {
                databaseRepository = DatabaseRepository(activity.applicationContext)
                instance = BillingManager()
            }
            return instance
        }

        /**
         * Read fresh on each access, so it follows the value currently saved under "user_info".
         */
        val userId: Int
            get() {
                return try {
                    val sharedPreferences = activity.getSharedPreferences(
                        activity
                            .packageName,
                        Activity.MODE_PRIVATE
                    )
                    AppPrefs.sharedPreferences = sharedPreferences
                    // A missing value becomes the text "null" and any non-numeric text fails to
                    // parse. Both cases are caught and give 0.
                    sharedPreferences.getString("user_info", "0").toString().toInt()
                } catch (e: Exception) {
                    0
                }
            }
    }
}
