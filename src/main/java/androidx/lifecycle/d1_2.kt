/*
 * Lazily builds a view model of class X on the first read of value and caches it in b0. The
 * suppliers Y, Z and a0 run only while b0 is null, and their results feed a TypedHolder that
 * resolves the instance from X's Java class.
 */
package androidx.lifecycle

import extras.ViewModelExtras
import app.holder.TypedHolder
import kotlin.jvm.java
import kotlin.reflect.KClass

class d1_2<VM : c1_2>(
    @JvmField val X: KClass<VM>,
    @JvmField val Y: () -> i1_2,
    @JvmField val Z: () -> g1_2,
    @JvmField val a0: () -> ViewModelExtras
) : Lazy<VM> {
    @JvmField
    var b0: VM? = null

    override val value: VM
        get() {
            val viewModel = b0
            return if (viewModel == null) {
                val factory = Z()
                val store = Y()
                val viewModelProvider = TypedHolder(
                    store,
                    factory,
                    a0()
                )
                val viewModelJavaClass = X.java
                viewModelProvider.getViewModel(viewModelJavaClass).also {
                    b0 = it
                }
            } else {
                viewModel
            }
        }

    override fun isInitialized(): Boolean = b0 != null
}
