/*
 * Returns owner.g() when invoked; every index, including unknown ones, reaches that same call.
 */
package app.main

import app.support.dispatch.r_2
import l1.b_2

/**
 * 액티비티의 g() 결과를 돌려주는 함수 객체입니다.
 */
class ResultGetter(val owner: r_2, val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> getResult()
        1 -> getResult()
        else -> getResult()
    }

    fun getResult(): b_2 {
        return when (index) {
            0 -> owner.g()
            1 -> owner.g()
            else -> owner.g()
        }
    }
}
