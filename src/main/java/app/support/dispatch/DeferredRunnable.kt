/*
 * Runs a deferred task chosen by kind, using value, target and payload. Kind 0 delivers a stashed
 * activity result for a request code. Kind 1 reports an IntentSender failure as a result. Kinds 2
 * and 3 pass value and payload to n on u1 targets, and any other kind runs a posted AndroidBridge
 * task. The secondary constructor fixes kind at 4 for that bridge case.
 */
package app.support.dispatch

import android.content.Intent
import android.content.IntentSender
import androidx.fragment.app.t_2
import app.support.dispatch.o_2
import com.velrito.lib.webview.AndroidBridge

/**
 * kind에 따라 예약된 결과 전달 작업을 실행합니다.
 */
class DeferredRunnable(
    val value: Int,
    val kind: Int,
    val target: Any,
    val payload: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            // 요청 코드에 등록된 콜백이 있으면 결과를 전달하고, 없으면 결과를 보관합니다.
            0 -> {
                val instance = target as o_2
                val stashedResult = (payload as t_2).X
                // value is the request code; a code with no mapped key is dropped with no
                // delivery.
                val requestKey = instance.a[value] as String?
                if (requestKey != null) {
                    val callbackAndContract = instance.e_3[requestKey] as e.d_2?
                    val callback = callbackAndContract?.a
                    if (callback == null) {
                        // With no callback registered, the result is stored in f under the key,
                        // and the key is removed from g.
                        instance.g.remove(requestKey)
                        instance.f.put(requestKey, stashedResult)
                    } else {
                        val launchedKeys = instance.d
                        // Delivery happens only if the key is still in d. This gives at most one
                        // delivery per launch, and a repeated run finds the key gone and does
                        // nothing.
                        if (launchedKeys.remove(requestKey)) {
                            (callback as e.a_2<Any?>).c(stashedResult)
                        }
                    }
                }
                return
            }
            1 -> {
                val instance = (target as o_2)
                val sendEx = payload as IntentSender.SendIntentException
                val requestCode = value
                val intent = Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                intent.putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendEx)
                // The failure arrives as result code 0, the canceled code, with the exception
                // stored under the contract's extra key.
                instance.a(requestCode, 0, intent)
            }
            2 -> (target as u1.a_2).b.n(value, payload)
            3 -> (target as u1.c_2).n(value, payload)
            else -> AndroidBridge.runPostedTask(
                (target as AndroidBridge),
                (payload as kotlin.jvm.internal.r_2),
                value
            )
        }
    }

    constructor(bridge: AndroidBridge, ref: kotlin.jvm.internal.r_2, value: Int) : this(
        value,
        4,
        bridge,
        ref
    )
}
