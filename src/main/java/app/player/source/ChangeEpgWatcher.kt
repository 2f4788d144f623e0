package app.player.source

import app.di.core.DelegatingBooleanFlow
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.now
import app.player.api.PlayerTransaction
import app.player.controls.EpgListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Follows the programme on air while a channel plays live: when the current programme ends, the
 * channel's EPG is fetched through [PlayerTransaction] and the programme now on air goes to the
 * [callback]. Fetching waits while the app is in the background.
 */
class ChangeEpgWatcher(
    private val callback: EpgListener,
    private val playerTransaction: PlayerTransaction,
    private val scope: CoroutineScope,
    private val isProcessResumed: DelegatingBooleanFlow,
) {
    private var job: Job? = null

    /** Starts watching [channelId], whose programme on air is [current] (null: unknown, fetched at once). */
    fun watch(channelId: String, current: ShortEpg?) {
        job?.cancel()
        job = scope.launch {
            var epg = current
            while (isActive) {
                val waitMillis = (epg?.endTime ?: now) - now
                if (waitMillis > 0) delay(waitMillis)
                isProcessResumed.first { it }
                val onAir = playerTransaction.fetchEpgs(channelId).data
                    ?.firstOrNull { now >= it.startTime && now < it.endTime }
                if (onAir != null && onAir.id != epg?.id) {
                    epg = onAir
                    callback.onEpgChanged(onAir)
                } else {
                    // Nothing new on air yet (or the EPG could not be read): ask again shortly.
                    delay(RETRY_MILLIS)
                }
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    companion object {
        private val RETRY_MILLIS = TimeUnit.SECONDS.toMillis(30)
    }
}
