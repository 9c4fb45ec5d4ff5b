package androidx.lifecycle

class b1_2(@JvmField val a: Int, @JvmField val b: (Any?) -> Any?) : Observer<Any?> {

  override fun onChanged(o: Any?) {
    // Both branches act the same, so a never changes dispatch.
    when (a) {
    0 -> b.invoke(o)
    else -> b.invoke(o)
    }
  }

  override fun equals(other: Any?): Boolean {
    when (a) {
    0 -> {
        if (other !is b1_2) return false
        // Equality ignores a; two wrappers of one function are equal.
        return this.b == (other as b1_2).b
    }
    else -> {
        if (other !is b1_2) return false
        return this.b == (other as b1_2).b
    }
    }
  }

  override fun hashCode(): Int {
    when (a) {
    0 -> return b.hashCode()
    else -> return b.hashCode()
    }
  }
}
