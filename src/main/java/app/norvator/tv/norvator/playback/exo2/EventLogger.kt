/*
 * Implements three listener interfaces, so one instance can be attached to the player, its
 * analytics and its media sources. Every callback writes to logcat under one tag, and the
 * video-format callback also forwards the format. Nothing is kept between calls.
 */
package app.norvator.tv.norvator.playback.exo2

import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import java.io.IOException

/**
 * Logs the player's states, errors, format changes and failed loads, and hands each new video
 * format to [formatListener] (the quality shown in the controls).
 */
@UnstableApi
class EventLogger : Player.Listener, AnalyticsListener, MediaSourceEventListener {

    /**
     * Null means the format is only logged. Set it before playback to get the first format,
     * because formats reported earlier are not replayed.
     */
    var formatListener: ((Format?) -> Unit)? = null

    override fun onPlaybackStateChanged(playbackState: Int) {
        // The state is logged as its raw Int; for example, 3 is Player.STATE_READY.
        Log.d(TAG, "state $playbackState")
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e(TAG, "player error ${error.errorCodeName}", error)
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        Log.d(TAG, "video format ${Format.toLogString(format)}")
        // Audio format changes are logged below but not forwarded, so the listener only sees video
        // formats.
        formatListener?.invoke(format)
    }

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        Log.d(TAG, "audio format ${Format.toLogString(format)}")
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        Log.d(TAG, "dropped $droppedFrames frames in $elapsedMs ms")
    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Canceled loads are logged too; wasCanceled is not checked.
        Log.e(TAG, "load error ${loadEventInfo.uri}", error)
    }

    companion object {
        private const val TAG = "EventLogger"
    }
}
