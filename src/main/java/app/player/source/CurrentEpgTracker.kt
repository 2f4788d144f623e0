/*
 * Follows which programme guide entry matches the playback position of a timeshifted stream.
 * setInitialEpg seeds the tracked entry, and onPlaybackProgress turns each duration/position pair
 * into a wall-clock time. When that time leaves the entry's window, a coroutine fetches the
 * channel's entries through playerTransaction, and a different matching entry is reported to
 * callback and then adopted. clearEpg stops these checks until another entry is set.
 */
package app.player.source

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.now
import app.player.controls.EpgListener
import app.player.api.PlayerTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Tracks the current EPG and detects when the position is no longer within
 * the current EPG's time window, fetching new EPGs via [PlayerTransaction].
 */
class CurrentEpgTracker(
    private val callback: EpgListener,
    private val playerTransaction: PlayerTransaction,
    private val scope: CoroutineScope,
) {
    private var currentEpg: ShortEpg? = null
    private var initialStartTime = 0L

    private fun isPositionInEpg(epg: ShortEpg, positionDate: Long): Boolean {
        // The window is widened by one minute on each side, with the start inclusive and the end
        // exclusive: for an entry ending at 11:00, a time of 11:00:30 still matches but 11:01:00
        // does not.
        return positionDate < epg.endTime + HYSTERESIS && epg.startTime - HYSTERESIS <= positionDate
    }

    private suspend fun findEpgForPosition(positionDate: Long): ShortEpg? {
        val epg = currentEpg ?: return null
        val channelId = epg.channelId ?: return null
        val result = playerTransaction.fetchEpgs(channelId)
        val epgs = result.data
        return epgs?.firstOrNull { isPositionInEpg(it, positionDate) }
    }

    fun clearEpg() {
        if (currentEpg != null) {
            currentEpg = null
        }
    }

    fun setInitialEpg(initialEpg: ShortAsset) {
        currentEpg = initialEpg as? ShortEpg
        initialStartTime = (initialEpg as? ShortEpg)?.startTime ?: 0L
    }

    fun onPlaybackProgress(duration: Long, position: Long) {
        val epg = currentEpg ?: return
        // The distance behind the live edge is subtracted from now: duration 3600000 and position
        // 3000000 give now minus 600000 ms.
        val positionDate = now - (duration - position)
        if (!isPositionInEpg(epg, positionDate)) {
            scope.launch {
                val epg = findEpgForPosition(positionDate)
                if (epg != null && epg.id != currentEpg?.id) {
                    callback.onEpgChanged(epg, true)
                    currentEpg = epg
                }
            }
        }
    }

    companion object {
        private val HYSTERESIS = TimeUnit.SECONDS.toMillis(60L)
    }
}
