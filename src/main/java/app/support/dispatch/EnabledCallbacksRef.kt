/*
 * Calls owner.e() on the dispatcher whenever invoked, whatever the index.
 */
package app.support.dispatch

import app.support.dispatch.j0_2

/**
 * 디스패처의 updateEnabledCallbacks 참조입니다.
 */
class EnabledCallbacksRef(val index: Int, val owner: j0_2) :
    () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> owner.e()
            else -> owner.e()
        }
    }
}
