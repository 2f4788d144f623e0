/*
 * Connects an ExoPlayer to the analytics player-adapter base class by turning Media3 callbacks
 * into the base class's notify calls. PlayerListener receives playback-state, play/pause, error,
 * volume and metadata callbacks. State changes pass through onPlayerStateChangedEvent and
 * onPlayerReadyState. The first READY after IDLE registers this adapter with the shared
 * Media3StateManager, which then pushes positions and detected seeks back through the IListener
 * methods. MediaSourceEventListener callbacks record the first requested and redirected URLs,
 * update the bitrate and report load errors. Session flags are reset by initSessionPlayerObjects,
 * and polling is stopped by releaseSessionPlayerObjects or detachPlayer.
 */
package tv.zenmetor.smartlib.player

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue

import java.io.IOException

import tv.zenmetor.smartlib.SmartLib
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

import events.EventListener

class Media3Adapter : PlayerAdapterHandler(), MediaSourceEventListener, Media3StateManager.IListener {

    companion object {
        private const val TAG = "BpkMedia3Adapter"
    }

    /**
     * Receives every metadata event from the player unchanged, so timed metadata in the stream
     * reaches it.
     */
    private val eventListener: EventListener = EventListener(this)

    private val name: String = "Media3"
    private var player: ExoPlayer? = null
    private var playerListener: PlayerListener? = null

    /**
     * Set by the first pre-start BUFFERING, so notifyLoading fires at most once per session.
     */
    private var loading: Boolean = false
    /**
     * Becomes true on the first READY after IDLE. After that, BUFFERING is reported as a stall
     * instead of as loading.
     */
    private var started: Boolean = false
    /**
     * The two URL flags limit custom-parameter reporting to the first load start and the first
     * load completion of a session.
     */
    private var requestedURLReceived: Boolean = false
    private var redirectedURLReceived: Boolean = false
    private var bitrate: Int = 0
    private var position: Double = 0.0
    private var duration: Double = 0.0
    private var volume: Double = 0.0
    private var previousPlayWhenReady: Boolean = false
    private var previousPlaybackState: Int = Player.STATE_IDLE
    private val period: Timeline.Period = Timeline.Period()

    inner class PlayerListener : Player.Listener {
        override fun onMetadata(metadata: Metadata) {
            eventListener.onMetadata(metadata)
        }

        // Play and pause arrive here with no state change, so the current playback state is
        // re-dispatched to produce a resume or pause notification.
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            player?.let {
                this@Media3Adapter.onPlayerStateChangedEvent(it.playbackState)
            }
        }

        override fun onPlaybackStateChanged(state: Int) {
            this@Media3Adapter.onPlayerStateChangedEvent(state)
        }

        override fun onPlayerError(error: PlaybackException) {
            LoggerManager.getInstance().printErrorLogs(TAG, "On player error : $error")

            // Player errors use status 3002, and the code is Media3's numeric PlaybackException
            // error code as text.
            statusCode = 3002
            playerErrorCode = error.errorCode.toString()

            notifyPlayerError(3002, playerErrorCode)
        }

        override fun onVolumeChanged(volume: Float) {
            // The player reports volume as a float, usually 0.0 to 1.0, and it is stored as a
            // double for the base class.
            this@Media3Adapter.volume = volume.toDouble()
            notifyVolumeChanged(this@Media3Adapter.volume)
        }
    }

    /**
     * Returns kbps from the track format's bits per second, so 2,500,000 becomes 2500. A group
     * seen later overwrites one seen earlier, and the result stays 0 when no bitrate is known.
     */
    private fun getPlayerBitrate(): Int {
        var bitrate = 0
        player?.currentTracks?.groups?.let {
            for (group in it) {
                val trackType = group.type
                if (group.isSelected && trackType == C.TRACK_TYPE_VIDEO) {
                    for (trackIndex in 0 until group.length) {
                        val isTrackSelected = group.isTrackSelected(trackIndex)
                        val trackFormat = group.getTrackFormat(trackIndex)
                        if (isTrackSelected) {
                            val trackBitrate = trackFormat.bitrate
                            if (trackBitrate != Format.NO_VALUE) {
                                bitrate = trackBitrate / 1000
                            }
                        }
                    }
                } else {
                    // Groups that are not selected video groups count only when they carry this
                    // exact id, and then only their first track is read.
                    if (group.mediaTrackGroup.id == "BpkTestTrackSelection") {
                        val trackFormat = group.getTrackFormat(0)
                        val trackBitrate = trackFormat.bitrate
                        if (trackBitrate != Format.NO_VALUE) {
                            bitrate = trackBitrate / 1000
                        }
                    }
                }
            }
        }
        return bitrate
    }

    /**
     * Returns 0 for live items. Otherwise it returns the player's duration in milliseconds, which
     * Media3 gives as C.TIME_UNSET while the duration is unknown.
     */
    private fun getPlayerDuration(): Long {
        val duration: Long = 0

        player?.let {
            return if (it.isCurrentMediaItemLive) {
                duration
            } else {
                it.duration
            }
        }
        return duration
    }

    /**
     * Handles two cases. The first READY after IDLE in a session is the start, and any later READY
     * or BUFFERING is a stall transition followed by a resume or pause.
     */
    private fun onPlayerReadyState() {
        player?.let { player ->
            if (!started && previousPlaybackState == Player.STATE_IDLE) {
                // Position polling starts only here, so getPosition stays at the value from
                // initSessionPlayerObjects until playback first becomes ready.
                Media3StateManager.getInstance().attachPlayer(player, this)

                duration = getPlayerDuration().toDouble()
                bitrate = getPlayerBitrate()

                notifyFirstImage()

                previousPlaybackState = Player.STATE_READY
                previousPlayWhenReady = true
                started = true
            } else {
                val playWhenReady = player.playWhenReady
                val playbackState = player.playbackState

                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        notifyStallStart()
                        // Both stall edges resync the state manager so that the wall-clock time
                        // spent stalled is not reported as a seek.
                        Media3StateManager.getInstance().resyncAfterStall()
                    }
                    Player.STATE_READY -> {
                        // Reaching READY again clears any earlier error status.
                        statusCode = 200
                        playerErrorCode = ""
                        Media3StateManager.getInstance().resyncAfterStall()
                        notifyStallEnd(playWhenReady)
                    }
                }

                if (playWhenReady) {
                    notifyResume()
                } else {
                    notifyPause()
                }

                previousPlaybackState = playbackState
                previousPlayWhenReady = playWhenReady
            }
        }
    }

    fun setPosition(position: Double) {
        this.position = position
    }

    fun setDuration(duration: Double) {
        this.duration = duration
    }

    fun setBitrate(bitrate: Int) {
        this.bitrate = bitrate
    }

    fun setVolume(volume: Double) {
        this.volume = volume
    }

    /**
     * Resets all per-session state. started and loading must be false here, or the next READY
     * would not be treated as a start.
     */
    override fun initSessionPlayerObjects() {
        loading = false
        started = false
        requestedURLReceived = false
        redirectedURLReceived = false
        setBitrate(-1)
        setPosition(0.0)
        setDuration(0.0)
        previousPlayWhenReady = false
        previousPlaybackState = Player.STATE_IDLE
    }

    override fun getName(): String = name

    override fun getVersion(): String {
        // Reads the VERSION constant of the Media3 library through reflection. If the field cannot
        // be read, the hardcoded fallback string is returned.
        return try {
            MediaLibraryInfo::class.java.getField("VERSION").get(MediaLibraryInfo::class.java) as String
        } catch (e: Exception) {
            e.printStackTrace()
            "1.1.0"
        }
    }

    override fun getPosition(): Double = position

    override fun getDuration(): Double = duration

    override fun getBitrate(): Int = bitrate

    override fun getVolume(): Double = volume

    /**
     * Builds the capabilities object in the shared QuickJS context, with adTracking always set to
     * true.
     */
    override fun getCapabilities(): JSValue {
        val jsContext = CoreEngine.getInstance().jsContext
        return jsContext.createJSObject().also {
            val value = jsContext.createJSBoolean(true)
            it.setProperty("adTracking", value)
        }
    }

    override fun checkPlayer(player: Any, listener: Any?): Boolean {
        return player is ExoPlayer
    }

    override fun attachPlayerOnSameThread(player: Any, listener: Any?) {
        super.attachPlayerOnSameThread(player, listener)
        // The cast throws if the player is not an ExoPlayer. attachPlayer screens that case out
        // with checkPlayer before calling the base implementation.
        this.player = player as ExoPlayer

        playerListener = PlayerListener()
        this.player?.let {
            it.addListener(playerListener!!)
            // Seeds the volume from the player because onVolumeChanged fires only on later
            // changes.
            volume = it.volume.toDouble()
        }
    }

    override fun detachPlayerOnSameThread() {
        player?.let { player ->
            playerListener?.let {
                // The listener is removed before the references are cleared, so no callback
                // reaches an adapter that is being torn down.
                player.removeListener(it)
            }
        }
        playerListener = null
        player = null
        super.detachPlayerOnSameThread()
    }

    override fun releaseSessionPlayerObjects() {
        Media3StateManager.getInstance().release()
    }

    /**
     * Returns false without calling the base class when the object is not an ExoPlayer, so other
     * adapters can handle it.
     */
    override fun attachPlayer(adapter: JSObject, player: Any, listener: Any?): Boolean {
        return if (checkPlayer(player, listener)) {
            super.attachPlayer(adapter, player, listener)
            true
        } else {
            false
        }
    }

    override fun detachPlayer() {
        // Stops position polling before the base class detaches.
        Media3StateManager.getInstance().release()
        super.detachPlayer()
    }

    /**
     * Called for real state changes and also for play/pause changes. Before the start, BUFFERING
     * only triggers loading. After the start, it goes to onPlayerReadyState and becomes a stall.
     */
    fun onPlayerStateChangedEvent(state: Int) {
        LoggerManager.getInstance().printDebugLogs(TAG, "Media3 state : $state")

        when (state) {
            Player.STATE_READY -> {
                LoggerManager.getInstance().printDebugLogs(TAG,"Media3 is ready")
                onPlayerReadyState()
            }
            Player.STATE_BUFFERING -> {
                LoggerManager.getInstance().printDebugLogs(TAG,"Media3 is buffering")
                if (started) {
                    onPlayerReadyState()
                }
                if (!loading) {
                    loading = true
                    LoggerManager.getInstance().printDebugLogs(TAG,"Media3 is loading ")
                    notifyLoading()
                }
            }
            Player.STATE_ENDED -> {
                LoggerManager.getInstance().printDebugLogs(TAG,"Media3 reached end of content")
            }
            Player.STATE_IDLE -> {
                LoggerManager.getInstance().printDebugLogs(TAG,"Media3 is idling")
                // IDLE, whether from stop, error or release, is reported as a close.
                notifyClose()
            }
            else -> {
                LoggerManager.getInstance().printErrorLogs(TAG,"ERROR : unknown playback state : $state")
            }
        }
    }

    /*
     * Media3StateManager.IListener
     */

    override fun onUpdatePlayerPosition(player: ExoPlayer, currentPosition: Long) {
        // The position arrives in milliseconds from the state manager's 200 ms poll or resync,
        // already made absolute for live items when possible.
        setPosition(currentPosition.toDouble())
    }

    override fun onSeek(player: ExoPlayer, expectedPosition: Long, currentPosition: Long) {
        notifySeek(expectedPosition, currentPosition)
    }

    /*
     * MediaSourceEventListener
     */

    override fun onLoadStarted(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        // Runs only when analytics is initialized. If it is not, the flag stays false and a later
        // load can still report.
        if (SmartLib.getInstance().isAnalyticsInitialized && !requestedURLReceived) {
            requestedURLReceived = true
            LoggerManager.getInstance().printDebugLogs(TAG,"Requested URL: " + loadEventInfo.uri.toString())
            setCustomParameter("report.requestedURL", loadEventInfo.uri.toString())
        }
    }

    override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        if (SmartLib.getInstance().isAnalyticsInitialized && !redirectedURLReceived) {
            redirectedURLReceived = true
            // For the first completed load, loadEventInfo.uri is the URI after any HTTP redirects,
            // so it can differ from the requested one.
            LoggerManager.getInstance().printDebugLogs(TAG,"Resolved redirected URL: " + loadEventInfo.uri.toString())
            setCustomParameter("report.redirectedURL", loadEventInfo.uri.toString())
        }
    }

    override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData) {
        // Re-reads the bitrate from the current tracks on each downstream format change. A layer
        // switch is sent only when a bitrate is known, which means non-zero.
        bitrate = getPlayerBitrate()
        if (bitrate != 0) {
            notifyLayerSwitch(bitrate)
        }
    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        if (wasCanceled) {
            statusCode = 3003
            // Report the exception class name without its "Error"/"Exception" suffix
            val errorName = error.javaClass.simpleName.replace(Regex("Error"), "").replace(Regex("Exception"), "")
            playerErrorCode = errorName
            notifyPlayerError(3003, errorName)
        } else {
            statusCode = 200
            playerErrorCode = ""
        }
    }
    override fun onLoadCanceled(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData,
    ) {
    }
    override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: MediaLoadData) {}

}
