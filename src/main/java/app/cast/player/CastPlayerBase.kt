package app.cast.player

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.ds.seriesAssetId
import app.cast.ui.resolveStreamType
import app.helpers.delayedFlow
import app.player.controls.GestureHandler.SwipeDirection
import app.player.model.ShortAssetData
import app.player.source.PlayerState
import app.player.track.ShortMediaTrack
import app.player3.PlayerControl
import app.player3.PlayerControl.DrmFailureReason
import ads.NorvatorAdManager
import cast.CastController
import cast2.CastViewRepository
import app.stopmarker.TvApiService
import playback.AdsCastData
import playback.TrickplayRestrictions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Base for players that drive a remote cast device through the PlayerControl contract. Most
 * local-player operations here are no-ops, and subclasses supply loading, seeking, pausing and
 * track handling. Progress and duration come from fields that nothing in this class writes.
 */
abstract class CastPlayerBase constructor(
    protected val scope: CoroutineScope,
    private val mirrorHandler: CastController,
    protected val tvApiTransaction: TvApiService,
    protected val castDevicesRepository: CastViewRepository
) : PlayerControl {

    /**
     * Holds the pending delayed emission started by startCasting; each new call cancels it so only
     * the latest request is published.
     */
    private var job: Job? = null
    /**
     * getProgress and getDuration return whatever was last assigned to these public fields; both
     * start at zero.
     */
    var lastProgress = 0L
    var lastDuration = 0L
    /**
     * Read by seekBy to decide whether a live past programme should be measured from its start
     * time.
     */
    var currentlyPlayingAsset: app.norvator.tv.norvator.model.tvapi.CastAsset? = null
    private var disallowFastForward = false
    private var continueFromPinResult = false

    abstract fun loadCastAsset(castAsset: app.norvator.tv.norvator.model.tvapi.CastAsset)

    override fun playAsset(asset: app.norvator.tv.norvator.model.tvapi.ShortAsset) = Unit

    override fun loadMediaUrl(
        context: Context, assetMediaUrl: AssetMediaUrl,
        adsCallback: NorvatorAdManager.AdCallback,
        recoverReason: DrmFailureReason?
    ) = Unit

    abstract fun isTimeshiftAvailable(): Boolean

    abstract val playlistParam: String?

    abstract val castContentId: String?

    abstract val streamType: StreamType?

    override fun isCasting(): Boolean = true

    override fun setQualityChangeListener(onQualityChanged: (Int, Int) -> Unit) = Unit

    /**
     * Only stores the flag in continueFromPinResult; no audio or mute state is changed here.
     */
    override fun setMuted(continueFromPinResult: Boolean) {
        this.continueFromPinResult = continueFromPinResult
    }

    abstract fun getCurrentPositionMillis(): Long?

    override fun setParentalRestriction(restriction: Int) {
    }

    /**
     * Stored only; this class applies no fast-forward restriction itself.
     */
    override fun setDisallowFastForward(disallowFastForward: Boolean) {
        this.disallowFastForward = disallowFastForward
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        // no op
    }

    override fun isFinished() = false

    /**
     * The progress value is widened to Long and treated as milliseconds, so 30000 seeks to 30_000
     * ms.
     */
    override fun seekToProgress(newProgress: Int) {
        seekToTimeMillis(newProgress.toLong())
    }

    override fun setFfIntervals(ffIntervals: List<StreamInterval>?) = Unit

    override fun getStopMarker(): ShortStopMarker? = null

    override fun getProgress() = lastProgress

    override fun getDuration() = lastDuration

    /**
     * Always null here, because playback runs on the remote device rather than in a local
     * ExoPlayer.
     */
    override val player: ExoPlayer? = null

    override fun getTracks(): List<ShortMediaTrack> = emptyList()

    override fun seekToPosition(position: Long) = Unit

    /**
     * Seeks relative to the current position. With progress 20_000 and deltaSeek -5_000, the
     * target is 15_000.
     */
    override fun seekBy(deltaSeek: Long) {
        val assetAndChannel = currentlyPlayingAsset
        // Live past assets are measured from their start time, everything else from the last progress
        val currentTimeMills =  when {
            // For example, with now 10_000 and startTime 4_000, the current position is 6_000, the time
            // elapsed since the programme began.
            assetAndChannel?.streamType == StreamType.LIVE_TV
                    && (assetAndChannel?.asset as? PastAsset) != null -> getNow() - (assetAndChannel?.asset as PastAsset).startTime
            else -> getProgress()
        } ?: getProgress()
        // No bounds are applied here, so a delta larger than the current position passes a
        // negative time on.
        seekToTimeMillis(currentTimeMills + deltaSeek)
    }

    override fun getLanguages(): List<String> = emptyList()


    abstract val currentCastAsset: app.norvator.tv.norvator.model.tvapi.CastAsset?

    abstract fun setSelectedTrackIds(ids: LongArray)

    override fun onTrackSelected(track: ShortMediaTrack?) = Unit

    abstract fun reloadTracks()

    abstract fun releasePlayer()

    abstract fun restartPlayer()

    abstract fun requestTracks(setTracks: (ArrayList<ShortMediaTrack>) -> Unit)

    abstract fun runAfterResume(doAfterOnResumeController: () -> Unit)

    override suspend fun getAdjacentChannel(
        chId: String?,
        swipeDirection: SwipeDirection?
    ): ShortChannel? = null

    /**
     * These getters return the PlayerControl flows as they stand: getErrorFlow gives the player
     * state, and getOsdFlow gives the OSD/error data.
     */
    fun getErrorFlow() = playerStateFlow
    fun getOsdFlow() = playerErrorsStateFlow
    fun getDrmFailureFlow() = recoveryStateFlowFlow

    /**
     * Has no replay and no buffer. Asset requests emitted while nobody collects are dropped, and
     * emit waits for active collectors.
     */
    protected val _playerAssetData = MutableSharedFlow<ShortAssetData?>()
    val playerAssetDataFlow: Flow<ShortAssetData?> = _playerAssetData
    /**
     * replay = 1 lets a collector that subscribes late still receive the most recent track list.
     */
    protected val _mediaTrackData = MutableSharedFlow<ArrayList<ShortMediaTrack>>(replay = 1)
    val mediaTrackDataFlow: Flow<ArrayList<ShortMediaTrack>> = _mediaTrackData
    protected val _ffRestrictions = MutableSharedFlow<TrickplayRestrictions?>(replay = 1)
    val ffRestrictionsFlow: Flow<TrickplayRestrictions?> = _ffRestrictions
    /**
     * Starts at null. Because it is a StateFlow, repeating an equal value does not notify
     * collectors again.
     */
    protected val _adsCastDataEvent = MutableStateFlow<AdsCastData?>(null)
    val adsCastDataFlow: Flow<AdsCastData?> = _adsCastDataEvent

    /**
     * Initial state is IDLE, with an OSDData holding an empty string and no DRM recovery reason.
     */
    override val playerStateFlow: StateFlow<PlayerState> = MutableStateFlow(PlayerState.IDLE)
    override val playerErrorsStateFlow: StateFlow<OSDData> = MutableStateFlow(OSDData(""))
    override val recoveryStateFlowFlow: StateFlow<DrmFailureReason> = MutableStateFlow(DrmFailureReason.NONE)

    override suspend fun startCasting(
        asset: ShortAsset?,
        stopMarker: ShortStopMarker?,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint?,
        playlistParam: String?,
        shouldPause: Boolean,
        pausePosition: Long?, preferredSubtitles: String?,
        preferredAudio: String?
    ) {
        // Cancels before the null check, so a call with a null asset still discards any pending
        // request.
        job?.cancel()
        if (asset == null) return
        // Publishes the request after a short delay; a newer request cancels a pending one
        job = scope.launch {
            // Each value produced by delayedFlow emits the request. A missing startingPoint
            // becomes MANUAL.
            delayedFlow(CAST_DELAY_MILLIS, TimeUnit.MILLISECONDS).collect {
                _playerAssetData.emit(
                    ShortAssetData(
                        asset,
                        stopMarker,
                        isLive,
                        shouldPause,
                        pausePosition,
                        startingPoint ?: PlayerStartingPoint.MANUAL,
                        playlistParam,
                        preferredSubtitles,
                        preferredAudio
                    )
                )
            }
        }
    }

    /**
     * Both togglePlayback and pausePlayback call togglePause with force set to false, so they
     * behave the same here.
     */
    override fun togglePlayback() = togglePause(false)

    fun pausePlayback() {
        togglePause(false)
    }

    override fun stopTimers() = Unit

    override fun releasePlayback() = Unit

    override fun resume() = Unit

    override fun clearPlayerError() = Unit

    override fun skipAd() = Unit

    override fun disconnect() = Unit

    abstract fun seekToTimeMillis(timeMills: Long)

    abstract fun clearCurrentAsset()

    abstract fun togglePause(force: Boolean, doOnRestart: () -> Unit = {})

    abstract fun loadAndPlay(
        currentAsset: app.norvator.tv.norvator.model.tvapi.CastAsset,
        stopMarker: ShortStopMarker?,
        onError: (assetAndFallbackChannel: app.norvator.tv.norvator.model.tvapi.CastAsset, error: GenericErrorResponse) -> Unit,
        shouldPause: Boolean,
        pausePosition: Long?, preferredSubtitles: String?, preferredAudio: String? ,
        doAfterSuccess: () -> Unit
    )

    /**
     * Replaces the replayed values with null and an empty list, so later collectors do not receive
     * restrictions or tracks from the previous asset.
     */
    suspend fun refreshRestrictions() {
        _ffRestrictions.emit(null)
        _mediaTrackData.emit(arrayListOf())
    }

    /**
     * A null result means the lookup failed or the asset was not returned, and callers treat it as
     * absent.
     */
    private suspend fun fetchShortAsset(tvapiId: String): ShortAsset? {
        return tvApiTransaction.singleAsset(tvapiId).getData()
    }

    /**
     * Builds a CastAsset from an id with up to three lookups: the asset, its channel, and its
     * series. It returns null only when the first lookup yields nothing.
     */
    suspend fun resolveCastAsset(
        assetId: String,
        type: StreamType?,
        playlistParam: String?
    ): app.norvator.tv.norvator.model.tvapi.CastAsset? {
        val asset: ShortAsset? = fetchShortAsset(assetId)
        return when {
            asset == null -> {
                null
            }

            else -> {
                // Stream type precedence: the explicit argument first, then the subclass
                // streamType, then resolveStreamType using timeshift availability.
                val streamType =
                    type ?: getNeededStreamType(asset)
                // A channel asset is its own channel. Otherwise the id from seriesAssetId is
                // fetched, and any result that is not a ShortChannel becomes null.
                val channel =
                    when (asset) {
                        is ShortChannel -> asset
                        else -> asset.seriesAssetId()?.let { fetchShortAsset(it) as? ShortChannel }

                    }
                // A series is fetched only for episodes that carry a seriesId.
                val seriesAsset =
                    (asset as? EpisodeAsset)?.seriesId?.let { fetchShortAsset(it) }
                // For a channel, the playing asset becomes its current programme (now) when one
                // exists, while the channel stays in the channel slot.
                val assetAndChannel =
                    app.norvator.tv.norvator.model.tvapi.CastAsset(
                        (asset as? ShortChannel)?.now ?: asset,
                        channel,
                        seriesAsset,
                        streamType,
                        playlistParam
                    )
                // VODs that belong to a series are rebuilt by resolveVodCastAsset with no channel
                // and type VOD. If the series cannot be loaded, the generic CastAsset is kept.
                return when (val playingAsset = assetAndChannel.asset) {
                    is ShortVod -> when {
                        playingAsset.hasSeries -> {
                            resolveVodCastAsset(playingAsset, playlistParam)
                                ?: assetAndChannel
                        }

                        else -> {
                            assetAndChannel
                        }
                    }

                    else -> {
                        assetAndChannel
                    }

                }
            }
        }
    }

    private suspend fun resolveVodCastAsset(
        vod: ShortVod,
        playlistParam: String?
    ): app.norvator.tv.norvator.model.tvapi.CastAsset? {
        // Returns null when the VOD has no seriesId or the series lookup yields nothing, which
        // lets the caller fall back.
        val series = fetchShortAsset(vod.seriesId ?: return null) ?: return null
        // Mutates the passed VOD in place, so the series title is also visible on any other
        // reference to the same object.
        vod.seriesTitle = series.title
        return app.norvator.tv.norvator.model.tvapi.CastAsset(
            vod, null, series,
            StreamType.VOD,
            playlistParam
        )
    }

    /**
     * The subclass streamType overrides resolution. Only when it is null does resolveStreamType
     * decide from the asset and timeshift availability.
     */
    private fun getNeededStreamType(asset: ShortAsset): StreamType {
        return streamType ?: resolveStreamType(asset, isTimeshiftAvailable())
    }

    protected fun getCastDeviceName() = castDevicesRepository.getModelName()

    companion object {
        // Delay in milliseconds before a cast request is published; repeated startCasting calls
        // within this window keep only the last one.
        private const val CAST_DELAY_MILLIS = 1500L
    }

}
