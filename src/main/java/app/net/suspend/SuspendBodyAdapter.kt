/*
 * Adapts a request into a suspending result. The delegate's cancellable call is enqueued inside a
 * cancellable coroutine, which is started on the caller's continuation, and ResponseCallback
 * resumes it. Cancelling the caller's coroutine cancels the call through CancelHandler. An
 * exception thrown while starting goes to suspendAndRethrow on the same continuation.
 */
package app.net.suspend

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call

class SuspendBodyAdapter(
    config: ServiceMethodConfig,
    callFactory: Call.Factory,
    converter: ConverterFactory,
    val delegate: CallAdapterFactory
) : CallAdapter(config, callFactory, converter) {

    override fun adapt(request: Request, args: Array<Any>): Any? {
        val call = delegate.adapt(request) as CancellableCall
        // The caller's continuation is passed as the last argument.
        @Suppress("UNCHECKED_CAST")
        val continuation = args[args.size - 1] as Continuation<Any?>
        return try {
            suspend {
                suspendCancellableCoroutine<Any?> { cont ->
                    cont.invokeOnCancellation(CancelHandler(call))
                    // Passes 0 to ResponseCallback; SuspendResponseAdapter is identical except
                    // that it passes 2.
                    call.enqueue(ResponseCallback(cont, 0))
                }
            }.startCoroutineUninterceptedOrReturn(continuation)
        } catch (e: Exception) {
            suspend { suspendAndRethrow(e) }.startCoroutineUninterceptedOrReturn(continuation)
        }
    }
}
