/*
 * Keeps a pool of four ExoPlayer instances built from the application and hands them out by list
 * position modulo the pool size. Each player loops its item and logs state changes through
 * PlayerListener. Mute and pause act on every pooled player at once. Streaming sessions are
 * created only when the Application implements ShortsComponentProvider. After releasePlayers
 * empties the pool, the next getPlayerAt call builds it again.
 */
package app.di.android

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import shorts.player.PlayerItem
import shorts.player.ShortsComponentProvider
import shorts.player.StreamingSessionItem

class PlayerPool(
    private val application: Application
) {
    private var players: ArrayList<PlayerItem> = arrayListOf()
    /**
     * This is null when the Application does not implement ShortsComponentProvider, and then
     * createSessionItem returns null.
     */
    private val sessionProvider = application as? ShortsComponentProvider

    init {
        initPlayers()
    }

    fun getPlayerAt(position: Int): PlayerItem {
        // Positions wrap around the pool, so position 5 gives index 1 and shares a player with
        // position 1. The position must be non-negative, since a negative remainder would be an
        // invalid index.
        val index = position % PLAYERS_COUNT
        // Rebuilds the pool if releasePlayers has cleared it.
        if (players.isEmpty()) {
            initPlayers()
        }
        return players[index]
    }

    fun createSessionItem(item: PlayerItem, mediaUrl: AssetMediaUrl): StreamingSessionItem? {
        val session = sessionProvider?.createStreamingSession(item.player, mediaUrl)
        return if (session != null) {
            StreamingSessionItem(session, mediaUrl.asset.id)
        } else null
    }

    fun setMuted(muteOn: Boolean) {
        players.forEach { applyMute(it.player, muteOn) }
    }

    fun pauseAll() {
        players.forEach { it.player.pause() }
    }

    private fun applyMute(player: ExoPlayer, muteOn: Boolean) {
        // A volume of 0 silences the player and 1 is full volume. Playback state is left unchanged
        // either way.
        val value = if (muteOn) 0f else 1f
        player.volume = value
    }

    private fun initPlayers() {
        // Releases any existing players first, so rebuilding does not leave the old instances
        // running.
        releasePlayers()
        for (i in 0 until PLAYERS_COUNT) {
            val player = ExoPlayer.Builder(application).build().apply {
                // Each player repeats its current item endlessly.
                repeatMode = ExoPlayer.REPEAT_MODE_ONE
                addListener(createListener())
            }
            players.add(PlayerItem(i, player))
        }
    }

    fun releasePlayers() {
        players.forEach {
            it.player.release()
        }
        // Emptying the list lets getPlayerAt detect the released pool and rebuild it.
        players.clear()
    }

    fun createListener(): Player.Listener {
        return PlayerListener()
    }

    class PlayerListener : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            error.printStackTrace()
            super.onPlayerError(error)
        }

        @SuppressLint("SwitchIntDef")
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_IDLE -> Log.e("shorts", "Player.STATE_IDLE")
                Player.STATE_BUFFERING -> Log.e("shorts", "Player.STATE_BUFFERING")
                Player.STATE_READY -> Log.e("shorts", "Player.STATE_READY")
                Player.STATE_ENDED -> Log.e("shorts", "Player.STATE_ENDED")
            }
            super.onPlaybackStateChanged(state)
        }
    }

    companion object {
        private const val PLAYERS_COUNT = 4
    }
}
