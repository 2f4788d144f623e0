package app.di.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** Marks a session login under way; others wait for its end, at most a given time. */
class SessionLock {

    private val locked = MutableStateFlow(false)

    fun lock() {
        locked.value = true
    }

    fun unlock() {
        locked.value = false
    }

    fun isLocked(): Boolean = locked.value

    /** Returns once unlocked, or after [timeoutMillis]. */
    suspend fun await(timeoutMillis: Long) {
        withTimeoutOrNull(timeoutMillis) { locked.first { !it } }
    }
}
