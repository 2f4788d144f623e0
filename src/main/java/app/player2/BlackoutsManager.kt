package app.player2

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.now
import app.player.api.PlayerTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Blackouts are programmes a channel may not show here; the server applies them when the stream
 * is asked for. While a channel plays live, this re-reads the channel at the end of each
 * programme and calls [onProgrammeChanged] with it, so the player asks for the stream again and
 * the server's answer for the new programme (the stream, or the blackout error) takes effect.
 */
class BlackoutsManager(
    private val playerTransaction: PlayerTransaction,
    private val scope: CoroutineScope,
) {
    private var job: Job? = null

    fun watch(channel: ShortChannel, onProgrammeChanged: (ShortChannel) -> Unit) {
        job?.cancel()
        job = scope.launch {
            var current = channel
            while (isActive) {
                val end = (current.now as? ShortEpg)?.endTime?.takeIf { it > now } ?: (now + RETRY_MILLIS)
                delay(end - now)
                val updated = playerTransaction.getChannelById(current.id).data as? ShortChannel ?: continue
                if (updated.now?.id != current.now?.id) onProgrammeChanged(updated)
                current = updated
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    companion object {
        private val RETRY_MILLIS = TimeUnit.MINUTES.toMillis(1)
    }
}
