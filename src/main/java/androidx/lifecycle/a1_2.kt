/*
 * Each instance acts as a one-argument function whose work depends on X. invoke sends case 0 to a
 * transform, case 3 to a, case 5 to an activity result, and every other case to b. b switches on X
 * a second time: case 1 completes a Resolver, case 4 cancels a signal and a callback, and the
 * remaining cases emit Z through an Emitter. The casts on Y and Z succeed only when the
 * constructor arguments match the chosen X.
 */
package androidx.lifecycle

import android.app.Activity.RESULT_OK
import android.os.CancellationSignal
import androidx.activity.result.ActivityResult
import arch.Transform
import callbacks.RequestCodeKind
import concurrent.Resolver
import coroutines.Callback
import coroutines.ValueSource
import database.DatabaseTask
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import sqlite.Database
import sync.Emitter

// One function object shared by several call sites; X selects the behaviour, Y and Z are its captured values.
class a1_2(
    @JvmField val Y: Any?,
    @JvmField val X: Int,
    @JvmField val Z: Any?
) : Lambda<Any?>(1), (Any?) -> Any? {

    fun a(db: Database): Any? {
        // The captured task is only null-checked; this path always ends in a NullPointerException.
        Y as DatabaseTask
        db.execute(null)
        throw NullPointerException()
    }

    fun b(error: Throwable?) {
        // Reached from invoke when X is 1, 4 or any value other than 0, 3 and 5; a null error
        // means normal completion.
        when (X) {
            1 -> {
                if (error != null) {
                    if (error is CancellationException) {
                        with(Y as Resolver) {
                            isResolved = true
                            val completer = completer
                            // The three references are cleared only when the delegate accepts the
                            // cancellation; if it was already done, isResolved stays true and the
                            // references remain.
                            if (completer != null && completer.delegate.cancel(true)) {
                                this.resolver = null
                                this.completer = null
                                this.value = null
                            }
                        }
                    } else {
                        with(Y as Resolver) {
                            isResolved = true
                            val completer = completer
                            if (completer != null && completer.delegate.setException(error)) {
                                this.resolver = null
                                this.completer = null
                                this.value = null
                            }
                        }
                    }
                } else {
                    with(Y as Resolver) {
                        // On success the completed value is read from Z before the resolver is
                        // marked resolved.
                        val value = (Z as ValueSource).getCompleted()
                        isResolved = true
                        val completer = completer
                        if (completer != null && completer.delegate.set(value)) {
                            this.resolver = null
                            this.completer = null
                            this.value = null
                        }
                    }
                }
                return
            }
            4 -> {
                // The signal may be null; the callback is cancelled either way.
                with(Y as CancellationSignal?) { if (this != null) this.cancel() }
                (Z as Callback).cancel(null)
                return
            }
            else -> {
                (Y as Emitter).emit(Z)
                return
            }
        }
    }

    override fun invoke(p1: Any?): Any? {
        when (X) {
            0 -> {
                (Y as d0_2).j((Z as Transform).apply(p1))
                return Unit
            }
            1 -> {
                b(p1 as Throwable?)
                return Unit
            }
            3 -> return a(p1 as Database)
            4 -> {
                b(p1 as Throwable?)
                return Unit
            }
            5 -> {
                with(p1 as ActivityResult) {
                    val resultCode = resultCode
                    // Only RESULT_OK forwards the login request code, the result code and the
                    // data; any other result code finishes Z.
                    if (resultCode == RESULT_OK) {
                        (Y as com.facebook.login.q_2).T().i(RequestCodeKind.Login.requestCode(), resultCode, data)
                    } else {
                        (Z as androidx.fragment.app.a0_2).finish()
                    }
                }
                return Unit
            }
            else -> {
                // invoke's cases 1, 4 and default share this call, and b picks its branch from X
                // again.
                b(p1 as Throwable?)
                return Unit
            }
        }
    }
}
