package scope

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starting coroutines from Java. */
object ScopeUtil {
    @JvmStatic
    fun createScope(context: CoroutineContext) = CoroutineScope(context)

    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, task: suspend (CoroutineScope) -> Unit, flags: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { task(this) }
}
