/*
 * Drives one ExoPlayer through loading, playback, seeking and failure for a TV asset, and
 * publishes what happens as state flows for player state, on-screen errors, DRM recovery reasons
 * and playing status. loadMediaUrl records the asset and launches prepareSource, which builds the
 * media source and DRM session manager, sets the start position and sends play analytics. Player
 * callbacks then drive the state flows, stop-marker tracking, countdowns and statistics. Seeks go
 * through seekToProgress, which bounds forward jumps by the farthest position reached and by the
 * commercial and stream segments set through setFfIntervals. Errors either publish a recovery
 * reason, restrict track selection, or end in an on-screen message, and releasePlayback removes
 * the player listeners added in init before releasing the player.
 */
package app.player3

import bandwidth.TransferBandwidthMeter
import android.content.Context
import android.media.MediaCodec
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.source.MergingMediaSource
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.TimelineCueType
import app.norvator.tv.norvator.model.player.isRestartFromPause
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.mapper.EventTimelineCueMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.playback.exo2.EventLogger
import app.di.module.AppPreferences
import app.di.module.channelOrOwnerName
import app.norvator.tv.norvator.ds.seriesTitle
import app.di.module.toGenresJson
import ads.NorvatorAdManager
import app.analytics.AnalyticsTracker
import app.player.controls.GestureHandler
import app.player.source.CountdownController
import app.player.source.CountdownListener
import app.player.source.MediaSourceBuilder
import app.player.source.PlayerState
import app.player.source.StopMarkerController
import app.player.source.StreamSegmentBuilder
import app.player.track.BitrateLimitedTrackSelector
import app.player.track.ShortMediaTrack
import app.player.track.TrackSelectionManager
import app.di.core.DialogUtils
import app.core.BouquetController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.ApiVariants
import app.player3.PlayerControl.DrmFailureReason
import player.ads.AdPlaybackTracker
import player.ads.StatisticsController
import playback.PlaybackSegment
import playback.SegmentType
import playback.findSegmentAt
import app.network2.NetworkMonitor
import java.util.concurrent.TimeUnit

@UnstableApi
class PlayerController(
    player: ExoPlayer,
    private val bandwidthMeter: TransferBandwidthMeter,
    private val trackSelector: BitrateLimitedTrackSelector,
    private val stopMarkerController: StopMarkerController,
    private val msqBouquetController: BouquetController,
    private val scope: CoroutineScope,
    private val assetCuePoints: AssetCuePoints,
    private val playerTimerListener: CountdownListener,
    private val statisticsController: StatisticsController,
    private val analytics: AnalyticsTracker,
    private val playbackStatistics: AdPlaybackTracker,
    private val sharedPrefs: AppPreferences,
    private val connectivityManager: ConnectivityManager,
    private val debugViewAdapter: ApiVariants,
    private val trackSelectionController: TrackSelectionManager,
) : PlayerControl,
    Player.Listener,
    DrmSessionEventListener {

    override val player: ExoPlayer = player

    /**
     * Job of the latest prepareSource launch; loadMediaUrl cancels it before starting another.
     */
    private var job: Job? = null
    /**
     * Set through setMuted and cleared after a renderer error is handled; while true, a renderer
     * error publishes MEDIA_CODEC_VIDEO_DECODER_EXCEPTION instead of a fatal on-screen message.
     */
    private var continueFromPinResult = false
    private var disallowFastForward = false
    private var currentAsset: ShortAsset? = null
    private var currentAssetMediaUrl: AssetMediaUrl? = null
    private var drmManager: DrmSessionManager? = null
    private var expirableAssetData: Expirable<AssetMediaUrl>? = null
    /**
     * Highest playback position seen, raised from getProgress only in seekToProgress and resume
     * and reset to 0 by prepareSource; in non-strict mode forward seeks up to it pass without
     * segment checks.
     */
    private var mostFarthestProgressPoint = 0L
    /**
     * True from the first STATE_READY of a stream until stopTimers; onPlayerError tries the L3 DRM
     * fallback only while it is false.
     */
    private var newStreamHasStarted = false
    /**
     * Ordered segments built from the stream intervals; null means no segment rules, and the seek
     * checks then rely on the farthest point alone.
     */
    private var ffIntervals: List<PlaybackSegment>? = null

    private val _playerStateFlow = MutableStateFlow(PlayerState.IDLE)
    override val playerStateFlow: StateFlow<PlayerState> = _playerStateFlow

    /**
     * The error flow starts with an empty message, the same value clearPlayerError restores.
     */
    private val _playerErrorsStateFlow = MutableStateFlow(OSDData(message = ""))
    override val playerErrorsStateFlow: StateFlow<OSDData> = _playerErrorsStateFlow

    private val _recoveryStateFlowFlow = MutableStateFlow(DrmFailureReason.NONE)
    override val recoveryStateFlowFlow: StateFlow<DrmFailureReason> = _recoveryStateFlowFlow

    override val isPlayingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val eventLogger = EventLogger()
    /**
     * Limits seek hint messages to one per expiry period of this value; showSeekMessage replaces
     * it each time a hint is shown.
     */
    private var debounceFFWDTimer: Expirable<Boolean> = Expirable()

    /**
     * Video groups of the latest non-empty Tracks, refilled by updateTrackSelection and read by
     * every method that inspects video formats.
     */
    private val videoTracks = mutableListOf<Tracks.Group>()

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the controller, so
     * the media source and DRM events attached in prepareSource are delivered on that thread.
     */
    private val handler = Handler()
    /**
     * -1 marks a live or channel start with no explicit position; any other value is the position
     * sought in prepareSource, applied again on STATE_READY for restarts and then cleared.
     */
    private var initialPosition: Long? = 0L
    private var playerType = PlayerTypes.EXO2
    /**
     * The countdown reads progress and duration through this controller's getters, so it sees 0
     * for both while the duration is unset.
     */
    private val timer = CountdownController(scope, ::getProgress, ::getDuration)

    /**
     * Registers this controller and the event logger for player and analytics events;
     * releasePlayback removes these registrations before releasing the player.
     */
    init {
        player.addListener(this)
        player.addListener(eventLogger)

        player.addAnalyticsListener(statisticsController)
        player.addAnalyticsListener(eventLogger)
        bandwidthMeter.addEventListener(Handler(), statisticsController)
    }

    /**
     * Reports 0 until the player knows a duration, so the countdown and the seek checks see 0
     * instead of a position for a stream whose length is unset.
     */
    override fun getProgress(): Long = if (player.duration == C.TIME_UNSET) 0L else {
        player.currentPosition
    }

    override fun getDuration(): Long = if (player.duration == C.TIME_UNSET) 0L else player.duration

    /**
     * Called when DRM key statuses change; an Exception from the track check is logged and does
     * not propagate into the DRM callback.
     */
    private val onKeyStatusListener = object : ExoMediaDrm.OnKeyStatusChangeListener {
        override fun onKeyStatusChange(mediaDrm: ExoMediaDrm, sessionId: ByteArray, exoKeyInformation: MutableList<ExoMediaDrm.KeyStatus>, hasNewUsableKey: Boolean) {
            try {
                excludeUnsupportedTracks(exoKeyInformation)
            } catch (e: Exception) {
                Log.e(TAG, "unable to check tracks support")
            }
        }
    }

    private fun hasBreaks(): Boolean {
        // True only when the ad tracker reports at least one ad break; a null list counts as none.
        return playbackStatistics.getAdBreaks()?.any() == true
    }

    private fun wallClockPosition(): Long? {
        if (!player.isCurrentMediaItemLive) {
            return null
        } // Position is only available for live.

        // The result is the window start time plus the position within the window, e.g. window
        // start 5_000_000 and position 30_000 give 5_030_000; callers fall back to the plain
        // position on null.
        return player.currentTimeline.getWindow(player.currentWindowIndex, Timeline.Window())
            .windowStartTimeMs +
                player.currentPosition
    }

    /**
     * Converts a seconds value to milliseconds and keeps null as null.
     */
    private fun Long?.secondsToMillis() = this?.let { TimeUnit.SECONDS.toMillis(it) }

    /**
     * Builds the fatal on-screen error for errors that no recovery branch in onPlayerError
     * handled, choosing a subtitle caption when the failure came from subtitle rendering and a
     * generic stream caption otherwise.
     */
    private fun buildErrorOsd(error: PlaybackException): OSDData {
        val errorsMap = toPlayerErrorCode(error)
        val errorArguments = listOf<String>()
        val errorCaption = if (error.isSubtitleRenderingException) {
            "sg.ui.subtitle.broken"
        } else {
            "sg.ui.error.player.stream_problem"
        }

        // For error codes in 800..899 the HTTP status is read from the exception three causes down
        // and appended to the message code, e.g. message code M becomes "M HTTP 404 - Not Found".
        val httpCodeMessage = if (errorsMap.errorCode in 800..899) {
            val dataSourceException = (error.cause?.cause?.cause as? HttpDataSource.InvalidResponseCodeException)
            "HTTP ${dataSourceException?.responseCode} - ${dataSourceException?.responseMessage}"
        } else null

        val messageCode = if (httpCodeMessage.isNullOrEmpty()) {
            errorsMap.messageCode
        } else {
            "${errorsMap.messageCode} $httpCodeMessage"
        }

        return OSDData(
            message = errorCaption,
            osdHintCaption = "sg.ui.error.player",
            resultCode = errorsMap.errorCode.toString(),
            errorLevel = ErrorLevel.FATAL,
            arguments = errorArguments,
            eventMessage = errorsMap.errorMappingDescription?.message,
            messageQueryContext = MessageQueryContext.PLAYER,
            messageCode = messageCode,
            assetParams = getAssetParams(),
            errorType = errorsMap.category.type,
        )
    }

    /**
     * Returns the stored max bitrate, or 1 Mb when it is unset, at least 1 Mb
     * or the network is not connected.
     * */
    private fun getMaxBitrateRestriction(): Int {
        val maxBitrate = sharedPrefs.getMaxBitrate()
        // Example: a stored 2_500_000 or 0 yields 1_000_000; a stored 600_000 yields 600_000 while
        // connected and 1_000_000 when offline.
        return if (!NetworkMonitor.isNetworkConnected(connectivityManager) || maxBitrate >= 1_000_000 || maxBitrate == 0) 1_000_000 else maxBitrate
    }

    /**
     * @return seekPoint in millis or null
     */
    private fun resolveSeekTarget(newProgress: Long): Long? {
        // Strict mode is tied to the PIN setting and changes which forward seeks are clamped or
        // refused.
        val strictFFWDEnabled = sharedPrefs.isPinRequired()
        // Branches in order: backward seeks go to resolveFastForwardSeek; with fast-forward
        // disallowed and no segments, strict mode refuses and non-strict clamps to the farthest
        // point; non-strict seeks within the farthest point pass unchanged; everything else goes
        // to the segment rules. Example: farthest 60_000, current 30_000, target 90_000,
        // fast-forward disallowed, no segments, non-strict gives 60_000 and a seek hint.
        return when {
            newProgress < getProgress() -> resolveFastForwardSeek(newProgress)
            isFastForwardDisallowed() && ffIntervals == null -> if (strictFFWDEnabled) {
                showSeekChannelMessage()
                null
            } else if (newProgress > mostFarthestProgressPoint) {
                showSeekChannelMessage()
                mostFarthestProgressPoint
            } else {
                newProgress
            }

            !strictFFWDEnabled && mostFarthestProgressPoint >= newProgress -> newProgress
            else -> resolveSeekLimit(newProgress, strictFFWDEnabled)
        }
    }

    private fun getSelectedVideoFormats(): List<Format> {
        // Returns every format of the first video group marked selected, sorted by ascending
        // bitrate, or an empty list when no video group is selected or the group is empty.
        val videoGroup = videoTracks.firstOrNull { it.isSelected }?.mediaTrackGroup
        videoGroup ?: return listOf()
        if (videoGroup.length == 0) {
            return listOf()
        }
        return (0 until videoGroup.length).map {
            videoGroup.getFormat(it)
        }.sortedWith { first, second -> first.bitrate - second.bitrate }
    }

    /**
     * Matches the decoder's crypto error by either of two message fragments; a null message never
     * matches.
     */
    private fun isKeyNotAvailable(e: MediaCodec.CryptoException) = e.message?.contains(EXCEPTION_KEY_NOT_IN_LICENSE) == true || e.message?.contains(
        EXCEPTION_KEY_NOT_IN_LICENSE_2,
    ) == true

    private suspend fun prepareSource(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        recoverReason: DrmFailureReason?,
        adsCallback: NorvatorAdManager.AdCallback,
    ) {
        mostFarthestProgressPoint = 0L // refresh position for new stream
        val mediaUrl = assetMediaUrl.mediaUrl
        statisticsController.mediaRequestTime = assetMediaUrl.mediaUrlRequestTime
        // The ad tracker supplies an optional listener for the source and may rewrite the stream
        // URL before the source is built.
        val analyticsListener = playbackStatistics.createEventListener(player, assetMediaUrl, adsCallback)
        val url = playbackStatistics.resolveUrl(mediaUrl.url)
        val mediaType = MediaSourceBuilder.toVideoType(mediaUrl.mediaType)

        // An absent DRM section passes an empty license URL; the returned pair holds the media
        // source and the DRM session manager kept in drmManager.
        val pair = MediaSourceBuilder.createMediaSourceAndDrmManager(
            context,
            url,
            mediaType,
            mediaUrl.drm?.licenseUrl ?: "",
            bandwidthMeter,
            mediaUrl.subtitles,
            recoverReason,
            onKeyStatusListener,
        )
        val mediaSource = pair.first
        drmManager = pair.second
        // DRM events reach this controller and load events reach the logger and the ad listener,
        // all on the handler's thread.
        mediaSource.addDrmEventListener(handler, this)
        mediaSource.addEventListener(handler, eventLogger)
        analyticsListener?.let { mediaSource.addEventListener(handler, it) }
        // A restart keeps the current position instead of resetting it; playWhenReady is set after
        // prepare from the paused flag, so a paused start prepares without playing.
        player.setMediaSource(mediaSource, !assetMediaUrl.isRestart())
        player.prepare()

        statisticsController.onPrepared()
        player.playWhenReady = !assetMediaUrl.isPaused()
        // The start position comes from the URL data, else from the stream marker; positive values
        // are mapped through the ad tracker's bookmark position before seeking, while 0 is sought
        // as it is.
        val initialPosition = assetMediaUrl.initialPosition ?: mediaUrl.marker?.position
        this.initialPosition = initialPosition?.let {
            val position = if (it > 0L) playbackStatistics.getBookmarkPosition(it) else it
            player.seekTo(position)
            position
        }
        // With no start position, a live or channel stream that is not a restart gets the -1
        // marker, which STATE_READY resolves by seeking to 0 when ad breaks exist.
        if (this.initialPosition == null) {
            assetMediaUrl.asset.let { localAsset ->
                if ((localAsset.isLiveStream() || localAsset is ShortChannel) &&
                    !assetMediaUrl.isRestart()
                ) this.initialPosition = -1L
            }
        }
        // Without a DRM refresh value the URL data expires after 300 in the units expireIn uses;
        // onPlayerError tries the L3 fallback only before it expires.
        val mediaUrlExpireAfter = mediaUrl.drm?.refreshAfter ?: 300

        expirableAssetData = assetMediaUrl.expireIn(mediaUrlExpireAfter)
        sendPlayAnalytics(assetMediaUrl)
    }

    fun getContinueFromPinResult(): Boolean {
        return continueFromPinResult
    }

    /**
     * Only stores the flag that onPlayerError reads for renderer errors; the player itself is not
     * touched.
     */
    override fun setMuted(allow: Boolean) {
        continueFromPinResult = allow
    }

    /**
     * Pauses the stop-marker countdown and resumes playback; togglePlayback uses it as the resume
     * half.
     */
    override fun disconnect() {
        stopMarkerController.pauseCountdown()
        player.play()
    }

    fun isFastForwardDisallowed(): Boolean {
        return disallowFastForward
    }

    override fun seekToProgress(newProgress: Int) {
        // For past assets a target beyond the time elapsed since the asset start is cut to that
        // elapsed time, e.g. elapsed 1_200_000 and target 1_500_000 give 1_200_000; other assets
        // use the target unchanged.
        val liveOffset = (currentAsset as? PastAsset)?.let {
            now - it.startTime
        }?.takeIf { newProgress > it } ?: newProgress

        val progressPoint = liveOffset.toLong()
        // The farthest point is raised before resolving so the current position already counts as
        // reached.
        if (mostFarthestProgressPoint < getProgress()) mostFarthestProgressPoint = getProgress()
        val progress = resolveSeekTarget(progressPoint)
        // A null result from the seek rules means the seek is refused, and nothing goes to the
        // player, the statistics or the timer listener.
        progress?.also {
            statisticsController.onSeek()
            player.seekTo(it)
            playerTimerListener.onReset()
        }
    }

    override fun setDisallowFastForward(disallowFastForward: Boolean) {
        this.disallowFastForward = disallowFastForward
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    override fun setEndTime(endTime: Long) {
        this.timer.setEndTime(endTime)
    }

    override fun isCasting(): Boolean {
        // True while playWhenReady is set and the stop-marker countdown is not running.
        return player.playWhenReady && !stopMarkerController.isCountdownRunning()
    }

    override fun isFinished(): Boolean {
        // Delegates to the track selection manager's check for selectable tracks.
        return trackSelectionController.hasSelectableTracks()
    }

    override fun clampPosition(position: Long): Long {
        // A position inside a commercial or other non-stream segment moves to that segment's end;
        // positions outside every segment, or with no segments set, come back unchanged.
        val segment = ffIntervals?.findSegmentAt(position) ?: return position
        return if (segment.type != SegmentType.STREAM) segment.end else position
    }

    override fun release() {
        // Pushes the current position to the ad tracker without releasing anything;
        // releasePlayback is the call that frees the player.
        updateProgress(player.currentPosition)
    }

    override fun setFfIntervals(ffIntervals: List<StreamInterval>?) {
        // Null intervals clear the segment rules.
        this.ffIntervals = ffIntervals?.let(StreamSegmentBuilder::buildSegments)
    }

    override suspend fun startCasting(
        asset: ShortAsset?,
        stopMarker: ShortStopMarker?,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint?,
        playlistParam: String?,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?,
    ) {
    }

    override fun skipAd() {
        // Acts only while playing: starts the stop-marker countdown, pauses and sends pause
        // analytics.
        if (player.isPlaying) {
            stopMarkerController.startCountdown()
            player.pause()
            sendPauseAnalytics()
        }
    }

    override fun stopTimers() {
        // Clearing this flag enables the L3 DRM fallback again for the next stream; the stop
        // marker is closed at the current progress.
        newStreamHasStarted = false
        stopMarkerController.finishTimer(getProgress())
        timer.cancelTimer()
    }

    override fun updateProgress(progress: Long) {
        // Live streams also send the wall-clock position; other streams send null for it.
        playbackStatistics.updateStreamProgress(progress, wallClockPosition())
    }

    override fun seekToPosition(position: Long) {
        player.seekTo(position)
    }

    override fun getTracks(): List<ShortMediaTrack> {
        return trackSelectionController.trackList
    }

    override fun getStopMarker(): ShortStopMarker? {
        // Saves and returns a stop marker at the current progress, or null when the stop-marker
        // controller gives none.
        return stopMarkerController.saveStopMarkerAt(getProgress())
    }

    /**
     * Timers and statistics read the progress before the player is released, listeners are removed
     * before release, and the track manager is reset last.
     */
    override fun releasePlayback() {
        stopTimers()
        newStreamHasStarted = false
        playbackStatistics.stopTracking()
        statisticsController.onStop(getProgress())
        player.removeListener(this)
        player.removeListener(eventLogger)
        player.removeAnalyticsListener(statisticsController)
        player.removeAnalyticsListener(eventLogger)
        player.release()
        trackSelectionController.reset()
    }

    override fun setParentalRestriction(restriction: Int) {
        // Rebuilds the selector parameters with a maximum video bitrate; selectLowerQualityVideo
        // also uses this for the L3 fallback.
        val parameters = trackSelector.parameters.buildUpon()
            .setMaxVideoBitrate(restriction)
            .build()
        trackSelector.parameters = parameters
    }

    override fun getPlayerType(): PlayerTypes {
        return playerType
    }

    override fun setPlayerType(type: PlayerTypes) {
        playerType = type
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying
    }

    override fun togglePlayback() {
        // Playing: pause through skipAd, then record the pause; otherwise resume through
        // disconnect and record the resume, both at the current progress.
        when {
            player.isPlaying -> {
                skipAd()
                statisticsController.onPause(getProgress())
            }

            else -> {
                disconnect()
                statisticsController.onResume(getProgress())
            }
        }
    }

    override fun resume() {
        // Records the current position as reached, then seeks to the start of the stream.
        if (mostFarthestProgressPoint < getProgress()) mostFarthestProgressPoint = getProgress()
        seekToPosition(0L)
    }

    override fun clearPlayerError() {
        _playerErrorsStateFlow.value = OSDData(message = "")
    }

    override fun showError(translatedLabel: String?, errorOSD: OSDData) {
        statisticsController.trackError(translatedLabel, errorOSD)
    }

    override fun getAssetParams(): MSQAssetParams? {
        // Null until loadMediaUrl has stored an asset URL; every on-screen error built here
        // carries this value.
        return currentAssetMediaUrl?.let {
            MSQAssetParams(
                it.asset.id,
                it.asset.title,
                it.mediaUrl.statsBlob,
            )
        }
    }

    override fun onTrackSelected(track: ShortMediaTrack?) {
        trackSelectionController.selectTrack(track)
    }

    override fun getBufferedPosition(): Long {
        // Live media reports the wall-clock position, other media the current position.
        return wallClockPosition() ?: player.currentPosition
    }

    override fun setChannelId(chId: String?) {
        playbackStatistics.setAssetId(chId)
    }

    override fun loadMediaUrl(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        adsCallback: NorvatorAdManager.AdCallback,
        recoverReason: DrmFailureReason?,
    ) {
        // State switches to the new asset before the launch, so statistics, error params and
        // analytics refer to it even before prepareSource runs; only the latest job is kept, so
        // the next load cancels this one.
        statisticsController.setProgressProvider(assetMediaUrl.mediaUrl, ::getProgress)
        trackSelectionController.reset()
        currentAssetMediaUrl = assetMediaUrl
        currentAsset = assetMediaUrl.asset
        job?.cancel()
        job = scope.launch {
            prepareSource(
                context,
                assetMediaUrl,
                recoverReason,
                adsCallback,
            )
        }
    }

    override fun clearPlayback() {
        // Only the countdown timer is cancelled; the player and its source stay as they are.
        this.timer.cancelCountdown()
    }

    override suspend fun getAdjacentChannel(
        chId: String?,
        swipeDirection: GestureHandler.SwipeDirection?,
    ): ShortChannel? {
        // Any direction other than left or right, including null, yields no channel.
        return when (swipeDirection) {
            GestureHandler.SwipeDirection.LEFT -> msqBouquetController.getLeftChannel(chId)
            GestureHandler.SwipeDirection.RIGHT -> msqBouquetController.getRightChannel(chId)
            else -> null
        }
    }

    override fun getLanguages(): List<String> {
        // Returns the ids of the tracks currently selected in the track manager.
        return trackSelectionController.getSelectedTrackIds()
    }

    /**
     * @param delta in milliseconds
     */
    override fun seekBy(delta: Long) {
        // The target is clamped to 0..duration before the seek rules run, e.g. progress 10_000 and
        // delta -30_000 give 0; while the duration is unset both bounds are 0.
        seekToProgress((getProgress() + delta).coerceAtLeast(0).coerceAtMost(getDuration()).toInt())
    }

    override fun playAsset(asset: ShortAsset) {
        // A still active statistics session is stopped at the current progress and ad tracking
        // ends before the new asset is announced.
        if (statisticsController.isActive()) {
            statisticsController.onStop(getProgress())
            playbackStatistics.stopTracking()
        }
        statisticsController.onAssetChanged(now, asset)
    }

    override fun setQualityChangeListener(onQualityChanged: (currentLevel: Int, total: Int) -> Unit) {
        // On each format change the listener finds the new format's bitrate in the ascending list
        // and reports its 1-based rank, e.g. bitrates 800_000, 1_500_000 and 3_000_000 with a new
        // 1_500_000 format report (2, 3); formats of equal bitrate each trigger a call, and a null
        // format reports nothing.
        eventLogger.formatListener = { format ->
            val selectedVideoFormats = getSelectedVideoFormats()
            selectedVideoFormats.forEachIndexed { index, videoFormat ->
                if (format != null && videoFormat.bitrate == format.bitrate) {
                    onQualityChanged(index + 1, selectedVideoFormats.size)
                }
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Mirrors the player's playing status into isPlayingFlow.
        isPlayingFlow.value = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Idle and buffering only update the flow and statistics, ready resolves the start
        // position and starts tracking, and ended stops statistics and timers.
        when (playbackState) {
            Player.STATE_IDLE -> {
                Log.e(TAG, "Player.STATE_IDLE")
                _playerStateFlow.value = PlayerState.IDLE
            }

            Player.STATE_BUFFERING -> {
                Log.e(TAG, "Player.STATE_BUFFERING")
                statisticsController.onBuffering(getProgress())
                onLoading()
            }

            Player.STATE_READY -> {
                Log.e(TAG, "Player.STATE_READY")
                currentAssetMediaUrl?.also {
                    // The -1 marker is cleared on the first ready state; with ad breaks present
                    // the player goes back to 0.
                    initialPosition?.also {
                        if (it == -1L) {
                            initialPosition = null
                            if (hasBreaks()) {
                                player.seekTo(0)
                            }
                        }
                    }
                }
                // An explicit start position is sought again only for restarts whose ready
                // position differs from it; clearing it afterwards leaves later ready states
                // alone.
                initialPosition?.also {
                    if (player.currentPosition != it && currentAssetMediaUrl?.isRestart() == true) {
                        player.seekTo(it)
                    }
                }
                initialPosition = null
                playbackStatistics.updateStreamProgress(getProgress(), wallClockPosition())
                statisticsController.onProgress(getProgress(), !player.playWhenReady)
                onStarted()
            }

            Player.STATE_ENDED -> {
                Log.e(TAG, "Player.STATE_ENDED")
                statisticsController.onStop(getProgress())
                playbackStatistics.stopTracking()
                onPlaybackEnded()
            }
        }
        super<Player.Listener>.onPlaybackStateChanged(playbackState)
    }

    override fun onPlayerError(error: PlaybackException) {
        // A missing content key in the decoder caps the video size and publishes
        // CRYPTO_KEY_NOT_AVAILABLE; no on-screen error is raised.
        if ((error as? ExoPlaybackException)?.cause is MediaCodec.CryptoException && isKeyNotAvailable(error.cause as MediaCodec.CryptoException)) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSize(480, 272).build())
            Log.e(TAG, "CRYPTO_KEY_NOT_AVAILABLE error - set setMaxVideoSize to 480x272")
            _recoveryStateFlowFlow.value = DrmFailureReason.CRYPTO_KEY_NOT_AVAILABLE
            return
        }
        // DRM session and system errors try the L3 fallback once: not when L3 is already the
        // published reason, only while the URL data has not expired, and only before the stream
        // reached STATE_READY; otherwise the error continues to the checks below.
        if (error.cause is DrmSession.DrmSessionException || error.isDrmCodeSystemError()) {
            if (recoveryStateFlowFlow.value != DrmFailureReason.L3_SECURITY_LEVEL && expirableAssetData?.hasExpired == false && !newStreamHasStarted) {
                selectLowerQualityVideo()
                Log.e(TAG, "L3 security level error: $error")
                _recoveryStateFlowFlow.value = DrmFailureReason.L3_SECURITY_LEVEL
                return
            }
        }
        // Reason 0 is the merge exception's period count mismatch, published as its own recovery
        // reason.
        if (error.cause is MergingMediaSource.IllegalMergeException && (error.cause as MergingMediaSource.IllegalMergeException).reason == 0) {
            _recoveryStateFlowFlow.value = DrmFailureReason.PERIOD_COUNT_MISMATCH
            Log.e(TAG, "Period count mismatch: $error")
            return
        }
        // Errors that map to a DRM error kind end here with a message built from that kind's label
        // and code.
        error.toDrmErrorKind()?.also {
            reportFatalError(it, error)
            return
        }
        when {
            (error is ExoPlaybackException && error.isBehindLiveWindow) -> {
                // Falling behind the live window restarts playback instead of showing an error.
                player.restartPlayback()
            }

            (error is ExoPlaybackException && error.type == ExoPlaybackException.TYPE_RENDERER) && getContinueFromPinResult() -> {
                // The flow is set to NONE and then to MEDIA_CODEC_VIDEO_DECODER_EXCEPTION on the
                // main dispatcher, after which the flag is cleared so the next renderer error
                // reaches the generic branch.
                scope.launch {
                    withContext(Dispatchers.Main) {
                        _recoveryStateFlowFlow.value = DrmFailureReason.NONE
                    }
                    withContext(Dispatchers.Main) {
                        _recoveryStateFlowFlow.value = DrmFailureReason.MEDIA_CODEC_VIDEO_DECODER_EXCEPTION
                    }
                    setMuted(false)
                }
            }

            else -> {
                // Any other error is reported to analytics, stops ad tracking, goes to the debug
                // log and becomes the fatal on-screen message.
                reportAnalyticsError(error)
                playbackStatistics.stopTracking()
                debugViewAdapter.log(error.stackTraceToString())
                val osd = buildErrorOsd(error)
                _playerErrorsStateFlow.value = osd
            }
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        updateTrackSelection(tracks)
    }

    private fun updateTrackSelection(tracks: Tracks) {
        // An empty Tracks leaves the previous lists and selection untouched.
        if (tracks.isEmpty) return
        videoTracks.clear()
        val audioTracks = mutableListOf<Tracks.Group>()
        val textTracks = mutableListOf<Tracks.Group>()

        tracks.groups.forEach { trackGroup ->
            when (trackGroup.type) {
                C.TRACK_TYPE_TEXT -> {
                    textTracks.add(
                        trackGroup,
                    )
                }

                C.TRACK_TYPE_AUDIO -> {
                    audioTracks.add(
                        trackGroup,
                    )
                }

                C.TRACK_TYPE_VIDEO -> {
                    videoTracks.add(
                        trackGroup,
                    )
                }
            }
        }
        // Only audio and text go to the track manager; video groups stay in videoTracks for the
        // bitrate and DRM checks.
        trackSelectionController.setSelectedTracks(
            audioTracks.find { it.isSelected },
            textTracks.find { it.isSelected },
        )

        trackSelectionController.updateTracks(
            audioTracks,
            textTracks,
        )
    }

    private fun onPlaybackEnded() {
        // Ending publishes ENDED and stops the stop-marker and countdown timers.
        _playerStateFlow.value = PlayerState.ENDED
        stopTimers()
    }

    private fun onLoading() {
        _playerStateFlow.value = PlayerState.LOADING
    }

    private fun onStarted() {
        // Marks the stream as started, which disables the L3 fallback until stopTimers.
        newStreamHasStarted = true
        _playerStateFlow.value = PlayerState.STARTED
        currentAsset?.let { asset ->
            val eventTimelineCue by lazy {
                currentAssetMediaUrl?.let {
                    val eventTimelineCues by lazy {
                        val eventTimeline = it.mediaUrl.eventTimeline
                        eventTimeline?.let {
                            EventTimelineCueMapper.map(it, playbackStatistics.getAdBreaks())
                        }
                    }
                    val creditsStartPosition by lazy {
                        eventTimelineCues?.find { it.type == TimelineCueType.CREDITS }?.position ?: -1L
                    }
                    val duration = getDuration()
                    if (duration > 0 && creditsStartPosition >= 0) {
                        val delta = duration - creditsStartPosition
                        TimeUnit.MILLISECONDS.toSeconds(delta)
                    } else {
                        null
                    }
                }
            }
            // The credits value wins over the asset cue point; the chosen seconds become the
            // stop-marker end time in milliseconds.
            stopMarkerController.startTracking(
                asset = asset,
                startMarker = getProgress(),
                duration = getDuration(),
                endTime = (eventTimelineCue ?: assetCuePoints.getCuePoint(asset)).secondsToMillis(),
            )
            // The countdown uses the same value as its threshold, falling back to the default, and
            // gets a next countdown of 5 only when the credits cue was found.
            timer.startCountdown(
                almostThreshold = eventTimelineCue ?: assetCuePoints.getCuePoint(asset) ?: CountdownController.DEF_ALMOST_THRESHOLD,
                listener = playerTimerListener,
                nextCountdownDuration = if (eventTimelineCue != null) 5L else -1L,
            )
        }
    }

    // Resolves a backward seek; returns null when the seek is not allowed.
    private fun resolveFastForwardSeek(newProgress: Long): Long? {
        // Example with stream 0..600_000 and commercials 600_000..660_000: from 700_000 a seek to
        // 630_000 lands at 600_000, while from 630_000 any backward seek returns null.
        val segmentAtCurrentPoint = ffIntervals?.findSegmentAt(getProgress())
        val nextSegment = ffIntervals?.findSegmentAt(newProgress)
        var progress: Long? = null
        // For a restart from pause with fast-forward disallowed, a target before the start
        // position is clamped to it with a hint.
        if (isFastForwardDisallowed() && currentAssetMediaUrl?.let { it.isRestartFromPause() } == true) {
            if (newProgress < (currentAssetMediaUrl?.initialPosition ?: 0L)) {
                showSeekChannelMessage()
                return currentAssetMediaUrl?.initialPosition ?: newProgress
            }
        }
        // Backward seeks from inside commercials are refused, seeks into commercials snap to the
        // segment start, and otherwise the target stands and the countdown listener resets.
        if (segmentAtCurrentPoint?.type == SegmentType.COMMERCIALS) {
            // do nothing
        } else if (nextSegment?.type == SegmentType.COMMERCIALS) {
            progress = nextSegment.start
        } else {
            progress = newProgress
            playerTimerListener.onReset()
        }
        return progress
    }

    private fun showCommercialsMessage() {
        // The hint is suppressed when the first segment is skippable.
        if (ffIntervals?.getOrNull(0)?.isSkippable == true) return
        showSeekMessage("sg.ui.player.seek.commercial", "937")
    }

    private fun reportFatalError(errorType: DrmErrorKind, error: Exception) {
        // Reports the error, stops ad tracking and logs the translated label before publishing an
        // error-level message whose message code carries the stack trace.
        reportAnalyticsError(error)
        playbackStatistics.stopTracking()
        debugViewAdapter.log(DialogUtils.instance.getTranslator().translate(errorType.label))

        _playerErrorsStateFlow.value = OSDData(
            message = errorType.label,
            resultCode = errorType.errorCode,
            errorLevel = ErrorLevel.ERROR,
            messageCode = error.stackTraceToString(),
            messageQueryContext = MessageQueryContext.PLAYER,
            assetParams = getAssetParams(),
        )
    }

    private fun showSeekChannelMessage() {
        showSeekMessage("sg.ui.player.seek.channel", "936")
    }

    private fun showSeekMessage(message: String, errorCode: String) {
        // While the last hint's timer has not expired, new hints are dropped; otherwise the timer
        // restarts with a value of 5 in the units expireIn uses.
        if (debounceFFWDTimer.hasExpired) {
            debounceFFWDTimer = true.expireIn(5)
            _playerErrorsStateFlow.value = OSDData(
                message = message,
                osdHintCaption = "sg.ui.player.seek",
                showTurnOnWifi = false,
                resultCode = errorCode,
                errorLevel = ErrorLevel.INFO,
                messageQueryContext = MessageQueryContext.PLAYER,
                assetParams = getAssetParams(),
            )
        }
    }

    private fun sendPauseAnalytics() {
        // Sends nothing until both the asset URL and the asset are known.
        val localCurrentAssetMediaUrl = currentAssetMediaUrl ?: return
        val localCurrentAsset = currentAsset ?: return

        // Channels report the title of their current programme, other assets their own title.
        analytics.playerEvent(
            eventName = "pause",
            pageId = "details",
            startingPoint = localCurrentAssetMediaUrl.startedFrom,
            type = localCurrentAsset.type.type,
            assetTitle = (localCurrentAsset as? ShortChannel)?.now?.title ?: localCurrentAsset.title,
            contentOwner = localCurrentAsset.channelOrOwnerName(),
            seriesTitle = localCurrentAsset.seriesTitle(),
            contentGenre = null,
        )
    }

    private fun excludeUnsupportedTracks(keyInformation: List<ExoMediaDrm.KeyStatus>) {
        // status 2: output not allowed
        val keyIdsWithRequiredSecurityLevel = keyInformation.filter {
            it.statusCode == 2
        }.map { it.keyId }
        // No key with that status means nothing to exclude.
        if (keyIdsWithRequiredSecurityLevel.isEmpty()) return

        val selectedVideoFormats: List<Format> = getSelectedVideoFormats()

        // For each format of the selected video group, the format is excluded when any of its
        // common PSSH payloads, as hex, contains the hex of an affected key id.
        selectedVideoFormats
            .forEach { format ->
                format.drmInitData?.let { drmData ->
                    for (i in 0 until drmData.schemeDataCount) {
                        val schemeData = drmData[i]
                        if (schemeData.uuid == C.COMMON_PSSH_UUID) {
                            val keyForRendition = bytesToHex(schemeData.data)
                            keyIdsWithRequiredSecurityLevel.forEach {
                                if (keyForRendition.contains(bytesToHex(it))) {
                                    Log.d(TAG, "exclude ${format.bitrate} track based on AdaptationSet support")
                                    trackSelector.bitrateLimitationController.exclude(format)
                                }
                            }
                        }
                    }
                }
            }
    }

    private fun sendPlayAnalytics(assetMediaUrl: AssetMediaUrl) {
        val asset = assetMediaUrl.asset

        analytics.playerEvent(
            eventName = "play",
            pageId = "details",
            startingPoint = assetMediaUrl.startedFrom,
            type = asset.type.type,
            assetTitle = (asset as? ShortChannel)?.now?.title ?: asset.title,
            contentOwner = asset.channelOrOwnerName(),
            seriesTitle = asset.seriesTitle(),
            contentGenre = asset.toGenresJson(),
        )
    }

    /**
     * Reports only when an asset is known.
     */
    private fun reportAnalyticsError(error: Exception) {
        currentAsset?.let {
            analytics.trackException(error, it.id, it.type.type)
        }
    }

    private fun selectLowerQualityVideo() {
        // Picks the widest format narrower than 1280 from the selected video group, e.g. widths
        // 1920, 1280 and 854 pick 854; with none, nothing changes.
        getSelectedVideoFormats().filter {
            it.width < 1280
        }
            .maxByOrNull { it.width }?.also { filteredQualityFormat ->
                val restriction = when {
                    // Parental lock takes the bitrate restriction, a stored limit at or below the
                    // chosen format's bitrate takes the stored limit, and otherwise the chosen
                    // format's bitrate caps the video.
                    sharedPrefs.isParentalLockEnabled() -> getMaxBitrateRestriction()
                    shouldLimitBitrate(filteredQualityFormat) -> sharedPrefs.getMaxBitrate()
                    else -> filteredQualityFormat.bitrate
                }
                setParentalRestriction(restriction)
            }
    }

    /**
     * True only when a stored limit exists, does not exceed the format's bitrate, remember-me is
     * off and the network is connected.
     */
    private fun shouldLimitBitrate(filteredToLowQualityFormat: Format) = sharedPrefs.getMaxBitrate() != 0 && sharedPrefs.getMaxBitrate() <= filteredToLowQualityFormat.bitrate && !sharedPrefs.isRememberMe() && NetworkMonitor.isNetworkConnected(connectivityManager)

    /**
     * Two lowercase hex digits per byte, e.g. bytes 10 and -1 give "0aff"; null gives an empty
     * string.
     */
    private fun bytesToHex(bytes: ByteArray?): String {
        if (bytes == null) return ""

        val sb = java.lang.StringBuilder()
        for (b in bytes) {
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) sb.append("0")
            sb.append(hex)
        }
        return sb.toString()
    }

    private fun resolveSeekLimit(newProgress: Long, strictFFWDEnabled: Boolean): Long? {
        return if (strictFFWDEnabled) {
            resolveStrictSeek(newProgress)
        } else {
            resolveSeekWithoutFastForward(newProgress)
        }
    }

    private fun resolveSeekWithoutFastForward(newProgress: Long): Long {
        var progress: Long = newProgress
        // If the farthest point is inside commercials the seek stays there; if it is in a stream
        // segment the target is clamped to that segment's end; otherwise the target stands.
        // Example: farthest 500_000 in stream 0..600_000 and target 700_000 give 600_000 and a
        // hint.
        val segmentAtFarthestPoint = ffIntervals?.findSegmentAt(mostFarthestProgressPoint)
        if (segmentAtFarthestPoint?.type == SegmentType.COMMERCIALS) {
            showCommercialsMessage()
            progress = mostFarthestProgressPoint
        } else if (segmentAtFarthestPoint?.type == SegmentType.STREAM && progress > segmentAtFarthestPoint.end) {
            showCommercialsMessage()
            progress = segmentAtFarthestPoint.end
        }
        return progress
    }

    private fun resolveStrictSeek(newProgress: Long): Long? {
        // Strict forward seeks are refused from inside commercials, clamped to the current
        // segment's end when they reach it, and otherwise allowed; a hint appears whenever the
        // result differs from the target, e.g. current 100_000 in stream 0..600_000 and target
        // 650_000 give 600_000.
        val segmentAtCurrentPoint = ffIntervals?.findSegmentAt(getProgress())
        var seekToPosition: Long? = null
        if (segmentAtCurrentPoint?.type == SegmentType.COMMERCIALS) {
            // do nothing
        } else if (segmentAtCurrentPoint != null && newProgress >= segmentAtCurrentPoint.end.toInt()) {
            seekToPosition = segmentAtCurrentPoint.end
        } else {
            seekToPosition = newProgress
        }
        if (seekToPosition == null || seekToPosition != newProgress) showCommercialsMessage()
        return seekToPosition
    }

    companion object {
        private const val TAG = "Player controller"
        private const val EXCEPTION_KEY_NOT_IN_LICENSE = "Crypto key not available"
        private const val EXCEPTION_KEY_NOT_IN_LICENSE_2 = "requested key has not been loaded"
        private const val SECURITY_LEVEL_L3 = "L3"
        private const val SECURITY_KEY = "securityLevel"
    }
}
