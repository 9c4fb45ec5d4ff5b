/*
 * Returns a component tied to the owner activity, chosen by index. Index 2 wraps c0_3 in a t_2
 * together with a nested factory whose index 1 calls reportFullyDrawn. Index 3 creates the j0_2
 * dispatcher. Indexes 4, 6 and 8 return owner.f(), and every remaining index returns owner.m().
 */
package app.support.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.x0_2
import app.support.dispatch.d_2
import app.support.dispatch.h_2
import app.support.dispatch.j0_2
import app.support.dispatch.q_2
import app.support.dispatch.r_2
import app.support.dispatch.t_2

/**
 * index에 따라 액티비티에 딸린 구성 요소를 만들거나 돌려줍니다.
 */
class ComponentFactory(val owner: r_2, val index: Int) :
    () -> Any {
    override fun invoke(): Any {
        return when (index) {
            // The extras are null when the activity has no intent or the intent carries none.
            0 -> x0_2(owner.application, owner, owner.intent?.extras)

            1 -> owner.reportFullyDrawn()

            2 -> {
                t_2(owner.c0_3, ComponentFactory(owner, 1))
            }

            // API 33 이상에서는 메인 스레드에서 디스패처를 등록합니다.
            3 -> {
                val dispatcher = j0_2(d_2(owner, 1))
                // Below API 33 the dispatcher is returned without any registration.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // Off the main thread, registration is posted to the main looper, so the
                        // dispatcher is returned before it is registered.
                        Handler(Looper.getMainLooper()).post(q_2(owner, 0, dispatcher))
                    } else {
                        owner.X.a(h_2(owner, dispatcher))
                    }
                }
                dispatcher
            }

            4, 6, 8 -> {
                owner.f()
            }

            5, 7 -> {
                owner.m()
            }

            else -> owner.m()
        }
    }
}
