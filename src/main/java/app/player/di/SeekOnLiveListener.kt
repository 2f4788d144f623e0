/*
 * Watches timeline changes and may seek back from a negative live offset, doing so at most once
 * until the live offset becomes unset again.
 */
package app.player.di

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.StateFlow

class SeekOnLiveListener(
    private val player: ExoPlayer,
    private val mediaUrl: StateFlow<AssetMediaUrl?>
) : Player.Listener {

    private var seekMade = false

    private fun AssetMediaUrl?.shouldApplySeekWorkaround(): Boolean {
        // for now it's a dead code
        return false
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // An unset live offset, meaning the content is not playing live, re-arms the seek. After a
        // seek, seekMade blocks further seeks until that reset happens.
        if (player.currentLiveOffset == C.TIME_UNSET) {
            seekMade = false
        } else if (!seekMade && player.currentLiveOffset < 0 && mediaUrl.value.shouldApplySeekWorkaround()) {
            seekMade = true
            // OFFSET is 30000 ms, so a duration of 600000 ms seeks to 570000 ms.
            player.seekTo(player.duration - OFFSET)
        }
    }

    companion object {
        private val OFFSET = TimeUnit.SECONDS.toMillis(30)
    }

}
