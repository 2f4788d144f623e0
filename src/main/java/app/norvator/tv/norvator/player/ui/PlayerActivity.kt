package app.norvator.tv.norvator.player.ui

import android.media.AudioManager
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.util.UnstableApi
import app.di.core.DialogUtils
import app.di.module.AppPreferences
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.player.controls.EpgListener
import app.player.di.AppModule
import app.player.di.DaggerPlayerComponent
import app.player.di.PlayerModule
import app.player.di2.PlayerViewModel
import app.player.source.ChangeEpgWatcher
import app.player.source.CountdownListener
import app.player.source.CurrentEpgTracker
import app.player.source.PlayerState
import app.player2.BlackoutsManager
import app.player3.MirrorPlayerProvider
import app.player3.PlayerControl
import app.ui.navbar.LogOutEvent
import cast.CastController
import cast2.CastDialogFactory
import cast2.CastMenuPopup
import common.ApiVariants
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import util.isPictureInPictureSupported

/**
 * The online player: plays an asset's media URL (VOD, live, catch-up, restart) with the controls,
 * ads, the programme on air, binge watching and suggestions, the fingerprint overlay and PiP.
 * Started by `playAsset` with the asset in "emptyAsset" (or a [CurrentAssetInfo] in "shortAsset"
 * and the programme in "episode"), "playlistParam", "starting_point", "is_restart" and "add_bookmark".
 * Its parts come from the player component (fields below, set by PlayerActivityInjector).
 */
@UnstableApi
class PlayerActivity : PlayerActivity2(), CountdownListener, EpgListener {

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
    private val adEventListener by lazy { AdEventListener(this) }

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
        if (!isInPictureInPictureMode) playerController.setPlayWhenReady2(false)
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
            // Restricted content plays only after the PIN; a refused check closes the player.
            if (!playerViewModel.checkNorvaRen(toPlay)) {
                finishPlayback()
                return@launch
            }
            setProgressVisible(true)
            currentShortAsset = toPlay
            playerController.playAsset(toPlay)
            playerViewModel.startPlayback(toPlay, resumeWatchnext, startPositionMs, resumePlayerTimer, startingPoint)
        }
    }

    /** Plays [currentAsset] again from [startTimeMs], e.g. after the ad [scheduledAdId] ended. */
    fun startPlaybackAsync(currentAsset: ShortAsset?, startTimeMs: Long?, scheduledAdId: String?) {
        debugAdapter.log("restart after ad $scheduledAdId at $startTimeMs")
        launchPlayback(currentAsset, currentAsset?.id, startTimeMs, false, false, PlayerStartingPoint.AUTOSTART)
    }

    /** Switches to [asset] (next episode, suggestion, channel), [autoplay] when the player chose it. */
    fun playAsset(asset: ShortAsset, playlist: String?, autoplay: Boolean) {
        playerController.pause2()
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
        playerControlView.updateEpg(playerDataModel.episode ?: playerDataModel.asset, playerDataModel.isRestart, playerDataModel.hasBookmark)
    }

    private fun onPlayerState(state: PlayerState) {
        setProgressVisible(state == PlayerState.LOADING)
        if (state == PlayerState.STARTED && isInitialStart()) {
            markNotInitialStart()
            playerViewModel.startFingerprintScan()
        }
        if (state == PlayerState.ENDED) onFinish()
    }

    private fun showError(osd: OSDData) {
        setProgressVisible(false)
        val label = translator.translate(osd.message)
        playerController.showError(label, osd)
        DialogUtils.showMessageDialog(this, label, osd.osdHintCaption?.let { translator.translate(it) }) {
            playerController.stopCasting()
            if (osd.closeActivity || currentAssetMediaUrl == null) finishPlayback()
        }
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
        playerController.play2()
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
        val next = playerViewModel.getCurrentSuggestion() ?: playerViewModel.getCurrentBingeWatchInfo()?.suggestion
        if (next != null) {
            lifecycleScope.launch { NextAssetPlayer(next, this@PlayerActivity).execute() }
        } else {
            closeActivity()
        }
    }

    override fun onReset() = Unit

    override fun onProgress(progress: Long) {
        playerControlView.updateProgress(progress)
        restartEpgUpdater.onPlaybackProgress(playerController.getDuration(), progress)
    }

    override fun onCountdown(countdownInSeconds: Int) = Unit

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

    // EpgListener: the programme on air changed.
    override fun onEpgChanged(epg: ShortAsset?, isRestart: Boolean) {
        epg ?: return
        playerControlView.updateEpg(epg, isRestart, false)
        (epg as? ShortEpg)?.let { playerController.setEndTime(it.endTime) }
    }
}
