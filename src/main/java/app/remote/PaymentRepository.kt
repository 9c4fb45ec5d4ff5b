/*
 * Wraps four ApiService calls, each on a fresh service built from url, clientId and clientType.
 * Exceptions are caught and turned into plain values: the three fetch methods return a default or
 * error-carrying data object, and the check method returns a Boolean.
 */
package app.remote

import androidx.lifecycle.ViewModel
import app.net.ApiService
import com.velrito.lib.data.PaymentInquiryData
import com.velrito.lib.data.PaymentReservationData
import com.velrito.lib.data.TransactionError
import com.velrito.lib.data.TransactionPurchaseData
import java.net.UnknownHostException

class PaymentRepository : ViewModel() {
    suspend fun fetchPaymentInquiry(url: String, clientId: String, provider: String, clientType: String): PaymentInquiryData {
        return try {
            val result=ApiService.create(url, clientId, clientType).paymentInquiry(provider, provider)
            // A success with no body, a non-success status and any exception all give a default
            // PaymentInquiryData, so callers cannot tell these cases apart.
            if (result.isSuccessful) result.body() ?: PaymentInquiryData() else PaymentInquiryData()
        } catch (e: UnknownHostException) {
            PaymentInquiryData()
        } catch (e: Exception) {
            PaymentInquiryData()
        }
    }

    suspend fun fetchPaymentReservation(url: String, clientId: String, clientType: String, params: LinkedHashMap<String, String>): PaymentReservationData {
        return try {
            val result = ApiService.create(url, clientId, clientType).paymentReservation(params)
            if (result.isSuccessful) result.body() ?: PaymentReservationData() else PaymentReservationData()
        } catch (e: UnknownHostException) {
            PaymentReservationData()
        } catch (e: Exception) {
            PaymentReservationData()
        }
    }

    suspend fun fetchTransactionPurchase(url: String, clientId: String, clientType: String, params: LinkedHashMap<String, String>): TransactionPurchaseData {
        return try {
            val result = ApiService.create(url, clientId, clientType).transactionPurchase(params)
            // Unlike the other fetches, failures carry a TransactionError message: "transaction
            // data null" for a successful empty body, "api Error" for a non-success status, and
            // the exception's message otherwise.
            if (result.isSuccessful) result.body() ?: TransactionPurchaseData(TransactionError("transaction data null")) else TransactionPurchaseData(TransactionError("api Error"))
        } catch (e: UnknownHostException) {
            // A null exception message becomes the text "null" through toString.
            TransactionPurchaseData(TransactionError(e.message.toString()))
        } catch (e: Exception) {
            TransactionPurchaseData(TransactionError(e.message.toString()))
        }
    }

    suspend fun checkTransactionSuccess(url: String, clientId: String, clientType: String, params: LinkedHashMap<String, String>): Boolean {
        return try {
            val result = ApiService.create(url, clientId, clientType).transactionFailLog(params)
            if (result.isSuccessful) {
                // True only when the body is present and its result is exactly "SUCCESS"; a
                // missing body gives null, which compares as false.
                result.body()?.result == "SUCCESS"
            } else false
        } catch (e: UnknownHostException) {
            false
        } catch (e: Exception) {
            false
        }
    }
}
