package buffer

/** Messages kept until they can be sent, in order; the iterator can remove what it has passed. */
interface MessageBuffer<T> : MutableIterable<T> {
    fun addLast(element: T)
    fun addAll(elements: Iterable<T>)
    fun clear()

    /** A buffer of the same kind holding these elements in [comparator] order. */
    fun sorted(comparator: Comparator<in T>): MessageBuffer<T>
}
