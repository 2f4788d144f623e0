package util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A [Lazy] bound to [owner]'s lifecycle: the value is made on first use and dropped when the owner
 * is destroyed, so a later use makes a new one.
 */
class LifecycleLazy<T>(private val owner: LifecycleOwner, private val initializer: () -> T) : Lazy<T>, DefaultLifecycleObserver {

    private var cached: Any? = Unset

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            if (cached === Unset) {
                cached = initializer()
                owner.lifecycle.addObserver(this)
            }
            return cached as T
        }

    override fun isInitialized(): Boolean = cached !== Unset

    override fun onDestroy(owner: LifecycleOwner) {
        cached = Unset
        owner.lifecycle.removeObserver(this)
    }

    private object Unset
}
