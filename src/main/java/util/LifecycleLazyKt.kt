/*
 * Creates a lazy value tied to the receiving lifecycle owner through LifecycleLazy.
 */
package util

import androidx.lifecycle.LifecycleOwner
import kotlin.Lazy

inline fun <T> LifecycleOwner.lifecycleLazy(noinline initializer: () -> T): Lazy<T> = LifecycleLazy(this, initializer)
