/*
 * Walks a chain lazily: source.initializer gives the first value, source.nextFunction derives each
 * later one from the last, and the first null ends iteration; hasNext and next share one cached
 * value.
 */
package app.sequence

import java.util.NoSuchElementException

@Suppress("UNCHECKED_CAST")
internal class GeneratorIterator<T : Any>(private val source: DownloadCompleteReceiver<T>) : Iterator<T> {
    /**
     * -2 not started, -1 value consumed, 0 finished, 1 value ready.
     */
    private var state = -2
    private var nextValue: Any? = null

    private fun computeNext() {
        val result = if (state == -2) source.initializer() else source.nextFunction(nextValue!!)
        nextValue = result
        state = if (result != null) 1 else 0
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): T {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = nextValue as T
        state = -1
        return result
    }
}
