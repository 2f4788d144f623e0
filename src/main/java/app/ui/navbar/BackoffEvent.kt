package app.ui.navbar

import android.os.SystemClock
import app.norvator.tv.norvator.model.common.BackoffOSDData
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the backoff the server asked for (shown as an OSD while it lasts) and whether a logout is
 * running. One instance is shared through DI by the session handler, the auth interceptor and the
 * login screens.
 */
class BackoffEvent {

    private val backoff = MutableStateFlow<BackoffOSDData?>(null)
    private val logoutInProgress = MutableStateFlow(false)

    /** Elapsed-realtime at which the published backoff ends; 0 when none or open-ended. */
    @Volatile
    private var endsAt = 0L

    /** The backoff on screen, null when there is none. */
    val events: StateFlow<BackoffOSDData?> = backoff

    fun activeBackoff(): BackoffOSDData? = backoff.value

    /**
     * Publishes a backoff, or clears it with null. A negative length (e.g. -1) has no end: it
     * stays until cleared and reports no remaining time.
     */
    fun emitBackoff(data: BackoffOSDData?) {
        endsAt = data?.let { (_, seconds) ->
            if (seconds > 0) SystemClock.elapsedRealtime() + TimeUnit.SECONDS.toMillis(seconds) else 0L
        } ?: 0L
        backoff.value = data
    }

    /** Whole seconds left of the active backoff (rounded up), null when there is none. */
    fun remainingSeconds(): Int? {
        if (backoff.value == null || endsAt == 0L) return null
        val left = endsAt - SystemClock.elapsedRealtime()
        return if (left <= 0) 0 else ((left + 999) / 1000).toInt()
    }

    fun logoutInProgress(): MutableStateFlow<Boolean> = logoutInProgress
}

fun BackoffEvent.currentBackoff(): BackoffOSDData? = activeBackoff()

fun BackoffEvent.publishBackoff(data: BackoffOSDData?) = emitBackoff(data)
