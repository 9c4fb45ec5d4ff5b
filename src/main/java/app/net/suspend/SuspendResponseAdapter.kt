/*
 * Suspends the caller until the delegate's enqueued call reports back through ResponseCallback.
 * The cancellable coroutine is started directly on the continuation taken from the last argument.
 * Cancelling the caller cancels the call through CancelHandler, and an exception thrown at startup
 * is routed to suspendAndRethrow.
 */
package app.net.suspend

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call

class SuspendResponseAdapter(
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
        // startCoroutineUninterceptedOrReturn yields either the result at once or
        // COROUTINE_SUSPENDED, which tells the caller to wait for resumption.
        return try {
            suspend {
                suspendCancellableCoroutine<Any?> { cont ->
                    cont.invokeOnCancellation(CancelHandler(call))
                    call.enqueue(ResponseCallback(cont, 2))
                }
            }.startCoroutineUninterceptedOrReturn(continuation)
        } catch (e: Exception) {
            suspend { suspendAndRethrow(e) }.startCoroutineUninterceptedOrReturn(continuation)
        }
    }
}
