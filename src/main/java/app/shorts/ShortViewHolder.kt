/*
 * Plays one short video inside a list item by attaching the short's player to a PlayerView,
 * showing its title and description, and turning play/pause on taps with a play/pause icon that
 * fades out on its own. The adapter calls bind first and then onAttached, which starts a
 * one-second ticker that copies the player's duration and position into the seek bar. onDetached
 * pauses playback and stops that ticker. The ticker and the fade job are coroutine Jobs kept in
 * fields, so each can be cancelled before a new one replaces it.
 */
package app.shorts

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.bindScopeToView
import app.helpers.delayedFlow
import app.helpers.tickerFlow
import app.ui.extensions.bindText
import app.ui.extensions.fadeIn
import app.ui.extensions.fadeOut
import app.ui.extensions.inflate
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import shorts.R
import shorts.player.ShortsData
import tv.norvator.norvator_components.FontImageView
import java.util.concurrent.TimeUnit

class ShortViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_shorts)), Player.Listener {

    private var currentShort: ShortsData? = null

    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val progressView: AppCompatSeekBar = itemView.findViewById(R.id.progress)
    private val playerView: PlayerView = itemView.findViewById(R.id.player)
    private val playPauseButton: ConstraintLayout = itemView.findViewById(R.id.playPauseButton)
    private val playPauseIcon: FontImageView = itemView.findViewById(R.id.playPauseIcon)

    private var playPauseJob: Job? = null

    init {
        // RecyclerView never recycles this holder, so a holder is never rebound to a different
        // short while its player and timers are active.
        setIsRecyclable(false)
    }

    private fun bindShort(short: ShortsData, position: Int) {
        progressView.visibility = View.VISIBLE
        playerView.useController = false
        playerView.visibility = View.VISIBLE

        short.player?.let {
            playerView.player = it
            // Every bind restarts the video from the beginning, and playWhenReady from the data
            // decides whether it starts on its own.
            it.seekTo(0)

            it.playWhenReady = short.playWhenReady
        }
        Log.e("shorts", "playWhenReady  = ${short.playWhenReady} view = $position(${this.hashCode()}) init player (${this.hashCode()}), asset = ${short.asset.title}")

        title.bindText(short.asset.title)
        description.bindText(short.asset.description)
        // Returning false leaves the touch unconsumed, so the seek bar still handles it in its
        // usual way.
        progressView.setOnTouchListener { v, event -> onProgressTouch(v, event) }
        playPauseButton.setOnClickListener { onPlayPauseClick(it) }
        itemView.setOnClickListener { onItemClick(it) }
    }

    private fun onProgressTouch(v: View, event: MotionEvent): Boolean {

        return false
    }

    private fun onPlayPauseClick(v: View) {
        togglePlayPause()
    }

    private fun onItemClick(v: View) {
        togglePlayPause()
    }

    private fun togglePlayPause() {
        playerView.player?.let { player ->
            val shouldPause = player.isPlaying
            applyPlayState(shouldPause)
            playPauseIcon.setIcon(if (shouldPause) "e94c" else "e94d")
            playPauseButton.fadeIn()

            // Cancelling the earlier fade job means a second tap restarts the three-second wait,
            // so an older job cannot hide the button early.
            playPauseJob?.cancel()
            playPauseJob = itemView.bindScopeToView().launch {
                delayedFlow(FADE_IN_OUT_TIME, TimeUnit.SECONDS).collect {
                    playPauseButton.fadeOut()
                }
            }
        }
    }

    private fun startProgressTimer(initialDuration: Long) {
        // This starts at 0 when the duration is still unknown; the ticker below corrects it once
        // the player reports a duration.
        progressView.max = initialDuration.toInt()
        timerSubscription = itemView.bindScopeToView().launch {
            tickerFlow(1, TimeUnit.SECONDS).collect {
                // Example: on a tick where the duration is 15000 and the position is 4200, the bar
                // gets max 15000 and progress 4200; while the duration is unset, progress stays 0.
                val duration = currentShort?.player?.duration ?: C.TIME_UNSET
                if (duration != C.TIME_UNSET) progressView.max = duration.toInt()
                progressView.progress = (
                        if (currentShort?.player?.duration == C.TIME_UNSET) 0L else currentShort?.player?.currentPosition ?: 0L
                        ).toInt()
            }
        }
    }

    /**
     * Started in onAttached and cancelled in onDetached.
     */
    private var timerSubscription: Job? = null

    private fun applyPlayState(shouldPause: Boolean) {
        if (shouldPause) playerView.player?.pause() else playerView.player?.play()
    }

    /**
     * The copy is stored even when it is null or has no player, but the views are bound only when
     * both mediaUrl and player are present.
     */
    fun bind(short: ShortsData?, position: Int) {
        currentShort = short?.copy()
        short?.mediaUrl?.let { mediaUrl ->
            short.player?.let { player ->
                bindShort(short, position)
            }
        }
    }

    fun onDetached() {
        // This pauses whatever player the view holds before the early return, so playback stops
        // even when the stored short has no player.
        playerView.player?.pause()
        currentShort?.player ?: return
        Log.e("shorts", "viewHolder dettached (${title.text} - ${hashCode()})")
        timerSubscription?.cancel()
    }

    fun onAttached() {
        Log.e("shorts", "viewHolder attached (${title.text} - ${hashCode()})")
        Log.e("shorts", "attached (_short?.player == null -> ${currentShort?.player == null}})")
        currentShort?.player ?: return

        // An unset duration becomes 0 rather than the large negative sentinel value.
        val initialDuration = if (currentShort?.player?.duration == C.TIME_UNSET) 0L else currentShort?.player?.duration ?: 0L
        startProgressTimer(initialDuration)
    }

    companion object {
        private const val FADE_IN_OUT_TIME = 3L
    }
}
