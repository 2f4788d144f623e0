package buffer

/** A [MessageBuffer] of at most [capacity] elements: adding to a full buffer drops the oldest. */
class CircularBuffer<T>(private val capacity: Int) : MessageBuffer<T> {
    private val elements = ArrayDeque<T>()

    override fun addLast(element: T) {
        if (capacity <= 0) return
        if (elements.size == capacity) elements.removeFirst()
        elements.addLast(element)
    }

    override fun addAll(elements: Iterable<T>) = elements.forEach(::addLast)

    override fun clear() = elements.clear()

    override fun sorted(comparator: Comparator<in T>): MessageBuffer<T> =
        CircularBuffer<T>(capacity).also { it.addAll(elements.sortedWith(comparator)) }

    override fun iterator(): MutableIterator<T> = elements.iterator()
}
