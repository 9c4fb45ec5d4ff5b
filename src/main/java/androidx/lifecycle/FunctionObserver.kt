/*
 * Wraps a function as a LiveData Observer, so each changed value goes straight to the function.
 * Equality and hash come only from the wrapped function. A second wrapper around the same function
 * therefore matches an observer registered earlier, as when it is removed.
 */
package androidx.lifecycle

class FunctionObserver(@JvmField val kind: Int, @JvmField val function: (Any?) -> Any?) : Observer<Any?> {

  override fun onChanged(o: Any?) {
    // Both branches act the same, so kind never changes dispatch.
    when (kind) {
    0 -> function.invoke(o)
    else -> function.invoke(o)
    }
  }

  override fun equals(other: Any?): Boolean {
    when (kind) {
    0 -> {
        if (other !is FunctionObserver) return false
        // Equality ignores kind; two wrappers of one function are equal.
        return this.function == other.function
    }
    else -> {
        if (other !is FunctionObserver) return false
        return this.function == other.function
    }
    }
  }

  /**
   * Kept in step with equals, so two wrappers equal by function also share a hash.
   */
  override fun hashCode(): Int {
    when (kind) {
    0 -> return function.hashCode()
    else -> return function.hashCode()
    }
  }
}
