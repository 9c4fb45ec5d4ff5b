package app.support.dispatch

import app.support.dispatch.j0_2

/**
 * index에 따라 디스패처의 c() 또는 b()를 호출합니다.
 */
class CallbackInvoker(val owner: j0_2, val index: Int) :
    () -> Unit {
    override fun invoke() {
        // Index 1 calls b(), while 0 and every other index call c().
        when (index) {
            0 -> owner.c()
            1 -> owner.b()
            else -> owner.c()
        }
    }
}
