/*
 * Plays a downloaded item offline in an ExoPlayer. The intent's downloadId extra is passed to the
 * view model. The view model's download flow is collected while the activity is resumed, and each
 * download it emits binds the controls and shows the age rating and genres. Then it either shows
 * an expired dialog or builds a media source that carries the stored Widevine key set and starts
 * at the saved position. The activity is itself the player, DRM, controls and countdown listener,
 * and reports play, pause and errors to analytics. Closing stores the content position, releases
 * the player and cancels the countdown.
 */
package app.norvator.tv.norvator.player.ui.offline

import app.analytics.AnalyticsTracker
import app.analytics.TrackableEvent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.BasePlayerActivity
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import app.player.controls.PlayerCallbacks
import app.player.controls.PlayerControls
import app.player.source.CountdownListener
import preview.ControlsActionsListener
import androidx.core.view.isVisible
import androidx.media3.ui.AspectRatioFrameLayout
import core.AnalyticsProvider
import app.di.core.DialogUtils
import core.activityViewModel
import app.di.core.openCaptionSettings
import app.player.source.CountdownController
import common.ApiVariants
import zenriza.ZenriZaViewModel
import app.player.controls.GestureHandler
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mapper.toAssetInfoList
import app.player.track.BitrateLimitedTrackSelector
import app.player.track.TrackSelectionManager
import app.di3.Translator
import tv.norvator.download_to_go.exoplayer.model.Asset
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadItemUtils

/**
 * Implements the player, controls, countdown and DRM listener interfaces itself, so this one
 * instance is registered with the player, the media source's DRM events, the control view and the
 * countdown.
 */
@UnstableApi
class OfflinePlayerActivity : BasePlayerActivity(), PlayerCallbacks, ControlsActionsListener, PlayerControls, CountdownListener,
    Player.Listener, TrackableEvent, DrmSessionEventListener {
    /**
     * Holds the selected download, tracking state and track lists; it is also added as a player
     * listener in attachPlayer, so it sees the same player events as this activity.
     */
    private val viewModel by activityViewModel<ZenriZaViewModel>()
    /**
     * Reads debugAdapter on first use, so it must not be touched before injection in onCreate, or
     * the lateinit throws UninitializedPropertyAccessException.
     */
    private val debugViewAdapter by lazy { debugAdapter }

    /**
     * Released both in closeActivity and in onDestroy; every use here assumes onCreate has already
     * injected it.
     */
    @Inject
    lateinit var player: ExoPlayer
    /**
     * Keeps the running track-selection collector so observeTrackSelection can cancel it before
     * starting another, leaving only one collector after a configuration change.
     */
    private var selectTrackJob: Job? = null

    @Inject
    internal lateinit var debugAdapter: ApiVariants

    @Inject
    internal lateinit var translator: Translator

    @Inject
    internal lateinit var trackController: TrackSelectionManager

    /**
     * Polls position and duration through the two functions below, which report 0 while the
     * duration is unknown; started on each STATE_READY with this activity as listener and
     * cancelled in closeActivity.
     */
    private val timer = CountdownController(
        scope = lifecycleScope,
        getProgress = ::getProgress,
        getDuration = ::getPlayerDuration
    )

    /**
     * Fetched from the provider on every access, not cached in a field.
     */
    private val analytics: AnalyticsTracker
        get() = AnalyticsProvider.tracker()

    // --- Lifecycle ---
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before attachPlayer and the track-selector check, which both read
        // the lateinit player.
        ExApplication.appComponent().injectOfflinePlayerActivity(this)
        bindViews()
        playerControlView.setOnToucheListener(this)
        attachPlayer()
        startObservers()
        setProgressVisible(true)
        // Only selects the download; playback itself starts later, when the download flow emits
        // while the activity is resumed.
        handleIntentDownloadId(intent)
        (player.trackSelector as? BitrateLimitedTrackSelector)?.let {
            viewModel.setTrackSelectionController(
                TrackSelectionManager(
                    trackController.trackNameProvider,
                    trackController.trackHelper,
                    it
                )
            )
        }
    }

    /**
     * Reuses the running activity for a new download: the player is attached to the view again and
     * the new intent's id is selected.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        attachPlayer()
        setProgressVisible(true)
        handleIntentDownloadId(newIntent)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    override fun onPause() {
        // In picture-in-picture mode playback keeps running; otherwise both the player and the
        // view model's tracking are paused.
        if (!isInPictureInPictureMode) {
            player.pause()
            viewModel.pauseTracking()
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    // --- Binding views and player ---
    private fun attachPlayer() {
        player.apply {
            addListener(this@OfflinePlayerActivity)
            addListener(viewModel)
        }.also {
            playerView.player = it
        }
    }

    private fun startObservers() {
        observeTrackSelection()
        observePlayWhenReady()
        observeCurrentDownload()
    }

    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * True only when the extra exists and is true; missing extras give false.
     */
    fun hasNoConnection(): Boolean {
        return intent.extras?.getBoolean("no_connection") == true
    }

    override fun onBeforeConfigurationChange() {}

    /**
     * After a configuration change the track list is reloaded and the selection collector is
     * replaced, because observeTrackSelection cancels the previous job first.
     */
    override fun onAfterConfigurationChange() {
        refreshTracks()
        observeTrackSelection()
    }

    /**
     * Choosing caption settings from the track view finishes this activity before opening the
     * settings screen.
     */
    private val trackSelectionCallback = AudioTextTrackSelectionView.Callback {
        finish()
        openCaptionSettings()
    }

    /**
     * While the duration is C.TIME_UNSET, both position and duration read as 0, so the countdown
     * never sees a position without a known length.
     */
    private fun getProgress(): Long {
        return if (player.duration == C.TIME_UNSET) 0 else player.currentPosition
    }

    private fun getPlayerDuration(): Long {
        return if (player.duration == C.TIME_UNSET) 0 else player.duration
    }

    // --- Playback state ---

    private fun getDurationOrDefault(defaultDuration: Long): Long {
        // TIME_UNSET is negative, so before the player knows the length the caller's value is
        // used; for example, unset duration with an asset duration of 5400000 returns 5400000.
        val duration = player.duration.takeIf { it > 0 }
        return duration ?: defaultDuration
    }

    /**
     * By default, dismissing the dialog closes the activity without PiP; the cast warning passes
     * false to stay open.
     */
    private fun showDialog(message: String, title: String? = null, closeActivity: Boolean = true) {
        DialogUtils.showMessageDialog(
            this,
            message, title
        ) { if (closeActivity) closeWithoutPip() }
    }

    private fun showAssetInfo(assetData: Asset) {
        showContentInfo(assetData.ageRating, assetData.genres, translator, viewModel.config.getPlayerOverlayType())
    }

    /**
     * Controls and content info are set up even for an expired download, which then only shows the
     * expired dialog and never touches the player. Otherwise the licence renewal is requested, and
     * the media source's DRM events go to this activity on the main looper. requireNotNull throws
     * IllegalArgumentException if the item has no download request.
     */
    private fun startOfflinePlayback(offlineDownload: DownloadItem) {
        val download = offlineDownload.download
        bindDataModel(createPlayerDataModel(offlineDownload))

        showAssetInfo(download.asset)

        if (DownloadItemUtils.isExpired(download)) {
            showExpiredDialog()
        } else {
            viewModel.renewLicense(download)
            val mediaSource =
                viewModel.createMediaSource(withOfflineLicense(requireNotNull(offlineDownload.downloadRequest).toMediaItem(), download.offlineLicense), null).apply {
                    addDrmEventListener(
                        Handler(Looper.getMainLooper()),
                        this@OfflinePlayerActivity
                    )
                }

            startPlayback(
                mediaSource = mediaSource,
                offlineDownload = download,
                markerParam = download.lastPosition
            )
        }
    }

    /** A protected download plays with its offline licence: its key set in the item's DRM settings. */
    private fun withOfflineLicense(item: MediaItem, license: ByteArray?): MediaItem = license?.let {
        // A null licence returns the item unchanged.
        item.buildUpon().setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setKeySetId(it).build()).build()
    } ?: item

    /**
     * The duration is a lambda, so it is evaluated on each read: the player's length once known,
     * else the asset's. The stop marker falls back to 0 when no position was saved, and every flag
     * is false.
     */
    private fun createPlayerDataModel(offlineDownload: DownloadItem) = PlayerDataModel(
        toDownloadAsset(offlineDownload.download),
        episode = toShortDownloadAsset(offlineDownload.download),
        0L,
        endTime = 0L,
        stopMarkerPosition = offlineDownload.download.lastPosition ?: 0L,
        duration = { getDurationOrDefault(offlineDownload.download.asset.duration) },
        hasBookmark = false,
        isFav = false,
        isRestart = false,
        isLive = false,
        isPlaying = false,
        null,
        null,
        timelineCues = null
    )

    private fun toDownloadAsset(download: Download) = DownloadAsset(
        download.id,
        download.asset.title,
        download.asset.ageRating,
        genre = download.asset.genres,
        drmScheme = download.asset.drmSchemes.toAssetInfoList(),
        mediaType = download.asset.mediaTypes.toAssetInfoList()
    )

    /**
     * Returns null when the asset has no originId, so downloads without one get no episode model.
     */
    private fun toShortDownloadAsset(download: Download) =
        download.asset.originId?.let { originId ->
            DownloadAsset(
                download.id,
                originId,
                download.asset.ageRating,
                assetTitle = download.asset.title,
                assetSeriesTitle = download.asset.seriesTitle,
                episode = download.asset.episode
            )
        }

    private fun showExpiredDialog() {
        showDialog(
            translator.translate("sg.ui.download.osd.expired.offline.desc"),
            translator.translate("sg.ui.download.osd.expired.renew")
        )
    }

    private fun observeCurrentDownload() {
        // launchWhenResumed suspends collection while the activity is not resumed. Null emissions
        // are ignored, and each download is shown by bringing this activity forward, broadcasting
        // "pip_close", then starting playback.
        lifecycleScope.launchWhenResumed {
            viewModel.download.collect { offlineDownload ->
                offlineDownload?.let {
                    navigateTo(OfflinePlayerActivity::class.java)
                    sendBroadcast(Intent("pip_close"))
                    startOfflinePlayback(it)
                }
            }
        }
    }

    private fun observePlayWhenReady() {
        lifecycleScope.launchWhenResumed {
            // The view model's playing state drives the play button and switches analytics
            // tracking on or off.
            viewModel.isPlaying.collect { isPlaying ->
                playerControlView.setPlaying(isPlaying)
                if (isPlaying) viewModel.releaseTracking() else viewModel.pauseTracking()
            }
        }
    }

    private fun observeTrackSelection() {
        selectTrackJob?.cancel()
        selectTrackJob = lifecycleScope.launch {
            trackSelectionView.onSelectedFlow.collect { track ->
                viewModel.onTrackSelected(track)
            }
        }
    }

    /**
     * The track button is shown only when the view model reports a track choice.
     */
    fun refreshTracks() {
        trackSelectionView.apply {
            setTracks(viewModel.getTracks(), trackSelectionCallback)
            setActiveTracks(viewModel.getLanguages())
        }
        playerControlView.setTrackSelectionVisible(viewModel.hasTrackSelection())
    }

    private fun startPlayback(
        mediaSource: MediaSource,
        offlineDownload: Download,
        markerParam: Long?
    ) {
        hideSystemUi()

        // A saved position of zero or less counts as none: lastPosition 0 becomes null, so there
        // is no seek and progress is reported as 0.
        var marker = markerParam
        if (marker != null && marker <= 0) {
            marker = null
        }
        player.apply {
            setMediaSource(mediaSource)
            // Inside apply this resolves to the player's own seekTo, and it is issued before
            // prepare so loading begins at the marker.
            marker?.let { seekTo(it) }
            prepare()
            playWhenReady = true
            reportPlay(offlineDownload)
            // Right after prepare the player may not know its duration yet, so the asset's
            // duration is the fallback.
            viewModel.updateProgress(marker ?: 0, getDurationOrDefault(offlineDownload.asset.duration))
        }
    }

    override fun bindDataModel(playerDataModel: PlayerDataModel) {
        // This activity is passed as all three listeners the control view takes.
        playerControlView.setupControls(playerDataModel, this, this, this)
    }

    fun isPlaying(): Boolean = player.isPlaying

    override fun seekTo(newProgress: Int) {
        seekTo(newProgress.toLong())
    }

    private fun seekTo(seekTimeInMillis: Long) {
        // Once the duration is known, the target is kept within 0..duration; for example, seeking
        // 10000 ms back from 4000 ms lands on 0.
        val coerceAtMost = seekTimeInMillis
            .coerceAtLeast(0)
            .coerceAtMost(player.duration)
        player.seekTo(coerceAtMost)
    }

    /**
     * Casting is refused with a message and the activity stays open.
     */
    override fun onCastClick() {
        showDialog(
            translator.translate("sg.ui.player.mirror_block"),
            translator.translate("sg.ui.error.player"),
            false
            )
    }

    fun seekBy(seek: Long) {
        seekTo(player.currentPosition + seek)
    }

    /**
     * Pausing reports a pause event; resuming only restarts tracking and playback, since a play
     * event is reported in startPlayback alone.
     */
    override fun togglePlayPause() {
        if (player.isPlaying) {
            player.pause()
            viewModel.pauseTracking()
            reportPause()
        } else {
            viewModel.releaseTracking()
            player.play()
        }
    }

    fun updatePlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    fun mapPosition(position: Long): Long = position

    fun onStreamProgress(streamProgress: Long) {}

    fun onSeekPreview(position: Int) {}

    fun playerTap() {}

    fun swipe(direction: GestureHandler.SwipeDirection) {}

    fun playOver() {}

    fun onControlsVisible() {}

    fun onControlsHidden() {}

    fun onFastForward() {}

    fun onStartOver() {}

    fun onLiveClicked() {}

    override fun onFinish() {}

    override fun onNextEpisode() {
        closeActivity()
    }

    private fun reportPause() {
        // Nothing is sent when no download is selected. A missing content type becomes an empty
        // string, and genres are joined with SEPARATOR, or passed as null when absent.
        val g = viewModel.currentDownload ?: return
        analytics.playerEvent(
            "pause", "details",
            PlayerStartingPoint.MANUAL,
            DownloadItemUtils.contentType(g).orEmpty(),
            g.asset.title,
            seriesTitle = g.asset.seriesTitle,
            contentGenre = g.asset.genres?.joinToString(SEPARATOR)
        )
    }

    private fun reportPlay(offlineDownload: Download) {
        analytics.playerEvent(
            "play", "details",
            PlayerStartingPoint.MANUAL,
            DownloadItemUtils.contentType(offlineDownload).orEmpty(),
            offlineDownload.asset.title,
            seriesTitle = offlineDownload.asset.seriesTitle,
            contentGenre = offlineDownload.asset.genres?.joinToString(SEPARATOR)
        )
    }

    /**
     * Analytics identifies this screen by PAGE_ID.
     */
    override fun getEventName(): String = PAGE_ID

    // Listener
    override fun onPlayerError(error: PlaybackException) {
        // The exception is tracked only when a download is selected.
        super.onPlayerError(error)
        viewModel.currentDownload?.let {
            analytics.trackException(error, it.id, it.asset.assetId)
        }

        // DRM session failures get no dialog here; onDrmSessionManagerError shows its own DRM
        // message, so the user sees one dialog, not two.
        if (error.cause !is DrmSession.DrmSessionException) {
            showDialog(
                translator.translate("sg.ui.error.player.stream_problem"),
                translator.translate("sg.ui.error.player")
            )
        }
    }

    override fun onDrmSessionManagerError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        error: Exception
    ) {
        super.onDrmSessionManagerError(windowIndex, mediaPeriodId, error)
        // Dismissing this dialog closes the activity.
        showDialog(
            translator.translate("sg.ui.error.player.drm.unknown"),
            translator.translate("sg.ui.error.player")
            )
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // READY can arrive many times, after seeks and rebuffering. Only the first one keeps the
        // screen on and starts the rating overlay, while each one hides the spinner, starts the
        // stats timer and countdown, and refreshes the tracks.
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                setProgressVisible(true)
            }
            Player.STATE_READY -> {
                if (this.isInitialStart()) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    startRatingOverlayLoop()
                }
                setProgressVisible(false)
                viewModel.startStatsTimer()
                timer.startCountdown(listener = this)
                markNotInitialStart()
                refreshTracks()
            }
            Player.STATE_ENDED -> {
                // The end of the content releases the keep-screen-on flag and closes the player.
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                closeActivity()
            }
            else -> Unit
        }
        super.onPlaybackStateChanged(playbackState)
    }

    // PlayerCallbacks
    override fun onPauseChanged(isFromPause: Boolean) {}

    override fun onAssetChanged(asset: ShortAsset?) {}

    override fun onAssetClicked(asset: ShortAsset?) {}

    override val adapter: ApiVariants
        get() = debugViewAdapter

    override fun onCountdown(countdownInSeconds: Int) {}

    fun onPlayerAction() {}

    override fun onPlayerTap() {}

    override fun onBreakEnded(positionAfterBreak: Long?, id: String?) {}

    /**
     * Both parameters are ignored.
     */
    override fun closeActivity(
        epg: ShortAsset?,
        fromPIP: Boolean
    ) {
        // The position must be read before release, because the released player can no longer
        // report where playback stopped.
        viewModel.updatePosition(player.contentPosition)
        player.release()
        timer.cancelTimer()
        debugAdapter.reset()
        closeWithoutPip()
    }

    override fun onPipExit() {
        // After leaving picture-in-picture, the screen is kept on again and the first-start
        // overlay is not replayed.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        markNotInitialStart()
    }

    override fun onRewind() {

    }
    private fun handleIntentDownloadId(fromIntent: Intent?) {
        // Without a downloadId extra, the current selection is left unchanged.
        val id = fromIntent?.extras?.getString("downloadId") ?: return
        viewModel.selectDownloadById(id)
    }


    // The controls' actions an offline player has: back closes it, the track button opens the track
    // choice, replay and restart start over; live, restart and casting actions do not apply offline.
    override fun onBack() = closeActivity()

    override fun onSeekTo(position: Int) = seekTo(position.toLong())

    override fun onFavouriteClick() {}

    override fun onReplay() = seekTo(0L)

    override fun onFullscreenToggle() {}

    override fun onMute() {
        // Any volume above zero mutes to 0, and mute restores full volume 1, not the earlier
        // level.
        player.volume = if (player.volume > 0f) 0f else 1f
    }

    override fun goToLive() {}

    override fun openTrackSelection() {
        // The list is refreshed before the view is toggled, so it opens with the current tracks
        // and active languages.
        refreshTracks()
        trackSelectionView.isVisible = !trackSelectionView.isVisible
    }

    override fun playAsset(asset: ShortAsset) {}

    override fun showAssetInfo(asset: ShortAsset) {}

    override fun restartFromBeginning() = seekTo(0L)

    override fun startRestart(fromPlayPause: Boolean) {}

    // The progress shown comes from the player itself.
    override fun setProgressUpdatesEnabled(enabled: Boolean) {}

    /**
     * Moves 10000 ms back through seekBy, so the result is clamped like any seek.
     */
    override fun on10SecBackward(withAnimation: Boolean) = seekBy(-TEN_SECONDS_MS)

    override fun on10SecForward(withAnimation: Boolean) = seekBy(TEN_SECONDS_MS)

    override fun onSwipe(direction: GestureHandler.SwipeDirection) = swipe(direction)

    override fun zoomIn() {
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    override fun zoomOut() {
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    override fun changeControlsVisibility(forceHide: Boolean, withAnimation: Boolean) {
        // Acts as a toggle: controls are shown only when they are gone and no hide is forced, so
        // with controls visible they are hidden. The resulting state then picks the visible or
        // hidden callback.
        playerControlView.setControlsVisible(!forceHide && playerControlView.areControlsGone)
        if (!playerControlView.areControlsGone) onControlsVisible() else onControlsHidden()
    }

    // The countdown keeps the download's stop marker up to date.
    override fun onProgress(progress: Long) = viewModel.updateProgress(progress, getPlayerDuration())

    override fun onReset() {}

    override fun onCancelled() {}

    override fun onThirtySecondsPassed() {}

    override fun onNearEnd() {}

    companion object {
        /**
         * SEPARATOR joins genre names in the analytics events.
         */
        private const val TEN_SECONDS_MS = 10_000L
        private const val PAGE_ID = "player"
        private const val SEPARATOR = ", "
    }
}
