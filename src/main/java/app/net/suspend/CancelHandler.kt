/*
 * Cancels the wrapped call whenever invoked, whatever the cause.
 */
package app.net.suspend

class CancelHandler(private val call: CancellableCall) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
