/*
 * Declares the playback contract used by the player screens. It extends PlayerBase and
 * TrackSelector, exposes the underlying ExoPlayer, and provides state flows for player state,
 * errors, DRM recovery and playing status. It also adds commands for loading, seeking, ads,
 * casting, channel switching and parental restriction.
 */
package app.player3

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import app.player.controls.GestureHandler.SwipeDirection
import app.player.controls.TrackSelector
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
 * Playback contract combining PlayerBase and TrackSelector. Position values and durations are
 * Longs.
 */
interface PlayerControl : PlayerBase, TrackSelector {
    /**
     * Nullable, so callers must handle the absence of an ExoPlayer instance.
     */
    val player: ExoPlayer?
    val playerStateFlow: StateFlow<PlayerState>
    val playerErrorsStateFlow: StateFlow<OSDData>
    /**
     * Emits a DrmFailureReason; loadMediaUrl accepts the same type as recoverReason, so a reason
     * collected here can be passed back when reloading.
     */
    val recoveryStateFlowFlow: StateFlow<DrmFailureReason>
    val isPlayingFlow: StateFlow<Boolean>

    fun setMuted(allow: Boolean)
    fun disconnect()
    fun seekToProgress(newProgress: Int)
    /** Sets whether fast forward is disallowed by the ads' playback restrictions. */
    fun setDisallowFastForward(disallowFastForward: Boolean)
    fun setPlayWhenReady(playWhenReady: Boolean)
    fun setEndTime(endTime: Long)
    fun isFinished(): Boolean
    fun clampPosition(position: Long): Long
    fun setFfIntervals(ffIntervals: List<StreamInterval>?)
    fun getStopMarker(): ShortStopMarker?
    fun skipAd()
    fun stopTimers()
    fun releasePlayback()
    fun resume()
    fun clearPlayerError()
    fun updateProgress(progress: Long)
    fun togglePlayback()
    fun showError(translatedLabel: String?, errorOSD: OSDData)
    fun getAssetParams(): MSQAssetParams?
    fun getBufferedPosition(): Long
    fun setChannelId(chId: String?)
    /**
     * recoverReason defaults to null, which is distinct from DrmFailureReason.NONE.
     */
    fun loadMediaUrl(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        adsCallback: NorvatorAdManager.AdCallback,
        recoverReason: DrmFailureReason? = null
    )

    fun clearPlayback()
    suspend fun getAdjacentChannel(
        chId: String?,
        swipeDirection: SwipeDirection?,
    ): ShortChannel?

    fun playAsset(asset: ShortAsset)
    fun setQualityChangeListener(onQualityChanged: (currentLevel: Int, total: Int) -> Unit)
    /**
     * Suspending; every parameter after playlistParam has a default, so callers may omit the pause
     * state and the preferred subtitle and audio tracks, and pausePosition is a Long like other
     * positions.
     */
    suspend fun startCasting(
        asset: ShortAsset?,
        stopMarker: ShortStopMarker?,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint?,
        playlistParam: String?,
        shouldPause: Boolean = false,
        pausePosition: Long? = null,
        preferredSubtitles: String? = null,
        preferredAudio: String? = null,
    )

    fun setParentalRestriction(restriction: Int)
    fun getPlayerType(): PlayerTypes
    fun setPlayerType(type: PlayerTypes)

    /**
     * Lists the DRM and decoder failures carried by recoveryStateFlowFlow, with NONE as the first
     * entry.
     */
    enum class DrmFailureReason {
        NONE,
        L3_SECURITY_LEVEL,
        CRYPTO_KEY_NOT_AVAILABLE,
        PERIOD_COUNT_MISMATCH,
        MEDIA_CODEC_VIDEO_DECODER_EXCEPTION
    }
}
