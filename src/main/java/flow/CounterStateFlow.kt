/*
 * Keeps an Int counter as a StateFlow whose value is the single replayed item.
 */
package flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

internal class CounterStateFlow(initialValue: Int) : SharedFlowImpl<Int>(
    1,
    1,
    BufferOverflow.DROP_OLDEST
), StateFlow<Int> {

    override fun getValue(): Int = synchronized(this) { lastReplayedLocked as Int }

    init {
        // Initialize state with the initial value
        tryEmit(initialValue)
    }

    /**
     * The lock makes the read and the emit one step against other addDelta calls; sums past the
     * Int range wrap.
     */
    fun addDelta(delta: Int) = synchronized(this) {
        tryEmit((lastReplayedLocked as Int) + delta)
    }
}
