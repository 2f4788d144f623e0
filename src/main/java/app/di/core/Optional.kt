/*
 * A minimal option type where Some holds a value and None marks absence.
 */
package app.di.core

sealed class Optional<out T> {
    class Some<out T>(val element: T) : Optional<T>()
    object None: Optional<Nothing>()

    fun getOrNull() = (this as? Some)?.element

    fun valueOrNull() = getOrNull()

    companion object {
        // Only null yields None, and every other value yields Some.
        fun <B> of(value: B?): Optional<B> {
            return when (value) {
                null -> None
                else -> Some(value)
            }
        }
    }
}
