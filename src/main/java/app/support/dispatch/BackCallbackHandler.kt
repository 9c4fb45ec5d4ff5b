/*
 * Handles a back event for the dispatcher owner by scanning owner.b backward from position
 * owner.b.d() for a callback whose flag a is set. Index 0 records the newest such callback in
 * owner.c_3, replacing any callback already there. Other indexes only scan when c_3 is null and
 * return at the first enabled callback. The event argument itself is never read.
 */
package app.support.dispatch

import app.support.dispatch.b_2
import app.support.dispatch.j0_2
import app.support.dispatch.z_2

/**
 * 뒤로가기 이벤트를 받아 진행 중인 콜백을 갱신합니다.
 */
class BackCallbackHandler(val owner: j0_2, val index: Int) :
    (b_2) -> Unit {
    override fun invoke(backEvent: b_2) {
        when (index) {
            0 -> handleBackEvent(backEvent)
            else -> handleBackEvent(backEvent)
        }
    }

    /**
     * 가장 마지막에 추가된 활성 콜백을 찾아 진행 중인 콜백으로 지정합니다.
     */
    fun handleBackEvent(backEvent: b_2) {
        when (index) {
            0 -> {
                var enabledCallback: z_2? = null
                val iterator = owner.b.listIterator(owner.b.d())
                while (iterator.hasPrevious()) {
                    val callback = iterator.previous() as z_2
                    // The first hit walking backward is the most recently added enabled callback.
                    // For example, with [A on, B off, C on], C is picked.
                    if (callback.a) {
                        enabledCallback = callback
                        break
                    }
                }
                if (owner.c_3 != null) {
                    // owner.b() runs before c_3 is overwritten, while c_3 still refers to the
                    // previous callback.
                    owner.b()
                }
                // c_3 becomes null when no callback is enabled.
                owner.c_3 = enabledCallback
            }
            else -> {
                if (owner.c_3 == null) {
                    val iterator = owner.b.listIterator(owner.b.d())
                    while (iterator.hasPrevious()) {
                        if ((iterator.previous() as z_2).a) {
                            return
                        }
                    }
                }
            }
        }
    }
}
