/*
 * Holds one session's counters in mutable fields: onAssetChanged resets them and starts the
 * session, the player callbacks and the media3 analytics and bandwidth listeners add to them, and
 * onStop writes the summary once and ends the session. A start-up time is only measured when
 * onPrepared runs before the first onProgress. Each buffering stretch runs from its first
 * onBuffering to the next onProgress. trackError can be called at any time and reads the position
 * through the provider given to setProgressProvider.
 */
package player.ads

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.core.BouquetController
import app.di.module.AppPreferences
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import common.ApiVariants
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the statistics of one playback session (from [onAssetChanged] to [onStop]): start-up
 * time, buffering, seeks, pauses, bitrate switches, dropped frames and the measured bandwidth. The
 * session summary goes to the debug feed when it ends; player errors go to the message queue.
 */
@UnstableApi
class StatisticsController(
    private val messageQueue: MessageQueueClient,
    private val sharedPrefs: AppPreferences,
    private val scope: CoroutineScope,
    private val msqBouquetController: BouquetController,
    private val debugViewAdapter: ApiVariants
) : AnalyticsListener, BandwidthMeter.EventListener {

    /** Millis the media URL request took, set before the source is prepared. */
    var mediaRequestTime: Long = 0L

    private var asset: ShortAsset? = null
    private var mediaUrl: MediaUrl? = null
    /**
     * Answers 0 until setProgressProvider installs the player's position; onStop leaves it in
     * place.
     */
    private var progressProvider: () -> Long = { 0L }
    private var sessionStart = 0L
    private var preparedAt = 0L
    /**
     * -1 until the first ready report after onPrepared, then set once for the session.
     */
    private var startUpTime = -1L
    /**
     * -1 while not buffering, otherwise the wall-clock millis at which the open stretch began.
     */
    private var bufferingSince = -1L
    private var bufferingTime = 0L
    private var bufferingCount = 0
    private var seekCount = 0
    private var pauseCount = 0
    private var bitrateSwitches = 0
    private var droppedFrames = 0
    /**
     * Taken from the latest selected format, in bits per second, or -1 (Format.NO_VALUE) when
     * unknown.
     */
    private var bitrate = 0
    private var bandwidth = 0L

    fun isActive(): Boolean = asset != null

    /**
     * Bitrate, bandwidth and mediaRequestTime are left as they are, so a new session's summary
     * starts from the last values seen.
     */
    fun onAssetChanged(now: Long, asset: ShortAsset) {
        this.asset = asset
        sessionStart = now
        preparedAt = 0L
        startUpTime = -1L
        bufferingSince = -1L
        bufferingTime = 0L
        bufferingCount = 0
        seekCount = 0
        pauseCount = 0
        bitrateSwitches = 0
        droppedFrames = 0
    }

    fun setProgressProvider(mediaUrl: MediaUrl, progressProvider: () -> Long) {
        this.mediaUrl = mediaUrl
        this.progressProvider = progressProvider
    }

    fun onPrepared() {
        preparedAt = System.currentTimeMillis()
    }

    fun onBuffering(progress: Long) {
        // Only the first call of a stretch counts it and stamps its start; further calls are
        // ignored until onProgress closes it.
        if (bufferingSince < 0) {
            bufferingSince = System.currentTimeMillis()
            bufferingCount++
        }
    }

    /** The player is ready at [progress]; the first time, the start-up time is taken. */
    fun onProgress(progress: Long, paused: Boolean) {
        val nowMs = System.currentTimeMillis()
        // E.g. prepared at 10 000 and first ready at 11 500 gives 1 500 ms; without onPrepared,
        // preparedAt stays 0 and this stays -1.
        if (startUpTime < 0 && preparedAt > 0) startUpTime = nowMs - preparedAt
        if (bufferingSince >= 0) {
            // E.g. buffering since 20 000 and ready at 20 800 adds 800 ms.
            bufferingTime += nowMs - bufferingSince
            bufferingSince = -1L
        }
    }

    fun onSeek() {
        seekCount++
    }

    fun onPause(progress: Long) {
        pauseCount++
    }

    fun onResume(progress: Long) = Unit

    fun onStop(progress: Long) {
        // Nothing is logged without a session, so a second onStop does nothing.
        val current = asset ?: return
        // Closes an open buffering stretch so that it counts in the summary.
        onProgress(progress, true)
        debugViewAdapter.log(
            "stats ${current.id} \"${current.title}\": position ${progress / 1000}s, media request ${mediaRequestTime}ms, " +
                "start-up ${startUpTime}ms, buffering $bufferingCount× ${bufferingTime}ms, seeks $seekCount, pauses $pauseCount, " +
                "bitrate $bitrate (switches $bitrateSwitches), bandwidth $bandwidth, dropped frames $droppedFrames"
        )
        // isActive is false from here until the next onAssetChanged.
        asset = null
        mediaUrl = null
    }

    fun onTrackSelectionChanged(trackSelection: ExoTrackSelection) {
        bitrateSwitches++
        bitrate = trackSelection.selectedFormat.bitrate
    }

    /** Sends a player error to the message queue, with the asset playing and the position. */
    fun trackError(translatedLabel: String?, errorOSD: OSDData) {
        messageQueue.sendError(
            code = errorOSD.resultCode,
            message = errorOSD.eventMessage ?: translatedLabel,
            title = translatedLabel,
            context = errorOSD.messageQueryContext ?: MessageQueryContext.PLAYER,
            errorLevel = errorOSD.errorLevel,
            trace = errorOSD.messageCode ?: "position ${progressProvider()}",
            params = errorOSD.assetParams
        )
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // media3 reports the frames dropped since its last report, so they are summed over the
        // session.
        this.droppedFrames += droppedFrames
    }

    override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
        // Keeps only the latest estimate, in bits per second.
        bandwidth = bitrateEstimate
    }
}
