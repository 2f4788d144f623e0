package app.norvator.tv.norvator.player.ui

import android.media.AudioManager
import android.os.Bundle
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import app.bookmark.BookmarkAction
import app.di.core.openCaptionSettings
import app.di.module.AppPreferences
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.player.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.player.suggestions.SuggestionsView
import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView
import app.player.controls.EpgListener
import app.player.controls.ErrorOsdPresenter
import app.player.controls.GestureHandler
import app.player.controls.PlayerCallbacks
import app.player.controls.PlayerControls
import app.player.di.AppModule
import app.player.di.DaggerPlayerComponent
import app.player.di.PlayerModule
import app.player.di2.PlayerViewModel
import app.player.source.ChangeEpgWatcher
import app.player.source.CountdownListener
import app.player.source.CurrentEpgTracker
import app.player.source.PlayerState
import app.player2.BlackoutsManager
import app.suggestions.SuggestionCallback
import app.player3.MirrorPlayerProvider
import app.player3.PlayerControl
import app.ui.navbar.LogOutEvent
import cast.CastController
import cast2.CastDialogFactory
import cast2.CastMenuPopup
import common.ApiVariants
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import norvaren.NorvaRenContract
import norvaren.PinAction
import norvaren.PinContractData
import norvaren.PinOutcome
import preview.ControlsActionsListener
import util.isPictureInPictureSupported
import util.openAsset

/**
 * The online player: plays an asset's media URL (VOD, live, catch-up, restart) with the controls,
 * ads, the programme on air, binge watching and suggestions, the fingerprint overlay and PiP.
 * Started by `playAsset` with the asset in "emptyAsset" (or a [CurrentAssetInfo] in "shortAsset"
 * and the programme in "episode"), "playlistParam", "starting_point", "is_restart" and "add_bookmark".
 * Its parts come from the player component (fields below, set by PlayerActivityInjector).
 */
@UnstableApi
class PlayerActivity : BasePlayerActivity(), CountdownListener, EpgListener, ControlsActionsListener, PlayerCallbacks, PlayerControls {

    lateinit var audioManager: AudioManager
    lateinit var blackoutsManager: BlackoutsManager
    lateinit var castDialog: CastMenuPopup
    lateinit var changeEpgForChannelWatcher: ChangeEpgWatcher
    lateinit var debugAdapter: ApiVariants
    lateinit var logOutEvent: LogOutEvent
    lateinit var mirrorHandler: CastController
    lateinit var mirrorPlayerProvider: MirrorPlayerProvider
    lateinit var playerController: PlayerControl
    lateinit var playerViewModel: PlayerViewModel
    lateinit var restartEpgUpdater: CurrentEpgTracker
    lateinit var sharedPrefs: AppPreferences
    lateinit var translator: Translator

    /** Set while an ad break plays from the ad library, so later ad data does not change the controls. */
    var shouldIgnoreAdEvents = false

    /** Set when the media is played by its owner's app, so closing does not report a stop marker. */
    var isHandledByExternalOwner = false

    var currentAssetMediaUrl: AssetMediaUrl? = null
        private set

    var currentShortAsset: ShortAsset? = null
        private set

    private var playlistParam: String? = null
    private var isLiveTvSetUp = false
    private var areProgressUpdatesEnabled = true
    private val adEventListener by lazy { AdEventListener(this) }
    private val bingeWatchingView by lazy { findViewById<BingeWatchingView>(R.id.binge_watching) }
    private val suggestionsView by lazy { findViewById<SuggestionsView>(R.id.suggestions) }
    private val tenSecSeekView by lazy { findViewById<TenSecSeekView>(R.id.ten_sec_seek) }
    private val norvaRenContract = registerForActivityResult(NorvaRenContract()) { it.doOnResult(it.pinResult) }

    override val adapter: ApiVariants
        get() = debugAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerPlayerComponent.builder()
            .setPlayerModule(AppModule(this))
            .setExoPlayerControllerModule(PlayerModule(this))
            .setCastDialogModule(CastDialogFactory(this))
            .setExApplicationComponent(ExApplication.appComponent())
            .build()
            .attach(this)
        playerView.player = playerController.player
        playerControlView.setOnToucheListener(this)
        playerControlView.toolbar.inflateMenu(R.menu.player_toolbar_menu)
        playerControlView.toolbar.setOnMenuItemClickListener(playerControlView::onMenuItemSelected)
        hideSystemUi()
        collectFlows()
        startFromIntent()
    }

    override fun onResume() {
        super.onResume()
        playerViewModel.registerNetworkCallback()
        playerViewModel.checkFingerprintAvailability()
    }

    override fun onPause() {
        // In PiP the screen is paused but still shows the video, so playback goes on.
        if (!isInPictureInPictureMode) playerController.setPlayWhenReady(false)
        playerViewModel.unregisterNetworkCallback()
        super.onPause()
    }

    override fun onDestroy() {
        changeEpgForChannelWatcher.stop()
        blackoutsManager.stop()
        releasePlayer()
        super.onDestroy()
    }

    override fun onBackPressed() {
        closeActivity()
    }

    override fun shouldEnterPip(): Boolean =
        isPictureInPictureSupported(ExApplication.appComponent().appConfigProvider) && playerController.isPlaying()

    override fun onBeforeConfigurationChange() = Unit

    override fun onAfterConfigurationChange() {
        currentAssetMediaUrl?.let { bindDataModel(createDataModel(it)) }
    }

    private fun collectFlows() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch { playerViewModel.mediaUrlStateFlow.collect(MediaUrlCollector(this@PlayerActivity)) }
                launch { AuthenticationLauncher(logOutEvent, this@PlayerActivity).execute() }
                launch { ControlsUpdateLauncher(playerViewModel.showForceLogoutNotificationSharedFlow, this@PlayerActivity).execute() }
                launch {
                    FingerprintOverlayLauncher(playerViewModel.fingerprintOverlayModel.filterNotNull(), this@PlayerActivity).execute()
                }
                launch { playerViewModel.notificationStateFlow.collect(::showError) }
                launch { playerController.playerErrorsStateFlow.collect { if (it.message.isNotEmpty()) showError(it) } }
                launch { playerController.playerStateFlow.collect(::onPlayerState) }
                launch { playerController.isPlayingFlow.collect { playerControlView.setPlaying(it) } }
                launch {
                    playerController.recoveryStateFlowFlow.collect { reason ->
                        // A DRM failure is retried once with the reason, which picks a lower security level or quality.
                        if (reason != PlayerControl.DrmFailureReason.NONE) {
                            currentAssetMediaUrl?.let { playerController.loadMediaUrl(this@PlayerActivity, it, adEventListener, reason) }
                        }
                    }
                }
                launch { playerViewModel.onLogoutSuccessSharedFlow.collect { finishPlayback() } }
                launch { playerViewModel.bingeWatchingStateFlow.collect { showBingeWatching(it.first) } }
                launch { playerViewModel.suggestionStateFlow.collect(::showSuggestions) }
                launch { trackSelectionView.onSelectedFlow.collect { playerController.onTrackSelected(it) } }
                launch { playerViewModel.onMobileDataFlow.collect { if (currentAssetMediaUrl != null) applyMobileDataSettings() } }
            }
        }
    }

    private fun startFromIntent() {
        val assetInfo = intent.getSerializableExtra("shortAsset") as? CurrentAssetInfo
        val asset = intent.getSerializableExtra("episode") as? ShortAsset
            ?: assetInfo?.asset
            ?: intent.getSerializableExtra("emptyAsset") as? ShortAsset
        playlistParam = intent.getStringExtra("playlistParam")
        val startingPoint = intent.getSerializableExtra("starting_point") as? PlayerStartingPoint ?: PlayerStartingPoint.MANUAL
        val isRestart = intent.getBooleanExtra("is_restart", false)
        PlaybackStartAction(this, asset, asset?.id, null, isRestart, false, startingPoint).invoke()
    }

    /**
     * Starts [asset] (or, without one, the channel [assetId]) once it passes the parental check:
     * [resumeWatchnext] restarts a live programme from its beginning, [resumePlayerTimer] starts
     * it paused, [startPositionMs] is where to start (null: from the stop marker).
     */
    fun launchPlayback(
        asset: ShortAsset?,
        assetId: String?,
        startPositionMs: Long?,
        resumeWatchnext: Boolean,
        resumePlayerTimer: Boolean,
        startingPoint: PlayerStartingPoint
    ) {
        lifecycleScope.launch {
            val toPlay = asset ?: assetId?.let { playerViewModel.fetchChannel(it) }
            if (toPlay == null) {
                finishPlayback()
                return@launch
            }
            // Restricted content plays only after the PIN; a refused or cancelled PIN closes the player.
            if (playerViewModel.checkNorvaRen(toPlay)) {
                startPlayback(toPlay, resumeWatchnext, startPositionMs, resumePlayerTimer, startingPoint)
            } else {
                norvaRenContract.launch(PinContractData(PinAction.VERIFY) { result ->
                    if (result == PinOutcome.SUCCESSFUL_VERIFICATION) {
                        startPlayback(toPlay, resumeWatchnext, startPositionMs, resumePlayerTimer, startingPoint)
                    } else {
                        finishPlayback()
                    }
                })
            }
        }
    }

    private fun startPlayback(
        toPlay: ShortAsset,
        resumeWatchnext: Boolean,
        startPositionMs: Long?,
        resumePlayerTimer: Boolean,
        startingPoint: PlayerStartingPoint
    ) {
        if (!applyMobileDataSettings()) return
        setProgressVisible(true)
        currentShortAsset = toPlay
        playerController.playAsset(toPlay)
        playerViewModel.startPlayback(toPlay, resumeWatchnext, startPositionMs, resumePlayerTimer, startingPoint)
    }

    /**
     * The mobile data settings: with "Wi-Fi only" nothing plays off Wi-Fi (its notice closes the
     * player); else the chosen mobile-data quality caps the stream off Wi-Fi, and nothing on Wi-Fi.
     */
    private fun applyMobileDataSettings(): Boolean {
        val onWifi = playerViewModel.isWifiConnected()
        if (!onWifi && sharedPrefs.blockStreamViaCellular) {
            playerController.setPlayWhenReady(false)
            showError(OSDData(message = "sg.ui.mobiledata.wifi.desc", osdHintCaption = "sg.ui.mobiledata.wifi.only", showTurnOnWifi = true, withErrorCodeDisplay = false, closeActivity = true))
            return false
        }
        val limit = sharedPrefs.mobileDataRestriction
        playerController.setParentalRestriction(if (onWifi || limit <= 0) Int.MAX_VALUE else limit)
        return true
    }

    /** Plays [currentAsset] again from [startTimeMs], e.g. after the ad [scheduledAdId] ended. */
    fun startPlaybackAsync(currentAsset: ShortAsset?, startTimeMs: Long?, scheduledAdId: String?) {
        debugAdapter.log("restart after ad $scheduledAdId at $startTimeMs")
        launchPlayback(currentAsset, currentAsset?.id, startTimeMs, false, false, PlayerStartingPoint.AUTOSTART)
    }

    /** Switches to [asset] (next episode, suggestion, channel), [autoplay] when the player chose it. */
    fun playAsset(asset: ShortAsset, playlist: String?, autoplay: Boolean) {
        playerController.stopTimers()
        playerViewModel.clearBingeWatchState()
        playlistParam = playlist
        launchPlayback(asset, asset.id, null, false, false, if (autoplay) PlayerStartingPoint.AUTOSTART else PlayerStartingPoint.MANUAL)
    }

    /** Plays the media URL the view model got for the current asset. */
    fun handleMediaUrl(assetMediaUrl: AssetMediaUrl) {
        currentAssetMediaUrl = assetMediaUrl
        val asset = assetMediaUrl.asset
        playerController.setChannelId((asset as? ShortChannel)?.id ?: (asset as? ShortEpg)?.channelId)
        playerController.setQualityChangeListener { level, total -> playerControlView.setToolbarProgress(level, total) }
        playerController.loadMediaUrl(this, assetMediaUrl, adEventListener)
        bindDataModel(createDataModel(assetMediaUrl))
        playerViewModel.checkFingerprintAvailability()
        restartEpgUpdater.setInitialEpg(asset)
        if (asset is ShortChannel) {
            changeEpgForChannelWatcher.watch(asset.id, asset.now as? ShortEpg)
            blackoutsManager.watch(asset) { launchPlayback(it, it.id, null, false, false, PlayerStartingPoint.AUTOSTART) }
        } else {
            changeEpgForChannelWatcher.stop()
            blackoutsManager.stop()
        }
    }

    private fun createDataModel(assetMediaUrl: AssetMediaUrl): PlayerDataModel {
        val asset = assetMediaUrl.asset
        val epg = (asset as? ShortChannel)?.now ?: asset as? ShortEpg
        return PlayerDataModel(
            asset = asset,
            episode = intent.getSerializableExtra("episode") as? ShortAsset,
            startTime = (epg as? ShortEpg)?.startTime ?: assetMediaUrl.startTime,
            endTime = (epg as? ShortEpg)?.endTime ?: -1L,
            stopMarkerPosition = assetMediaUrl.initialPosition ?: 0L,
            duration = { playerController.getDuration() },
            hasBookmark = intent.getBooleanExtra("add_bookmark", false),
            isFav = false,
            isRestart = assetMediaUrl.isRestart(),
            isLive = asset.isLiveStream() && !assetMediaUrl.isRestart(),
            isPlaying = !assetMediaUrl.isPaused(),
            ffIntervals = null,
            restartBufferInMillis = null,
            timelineCues = null,
        )
    }

    override fun bindDataModel(playerDataModel: PlayerDataModel) {
        playerControlView.setupControls(playerDataModel, this, this, this)
        playerControlView.prepareMenu(playerControlView.toolbar.menu)
        // The channel list: set up once, the first time a channel plays; hidden for anything else.
        val isChannel = playerDataModel.asset.isLiveStream()
        if (isChannel && !isLiveTvSetUp) playerControlView.setupLiveTv(this, this, this, this)
        isLiveTvSetUp = isLiveTvSetUp || isChannel
        playerControlView.setLiveTvVisible(isChannel)
        val channel = playerDataModel.asset as? ShortChannel ?: return
        lifecycleScope.launch { playerControlView.setFavourite(playerViewModel.isFavourite(channel.id)) }
    }

    private fun onPlayerState(state: PlayerState) {
        setProgressVisible(state == PlayerState.LOADING)
        if (state == PlayerState.STARTED && isInitialStart()) {
            markNotInitialStart()
            playerViewModel.startFingerprintScan()
        }
        if (state == PlayerState.ENDED) onFinish()
    }

    /** The next episode, offered near the end with a countdown; a tap elsewhere dismisses it. */
    private fun showBingeWatching(info: BingeWatchInfo?) {
        val next = info?.asset
        bingeWatchingView.isVisible = next != null
        next ?: return
        bingeWatchingView.setData(next)
        bingeWatchingView.setRemainingSeconds(info.countdown)
        bingeWatchingView.setPosterOnClickListener { playAsset(next, info.playlist, false) }
        bingeWatchingView.setCancelOnClickListener { playerViewModel.clearBingeWatchState() }
    }

    /** What to watch next, offered near the end. */
    private fun showSuggestions(suggestions: NextAssetsModel?) {
        val model = suggestions?.takeIf { it.assets.isNotEmpty() }
        suggestionsView.isVisible = model != null
        model ?: return
        suggestionsView.bind(model, object : SuggestionCallback {
            override fun onSuggestionClicked(asset: ShortAsset, playlistParam: String?) = playAsset(asset, playlistParam, false)

            override fun onViewAllClicked() = playerViewModel.clearBingeWatchState()
        })
    }

    private fun showError(osd: OSDData) {
        setProgressVisible(false)
        errorOsdPresenter.show(osd)
    }

    /** Shows the player's and the server's errors; OK closes the player when nothing plays behind it. */
    private val errorOsdPresenter by lazy {
        ErrorOsdPresenter(this, translator, object : ErrorOsdPresenter.ErrorOsdCallback {
            override fun onErrorShown(translatedLabel: String, errorOSD: OSDData) = playerController.showError(translatedLabel, errorOSD)

            override fun onDismiss() {
                playerController.clearPlayerError()
                if (currentAssetMediaUrl == null) finishPlayback()
            }

            override fun onCloseActivity() = finishPlayback()

            override fun canPurchase() = playerViewModel.isFlavorEnabled()

            override fun redirectToFragment(fragment: Fragment) {
                supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
            }

            override fun onFallback() = finishPlayback()
        })
    }

    fun showAdBreak(adBreakData: NorvatorAdBreakData) {
        shouldIgnoreAdEvents = true
        playerControlView.setAdsContainerParams(adBreakData)
    }

    fun handleAdEnd() {
        shouldIgnoreAdEvents = false
        playerControlView.hideAdsContainer()
    }

    /** Saves where the user stopped and lets the player go. */
    fun releasePlayer() {
        if (!isHandledByExternalOwner) playerController.getStopMarker()
        playerViewModel.stopFingerprintScan()
        playerController.releasePlayback()
    }

    fun finishPlayback() {
        closeWithoutPip()
    }

    override fun closeActivity(epg: ShortAsset?, fromPIP: Boolean) {
        currentShortAsset?.let { playerViewModel.emitCurrentAssetInfo(CurrentAssetInfo(epg ?: it, !fromPIP, playlistParam.orEmpty())) }
        finishPlayback()
    }

    // CountdownListener: the end-of-asset countdown of binge watching.
    override fun onFinish() {
        val binge = playerViewModel.getCurrentBingeWatchInfo()
        val next = playerViewModel.getCurrentSuggestion() ?: binge?.suggestion
        val nextEpisode = binge?.asset
        when {
            next != null -> lifecycleScope.launch { NextAssetPlayer(next, this@PlayerActivity).execute() }
            nextEpisode != null -> playAsset(nextEpisode, binge.playlist, true)
            else -> closeActivity()
        }
    }

    override fun onReset() = Unit

    override fun onProgress(progress: Long) {
        // While the seek bar is dragged the position follows the finger.
        if (areProgressUpdatesEnabled) playerControlView.updateProgress(progress)
        restartEpgUpdater.onPlaybackProgress(playerController.getDuration(), progress)
    }

    override fun onCountdown(countdownInSeconds: Int) {
        bingeWatchingView.setRemainingSeconds(countdownInSeconds)
        suggestionsView.setCounter(countdownInSeconds)
    }

    override fun onCancelled() {
        playerViewModel.clearBingeWatchState()
    }

    override fun onThirtySecondsPassed() {
        playerController.updateProgress(playerController.getProgress())
    }

    override fun onNearEnd() {
        val asset = currentShortAsset ?: return
        playerViewModel.loadNextAssets(asset.id, null, playlistParam.orEmpty(), false)
    }

    // ControlsActionsListener, PlayerCallbacks, PlayerControls: the controls' actions.
    override fun setProgressUpdatesEnabled(enabled: Boolean) {
        areProgressUpdatesEnabled = enabled
    }

    override fun seekTo(newProgress: Int) = playerController.seekToProgress(newProgress)

    override fun togglePlayPause() = playerController.togglePlayback()

    override fun onBack() = closeActivity()

    override fun onPauseChanged(isFromPause: Boolean) = Unit

    /** The toolbar's back button. */
    override fun onNextEpisode() = closeActivity()

    override fun onSeekTo(position: Int) = playerController.seekToProgress(position)

    /** The toolbar's cast item. */
    override fun onCastClick() = castDialog.show(playerView)

    /** The toolbar's favourite item: adds the channel to the favourite channels or takes it out. */
    override fun onFavouriteClick() {
        val channel = currentShortAsset as? ShortChannel ?: return
        lifecycleScope.launch { playerControlView.setFavourite(playerViewModel.toggleFavourite(PAGE_ID, channel.id, channel.title)) }
    }

    override fun onReplay() = playerController.resume()

    override fun onFullscreenToggle() = Unit

    /** The toolbar's picture-in-picture button. */
    override fun onRewind() {
        if (shouldEnterPip()) enterPip()
    }

    override fun onMute() {
        playerController.player?.let { it.volume = if (it.volume > 0f) 0f else 1f }
    }

    /** The toolbar's bookmark item: adds the title to my list or takes it out. */
    override fun onPlayerTap() {
        val asset = currentShortAsset ?: return
        lifecycleScope.launch {
            val response = playerViewModel.saveBookmark(asset, PAGE_ID)
            response.message?.let { Toast.makeText(this@PlayerActivity, it, Toast.LENGTH_LONG).show() }
            if (response.bookmarkAction != BookmarkAction.ERROR) playerControlView.setBookmarked(response.bookmarkAction == BookmarkAction.ADDED)
        }
    }

    /** An ad break was skipped: play on after it. */
    override fun onBreakEnded(positionAfterBreak: Long?, id: String?) {
        lifecycleScope.launch { PlaybackStartCoroutine(this@PlayerActivity, currentShortAsset, positionAfterBreak, id).execute() }
    }

    override fun onAssetChanged(asset: ShortAsset?) = Unit

    override fun onAssetClicked(asset: ShortAsset?) = Unit

    override fun goToLive() {
        playerController.player?.seekToDefaultPosition()
    }

    override fun openTrackSelection() {
        trackSelectionView.setTracks(playerController.getTracks()) { openCaptionSettings() }
        trackSelectionView.setActiveTracks(playerController.getLanguages())
        trackSelectionView.isVisible = !trackSelectionView.isVisible
    }

    override fun playAsset(asset: ShortAsset) = playAsset(asset, playlistParam, false)

    /** A long press in the channel list opens the asset's page, as on the Live TV screen. */
    override fun showAssetInfo(asset: ShortAsset) = openAsset(asset, playAsset = false)

    override fun restartFromBeginning() = playerController.resume()

    /** Plays the programme on air from its start, paused when asked by play/pause. */
    override fun startRestart(fromPlayPause: Boolean) {
        val asset = currentShortAsset ?: return
        launchPlayback(asset, asset.id, null, true, fromPlayPause, PlayerStartingPoint.MANUAL)
    }

    override fun on10SecBackward(withAnimation: Boolean) {
        if (withAnimation) tenSecSeekView.seekBack()
        playerController.seekBy(-TEN_SECONDS_MS)
    }

    override fun on10SecForward(withAnimation: Boolean) {
        if (withAnimation) tenSecSeekView.seekForward()
        playerController.seekBy(TEN_SECONDS_MS)
    }

    /** A swipe switches to the channel beside the one playing. */
    override fun onSwipe(direction: GestureHandler.SwipeDirection) {
        val channelId = (currentShortAsset as? ShortChannel)?.id ?: return
        lifecycleScope.launch { playerController.getAdjacentChannel(channelId, direction)?.let { playAsset(it, playlistParam, false) } }
    }

    override fun zoomIn() {
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    override fun zoomOut() {
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    override fun changeControlsVisibility(forceHide: Boolean, withAnimation: Boolean) {
        playerControlView.setControlsVisible(!forceHide && playerControlView.areControlsGone)
    }

    // EpgListener: the programme on air changed.
    override fun onEpgChanged(epg: ShortAsset?, isRestart: Boolean) {
        epg ?: return
        playerControlView.updateEpg(epg, isRestart, false)
        (epg as? ShortEpg)?.let { playerController.setEndTime(it.endTime) }
    }

    private companion object {
        const val TEN_SECONDS_MS = 10_000L
        const val PAGE_ID = "player"
    }
}
