package flows

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/** A state holder starting at [initial]. */
object StateFlowFactory {
    fun <T> create(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)
}

/** An event stream: each event goes to the collectors present when it is sent, none is replayed. */
object EventFlowFactory {
    fun <T> create(): MutableSharedFlow<T> = MutableSharedFlow(extraBufferCapacity = 8)
}
