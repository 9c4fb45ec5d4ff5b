/*
 * Dispatches a two-argument call by index. Index 0 starts the given intent from the main activity,
 * and index 1 passes w0_2.Q a q_2 built from the second argument, 22 and the target list. Any
 * other index acts as a fold step over coroutine context elements: the accumulator counts elements
 * of the emitting context that match the collecting context, and a mismatch yields Int.MIN_VALUE.
 */
package app.main

import android.content.Intent
import app.support.dispatch.q_2
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import gd.d1_2
import gd.v0_2
import gd.v_2
import i5.w0_2
import ld.s_2

/**
 * index에 따라 인텐트 실행, 작업 예약, 또는 Flow 수집 컨텍스트 검사를 수행합니다.
 */
class ActionInvoker(val index: Int, val target: Any) : (Any, Any?) -> Any {
    override fun invoke(p1: Any, p2: Any?): Any {
        return when (index) {
            0 -> (target as BomtoonTWMainActivity).startActivity(p2 as Intent)
            1 -> {
                w0_2.Q(q_2(
                    p2 as Int?,
                    22,
                    target as List<*>
                ))
                Unit
            }
            // 방출 컨텍스트의 요소가 수집 컨텍스트와 같은지 세고, Job은 부모를 따라 올라가며 확인합니다.
            else -> {
                val acc = p1 as Number
                val element = p2 as pc.j_2
                val key = element.key
                val collectElement = (target as kd.n_2).b0.i(key)
                // For the Job key, the emitting Job is walked up through its parents while it is
                // an s_2, stopping early at the collector's own Job.
                if (key === v_2.Y) {
                    val expected = collectElement as v0_2?
                    var current: v0_2? = element as v0_2?
                    while (current != null) {
                        if (current === expected || current !is s_2) {
                            break
                        }
                        val parentHandle = d1_2.Y.get(current as d1_2) as gd.j_2?
                        current = parentHandle?.parent
                    }
                    // If the walk ends anywhere other than the expected Job, check throws
                    // IllegalStateException with this message. That includes ending at null when
                    // the collector has a Job.
                    check(current === expected) {
                        "Flow invariant is violated:\n" +
                            "\t\tEmission from another coroutine is detected.\n" +
                            "\t\tChild of $current, expected child of $expected.\n" +
                            "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                            "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    }
                    // A Job key adds to the count only when the collector has a Job. When both are
                    // null the check passes but nothing is added.
                    if (expected != null) acc.toInt() + 1 else acc.toInt()
                } else {
                    // Any other key must hold the identical element. For example, acc 2 with the
                    // same dispatcher gives 3, while a different dispatcher gives Int.MIN_VALUE.
                    if (element !== collectElement) Int.MIN_VALUE else acc.toInt() + 1
                }
            }
        }
    }
}
