package app.player3

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import app.player.controls.GestureHandler.SwipeDirection
import app.player.controls.TrackSelector2
import app.player.source.PlayerState
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import ads.NorvatorAdManager
import kotlinx.coroutines.flow.StateFlow
import player.PlayerBase

/**
 * Playback contract combining PlayerBase and TrackSelector2. Position values and durations are
 * Longs.
 */
internal interface PlayerControl : PlayerBase, TrackSelector2 {
    val progress: Long
    val duration: Long
    val playerType: PlayerTypes
    val player: ExoPlayer
    var isLive: Boolean
    var isMuted: Boolean

    fun getPlayerStateFlow(): StateFlow<PlayerState>
    fun updateEndTime(endTime: Long)
    fun getAdjustedPosition(position: Long): Long
    fun stopPlayback()
    fun setFfIntervals(ffIntervals: List<StreamInterval>)
    fun pausePlayback()
    fun getStopMarker(): ShortStopMarker?
    fun resumePlayback()
    fun releasePlayer()
    fun retryPlayback()
    fun showError(translatedLabel: String, errorOSD: OSDData)
    fun getMsqAssetParams(): MSQAssetParams?
    fun getStreamPosition(): Long
    fun setChannelId(id: String)
    /**
     * recoverReason is optional and defaults to null when the caller omits it.
     */
    fun loadMediaUrl(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        adsCallback: NorvatorAdManager.AdCallback,
        recoverReason: DrmFailureReason? = null
    )

    fun restoreLastState()
    fun isPlayingFlow(): StateFlow<Boolean>
    fun isPlaying(): Boolean
    fun getOsdFlow(): StateFlow<OSDData>
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun getAdjacentChannel(
        channelId: String,
        direction: SwipeDirection,
    ): ShortChannel

    fun seekBy(deltaSeek: Long)
    fun playAsset(asset: ShortAsset)
    fun setQualityChangeListener(onQualityChanged: ((Int, Int) -> Unit)?)
    /**
     * Suspending. If the optional arguments are omitted, casting starts unpaused with no pause
     * position and no subtitle or audio preference.
     */
    suspend fun startCasting(
        asset: ShortAsset,
        stopMarker: ShortStopMarker,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint,
        playlistParam: String,
        shouldPause: Boolean = false,
        pausePosition: Long? = null,
        preferredSubtitles: String? = null,
        preferredAudio: String? = null,
    )

    fun skipAd()
    fun updateProgress(streamProgress: Long)
    fun seekToPosition(position: Long)
    /**
     * A StateFlow always holds a value, so NONE stands for the state with no DRM failure.
     */
    fun getDrmFailureFlow(): StateFlow<DrmFailureReason>
    fun setParentalRestriction(restriction: Int)
    fun switchPlayerType(type: PlayerTypes)
    fun hideError()

    enum class DrmFailureReason {
        NONE,
        L3_SECURITY_LEVEL,
        CRYPTO_KEY_NOT_AVAILABLE,
        PERIOD_COUNT_MISMATCH,
        MEDIA_CODEC_VIDEO_DECODER_EXCEPTION
    }
}
