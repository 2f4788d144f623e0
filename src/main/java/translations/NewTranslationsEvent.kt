package translations

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Emits once each time a new set of translations has been stored, so screens can translate their
 * texts again. Nothing is replayed: a collector sees only the sets stored after it started.
 */
class NewTranslationsEvent(
    private val flow: MutableSharedFlow<Unit> = MutableSharedFlow(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
) : SharedFlow<Unit> by flow {

    fun notifyNewTranslations() {
        flow.tryEmit(Unit)
    }
}
