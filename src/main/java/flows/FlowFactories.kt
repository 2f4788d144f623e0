package flows

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
/** Makes the state flows that the app's state holders (download progress, storage full …) wrap. */
object StateFlowFactory {
    fun <T> create(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)
}
/**
 * Makes the flows of one-off events: no replay, so a late collector does not get old events, and
 * a small buffer so that emitting never waits for slow collectors.
 */
object EventFlowFactory {
    fun <T> create(): MutableSharedFlow<T> =
        MutableSharedFlow(extraBufferCapacity = EVENT_BUFFER, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private const val EVENT_BUFFER = 16
/** A flow that can also be emitted into, e.g. the assets a pager loads, for others to follow. */
class EmittingFlow<T>(flow: MutableSharedFlow<T> = EventFlowFactory.create()) : MutableSharedFlow<T> by flow
/** A state holder starting at [initial]. */
/** An event stream: each event goes to the collectors present when it is sent, none is replayed. */
    fun <T> create(): MutableSharedFlow<T> = MutableSharedFlow(extraBufferCapacity = 8)
