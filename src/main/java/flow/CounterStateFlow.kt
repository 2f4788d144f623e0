package flow

import we.a_2
import xe.d0_2
import xe.m0_2

internal class CounterStateFlow(initialValue: Int) : d0_2<Int>(
    1,
    Int.MAX_VALUE,
    a_2.DROP_OLDEST
), m0_2<Int> {

    override fun getValue(): Int = synchronized(this) { K() as Int }

    init {
        // Initialize state with the initial value
        a(initialValue)
    }

    /**
     * One lock covers both read and write, so concurrent deltas cannot interleave; the sum wraps
     * on Int overflow.
     */
    fun addDelta(delta: Int) = synchronized(this) {
        a((K() as Int) + delta)
    }
}
