/*
 * Connects the app's player to a cast receiver and relays what happens on the receiver to a single
 * CastPlayerCallbacks UI callback. When the mirror handler reports a player change, the newest
 * player is collected for ShortAssetData. Each item is resolved to a CastAsset, its stop marker is
 * stored, and it passes a parental check before loadAndPlay runs; prepareAsset then tells the UI.
 * Repository flows for status, metadata and active tracks are collected in scope from init onward.
 * The shared state is currentCastAsset, currentCastController, the cached live-channel list and
 * isAssetCurrentlyProcessed, which holds back receiver updates while a swiped page waits to play.
 */
package app.cast.ui

import app.analytics.AnalyticsTracker
import android.util.Log
import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import assets.isRestartLive
import app.bookmark.BookmarkManager
import app.bookmark.BookmarkResponse
import cast2.CastState
import cast2.CastViewRepository
import app.cast.player.CastPlayerBase
import app.cast.player.ChromecastController
import app.di.core.AppComponentProvider
import app.core.EpgController
import app.core.MarkersController
import features.AppConfigProvider
import app.helpers.delayedFlow
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import app.di3.PinService
import playback.CastPlayerCallbacks
import app.player3.MirrorPlayerProvider
import app.player.model.ShortAssetData
import settings.SettingsRepository
import app.player.track.ShortMediaTrack
import translations.NewTranslationsEvent
import app.player.ShortEpgWatcher

/**
 * UI events are only delivered after setCallback; everything that happens before then is dropped
 * silently through callback?.
 */
class CastViewController(
        private val epgController: EpgController,
        private val markersController: MarkersController,
        private val shortEpgWatcher: ShortEpgWatcher,
        private val scope: CoroutineScope,
        private val castDevicesRepository: CastViewRepository,
        private val parentalControlDataAccess: PinService,
        private val bookmarkManager: BookmarkManager,
        private val settingsManager: SettingsRepository,
        private val flavorConstants: AppConfigProvider,
        private val playerProvider: MirrorPlayerProvider,
        private val newTranslationsEvent: NewTranslationsEvent) {

    companion object {
        private const val TAG = "CastViewController"

        /**
         * Wait after a page swipe before the swiped asset is played; another swipe inside this
         * window cancels the pending zap job.
         */
        private const val ZAP_PLAY_DELAY_SECONDS = 2L
        /**
         * 30,000 ms. A stop position this close to the end of the asset is saved as an "alive"
         * marker with position -1 instead of the real offset.
         */
        private val STOP_MARKER_TIME_RESTRICTION_MS = TimeUnit.SECONDS.toMillis(30)
    }

    /**
     * The asset the UI currently treats as cast. Incoming metadata and asset data are compared
     * with it so that the same asset is not handled twice.
     */
    private var currentCastAsset: CastAsset? = null

    private var callback: CastPlayerCallbacks? = null
    /**
     * Holds an asset id and a flag. The flag is true from a page swipe until that asset's zap
     * completes; "" to false means nothing is pending. While it is true, onAssetIdChanged ignores
     * the receiver's metadata, so the receiver's old asset cannot override the swiped page.
     */
    private var isAssetCurrentlyProcessed: Pair<String, Boolean>? = null
    /**
     * Job collecting the current player's asset data; it is cancelled before each new collection
     * so only one player is observed.
     */
    private var assetDataJob: Job? = null
    /**
     * Pending delayed zap started by onPageSelected.
     */
    private var zapJob: Job? = null
    private val pageId: String = "castcontroller"

    /**
     * Only its emptiness is checked, by loadComplexAssets, to decide whether bouquet channels must
     * be fetched; liveTvComplexAssets is the list that is actually handed out.
     */
    private var currentComplexAssets = ArrayList<CastAsset>()
    private var liveTvComplexAssets = ArrayList<CastAsset>()

    private val selectedCastDevice = castDevicesRepository.selectedCastDevice
    private val castState = castDevicesRepository.castState

    /**
     * Set by startAssetDataObserving on every player change, or lazily by checkCastSession while
     * it is still null.
     */
    private var currentCastController: CastPlayerBase? = null

    /**
     * Always caches the new list, but forwards it to the UI and to currentComplexAssets only while
     * the current asset is live or restart.
     */
    private val onWatchedPairsUpdated: (ArrayList<CastAsset>) -> Unit = { castAssetList ->
        liveTvComplexAssets = castAssetList
        currentCastAsset?.takeIf { it.isLiveOrRestart }?.let { castAsset ->
            currentComplexAssets = castAssetList
            notifyComplexAssetsLoaded(castAsset, castAssetList)
        }
    }

    /**
     * Registration order: the EPG watcher callback, then the player-change listener, a background
     * channel preload, the cast-state observer, and the repository flow collectors.
     */
    init {
        shortEpgWatcher.setOnWatchedPairsUpdated(onWatchedPairsUpdated)
        playerProvider.getMirrorHandler().addPlayerChangeListener {
            startAssetDataObserving()
        }
        // Fills liveTvComplexAssets in the background and discards the result, because the
        // callback is a no-op.
        loadComplexAssets(NoOpAssetListCallback)
        // observeForever has no lifecycle owner, so this observer is not tied to any screen's
        // lifecycle.
        castState.observeForever { castState ->
            Log.d(TAG, castState.toString())
            // When casting fails, the controller's asset and the EPG watcher are cleared, the UI
            // is told, and any pending zap is dropped.
            if (castState == CastState.STATE_FAILED) {
                currentCastController?.clearCurrentAsset()
                onCastDisconnected()
                cancelZap()
            }
        }

        observeAll()

    }

    //region Public API

    fun setTrackListener(setTracks: (ArrayList<ShortMediaTrack>) -> Unit) {
        // Does nothing until a player has been set.
        currentCastController?.requestTracks(setTracks)
    }


    fun setCallback(callback: CastPlayerCallbacks) {
        this.callback = callback
    }

    fun resumeCast() {
        currentCastController?.reloadTracks()
    }

    suspend fun saveBookmark(shortAsset: ShortAsset, pageId: String): BookmarkResponse {
        return bookmarkManager.saveBookmark(shortAsset, pageId)
    }

    fun toggleCastPlayback() {
        // The pause notice is based on the state before the toggle, so it fires only when playback
        // was running.
        if (isCastPlaying()) {
            callback?.onCastPaused()
        }

        // The lambda forwards onPlaybackFinished to the UI whenever the controller invokes it.
        currentCastController?.togglePause(false) {
            callback?.onPlaybackFinished()
        }
    }

    fun resumeCastSession() {
        // If checkCastSession returns true, the controls are hidden and the resume is abandoned.
        if (checkCastSession()) return
        currentCastController?.runAfterResume {
            Log.d(TAG, "onResume, currentCastController: $currentCastController")
            val asset = currentCastController?.currentCastAsset
            // The controller's own asset is preferred. If it has none, the asset is rebuilt from
            // castContentId. selectAsset returns Unit, so the fallback runs only when asset is
            // null.
            asset?.run { selectAsset(this) } ?: run {
                currentCastController?.castContentId?.run {
                    Log.d(TAG, "onResume, assetId: $this ")
                    resumeAsset(this)
                }
            }
        }
    }

    fun refreshDevices() {
        castDevicesRepository.reattachSession()
    }

    /**
     * Keeps the local field and the controller's loaded asset in step.
     */
    fun setCurrentCastAsset(newCastAsset: CastAsset) {
        currentCastAsset = newCastAsset
        currentCastController?.loadCastAsset(newCastAsset)
    }

    /**
     * Returns true only for a ChromecastController whose ensureSession() returns true. In that
     * case the UI controls are also hidden as a side effect.
     */
    fun checkCastSession(): Boolean {
        if (currentCastController == null) {
            currentCastController = playerProvider.getChromecastPlayerIfAvailable()
        }
        if (currentCastController is ChromecastController) {
            currentCastController?.run {
                if (with(this as ChromecastController) { ensureSession() }) {
                    Log.d(TAG, "onResume, iremoteMediaClientIncorrect")
                    callback?.setControlsVisible(false)
                    return true
                }
            }
        }
        return false
    }

    fun isCastPlaying(): Boolean {
        return currentCastController?.isPlaying() ?: false
    }


    fun resumeCurrentPlayback() {
        scope.launch {
            currentCastController?.refreshRestrictions()
        }
    }

    /**
     * These getters return the flows of whichever controller is current at call time; they return
     * null before a player exists and are not swapped when the player changes.
     */
    fun getPlaybackStateFlow() = currentCastController?.adsCastDataFlow

    fun getCastStateLiveData() = castState

    fun getCastController() = currentCastController

    fun getCurrentAssetId() = currentCastController?.castContentId

    fun getPlayerEventFlow() = currentCastController?.ffRestrictionsFlow

    fun getTracksFlow() = currentCastController?.mediaTrackDataFlow

    fun getTranslationsEvent() = newTranslationsEvent

    fun getSelectedCastDeviceLiveData() = selectedCastDevice

    /**
     * Makes a copy of the asset forced to LIVE_TV and plays it from MANUAL, unpaused and without a
     * stop marker. The empty completion means prepareAsset is not run.
     */
    fun startCasting(castAsset: CastAsset) {
        analyticsTracker.trackPageShown(pageId)
        val newCastAsset = CastAsset(castAsset.asset, castAsset.channel, castAsset.seriesAsset, StreamType.LIVE_TV, castAsset.playlistParam)
        setCurrentCastAsset(newCastAsset)
        callback?.updateUIWithoutViewPager(newCastAsset)
        startCastPlayback(newCastAsset, null, PlayerStartingPoint.MANUAL, false, null, null, null) { /*DO NOTHING*/ }
    }


    suspend fun loadBookmark(shortAsset: ShortAsset): BookmarkResponse {
        return bookmarkManager.loadBookmark(shortAsset, pageId)
    }

    /**
     * Cancels any pending zap, clears the pending flag and refreshes the controller's restrictions
     * asynchronously.
     */
    fun startZapTimer() {
        zapJob?.cancel()
        isAssetCurrentlyProcessed = "" to false
        scope.launch { currentCastController?.refreshRestrictions() }
    }

    /**
     * Same reset as startZapTimer, but without refreshing restrictions.
     */
    fun cancelZap() {
        zapJob?.cancel()
        isAssetCurrentlyProcessed = "" to false
    }

    /**
     * Ignored when there is no current asset or the page shows the same asset. Otherwise the new
     * id is marked as pending and the earlier zap is cancelled. The UI updates at once and
     * playback waits for the delayed flow, so swiping A→B→C quickly cancels B's job when C is
     * selected.
     */
    fun onPageSelected(newCastAsset: CastAsset) {
        currentCastAsset?.let { castAsset ->
            if (castAsset != newCastAsset) {
                Log.d(TAG, "onPageSelected")
                isAssetCurrentlyProcessed = newCastAsset.asset.id to true
                zapJob?.cancel()
                callback?.updateUIWithoutViewPager(newCastAsset, false)
                zapJob = scope.launch {
                    delayedFlow(ZAP_PLAY_DELAY_SECONDS, TimeUnit.SECONDS).collect(ZapCollector(newCastAsset))
                }
            }
        }
    }

    fun setEpgTimeLeft(millisLeft: Long) {
        shortEpgWatcher.setTimeLeft(millisLeft)
    }

    /**
     * Replays the current asset as a RESTART stream, optionally paused, using the same empty
     * completion as startCasting.
     */
    fun restartCastAsset(shouldPause: Boolean) {
        analyticsTracker.trackPageRefreshed(pageId)
        currentCastAsset?.let {
            val castAsset = CastAsset(it.asset, it.channel, it.seriesAsset, StreamType.RESTART, it.playlistParam)
            setCurrentCastAsset(castAsset)
            callback?.updateUIWithoutViewPager(castAsset)
            startCastPlayback(castAsset, null, PlayerStartingPoint.MANUAL, shouldPause, null, null, null) {}
        }
    }

    /**
     * Only a ChromecastController can be asked for status; other players are skipped.
     */
    fun forceRemoteUpdate() {
        (currentCastController as? ChromecastController)?.requestStatus()
    }

    fun setWatchedIds(ids: LongArray) {
        currentCastController?.setSelectedTrackIds(ids)
    }

    //endregion

    //region Private players

    private fun startAssetDataObserving() {
        assetDataJob?.cancel()
        currentCastController = playerProvider.getPlayer()
        assetDataJob = scope.launch {
            currentCastController?.playerAssetDataFlow?.collect(ShortAssetDataCollector())
        }
    }

    private fun handleShortAssetData(newShortAssetData: ShortAssetData) {
        with(newShortAssetData) {
            // The restart flag passed to the resolver is true only when isRestartLive(asset) holds
            // and the data is not marked live.
            val streamType = StreamTypeResolver.resolve(asset, isRestartLive(asset) && !isLive, startingPoint)
            startPlayback(asset, streamType, stopMarker, startingPoint, playlistParam, shouldPause, pausePosition, preferredSubtitles, preferredAudio)
        }
    }

    @Suppress("LongParameterList")
    private fun startCastPlayback(
            castAsset: CastAsset,
            stopMarker: ShortStopMarker?,
            @Suppress("SameParameterValue") startingPoint: PlayerStartingPoint?,
            shouldPause: Boolean,
            pausePosition: Long?,
            preferredSubtitles: String?,
            preferredAudio: String?,
            doAfterSuccess: () -> Unit
    ) {
        // Without a stream type nothing happens at all, not even the parental check.
        if (castAsset.streamType == null) return
        // On success the asset plays, errors go to onErrorMessage, and the EPG watcher follows the
        // asset. On cancel the pending flag is cleared for this asset, and the UI returns to what
        // the controller is still playing.
        checkParentalControl(castAsset, object : RequestActions {
            override fun doAfterSuccess() {
                currentCastController?.loadAndPlay(
                        castAsset,
                        stopMarker,
                        this@CastViewController::onErrorMessage,
                        shouldPause,
                        pausePosition,
                        preferredSubtitles,
                        preferredAudio,
                        doAfterSuccess)
                startingPoint?.let { callback?.setStartingPoint(it) }
                shortEpgWatcher.watch(castAsset)
            }

            override fun doAfterCancel() {
                clearPendingAsset(castAsset.asset.id)
                currentCastController?.currentlyPlayingAsset?.let {
                    setCurrentCastAsset(it)
                    prepareAsset(it)
                }
            }
        })
    }

    /**
     * Resolves the asset through the controller, using its playlistParam, then reloads and
     * restarts it. If the asset cannot be resolved, nothing changes.
     */
    private fun refreshCurrentAsset(assetId: String, streamType: StreamType) {
        scope.launch {
            currentCastController?.run {
                val castAsset = resolveCastAsset(assetId, streamType, playlistParam)
                if (castAsset != null) {
                    currentCastController?.loadCastAsset(castAsset)
                    notifyAssetPlaying(castAsset)
                    currentCastController?.restartPlayer()
                    shortEpgWatcher.watch(castAsset)
                }
            }
        }
    }

    private fun observeAll() {
        observeMediaStatus()
        observeVolumeChanges()
        observeConnectionState()
    }


    /**
     * Unlike refreshCurrentAsset, this uses the controller's own streamType. It also goes through
     * selectAsset, which notifies the UI before restarting.
     */
    private fun resumeAsset(assetId: String) {
        scope.launch {
            currentCastController?.run {
                resolveCastAsset(assetId, streamType, playlistParam)?.let {
                    currentCastController?.loadCastAsset(it)
                    selectAsset(it)
                    shortEpgWatcher.watch(it)
                }
            }
        }
    }

    //endregion

    //region Private collectors

    private fun checkNorvaRen(isPinProtected: Boolean, contentMinAge: Int, actions: RequestActions) {
        scope.launch {
            settingsManager.getSettings()?.takeIf {
                it.parentalControlEnabled &&
                        flavorConstants.isFeatureValleNor() &&
                        contentMinAge != -1 &&
                        !parentalControlDataAccess.hasPin()
            }?.let {
                handleParentalBlock(it.valleNorAge, isPinProtected, contentMinAge, actions)
            } ?: actions.doAfterSuccess()
        }
    }

    /**
     * Branch order matters: a PIN-protected channel always asks, and a user level of -1 or 0 means
     * no limit. Otherwise a user level of 12 asks for 16+ content and allows 12. With no callback
     * set, an ask runs neither action.
     */
    private fun handleParentalBlock(userLevel: Int, isPinProtected: Boolean, contentMinAge: Int, requestActions: RequestActions) {
        when {
            isPinProtected -> callback?.onRequestAction(requestActions)
            userLevel == -1 || userLevel == 0 -> requestActions.doAfterSuccess()

            contentMinAge > userLevel ->  callback?.onRequestAction(requestActions)
            else -> requestActions.doAfterSuccess()
        }
    }

    /**
     * Only PastAsset and ShortVod carry an age; any other asset counts as 0, which never exceeds a
     * positive user level.
     */
    private fun checkParentalControl(newCastAsset: CastAsset, requestActions: RequestActions) {
        checkNorvaRen(newCastAsset.channel?.isNpvrProtected == true,
                when (val asset = newCastAsset.asset) {
                    is PastAsset -> asset.age
                    is ShortVod -> asset.age
                    else -> 0
                },
                requestActions)
    }

    /**
     * A live or restart asset that has a list and a callback gets the list-aware event; every
     * other case gets onAssetChanged.
     */
    private fun notifyAssetLoaded(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>?) {
        val isLive = castAsset.streamType == StreamType.LIVE_TV || castAsset.streamType == StreamType.RESTART
        if (!isLive) {
            callback?.onAssetChanged(castAsset)
        }
        else {
            complexAssetList?.takeIf { callback != null }?.let {
                callback?.onComplexAssetListChanged(castAsset, complexAssetList)
            } ?: run {
                callback?.onAssetChanged(castAsset)
            }
        }
    }

    private fun notifyComplexAssetsLoaded(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>) {
        callback?.onComplexAssetsLoaded(castAsset, complexAssetList)
    }

    private fun notifyAssetPlaying(castAsset: CastAsset) {
        callback?.onAssetLoaded(castAsset)
    }

    /**
     * Clears the flag only for the matching id, so a newer swipe's pending asset keeps its flag.
     */
    private fun clearPendingAsset(assetId: String) {
        if (isAssetCurrentlyProcessed?.first == assetId) {
            isAssetCurrentlyProcessed = "" to false
        }
    }

    /**
     * For LIVE_TV the error is reported against the channel, otherwise against the asset.
     */
    private fun onErrorMessage(castAsset: CastAsset, errorResponse: GenericErrorResponse) {
        clearPendingAsset(castAsset.asset.id)
        callback?.onAssetError(if (castAsset.streamType == StreamType.LIVE_TV) castAsset.channel else castAsset.asset, errorResponse)
    }

    /**
     * Only a live or restart asset with the same id and stream type is refreshed in place; every
     * other case resumes the cast session.
     */
    private fun onAssetSelected(newAssetId: String, newStreamType: StreamType) {
        val oldStreamType = currentCastAsset?.streamType
        currentCastAsset?.asset?.id?.let {
            if (it == newAssetId && newStreamType == oldStreamType) {
                if (oldStreamType == StreamType.LIVE_TV || oldStreamType == StreamType.RESTART) {
                    refreshCurrentAsset(newAssetId, newStreamType)
                } else {
                    resumeCastSession()
                }
            } else {
                resumeCastSession()
            }
        } ?: run {
            resumeCastSession()
        }
    }

    private fun onCastDisconnected() {
        shortEpgWatcher.clear()
        callback?.onCastDisconnected()
    }

    private suspend fun onPlayingChanged(isPlaying: Boolean) {
        callback?.onPlayStateChanged(isPlaying)
    }

    /**
     * Blank ids are ignored, and so are updates whose id and stream type match the current asset.
     * A pending swipe (flag true) also suppresses the update.
     */
    private suspend fun onAssetIdChanged(params: Pair<String, StreamType>) {
        val (assetId, streamType) = params
        if (assetId.isBlank()) {
            return
        }
        val isSameAssetId = assetId == currentCastAsset?.asset?.id
        if (!isSameAssetId || currentCastAsset?.streamType != streamType) {
            isAssetCurrentlyProcessed?.let { isProcessed ->
                if (!isProcessed.second) {
                    onAssetSelected(assetId, streamType)
                }
            } ?: run {
                onAssetSelected(assetId, streamType)
            }
        }
    }

    /**
     * Each observer launches a collector that lives until scope is cancelled.
     */
    private fun observeMediaStatus() {
        scope.launch { castDevicesRepository.onStatusUpdated.collect(PlayingStateCollector()) }
    }

    private fun observeVolumeChanges() {
        // Despite the name, this collects metadata updates and feeds asset id changes.
        scope.launch { castDevicesRepository.onMetadataUpdated.collect(AssetIdCollector()) }
    }

    private fun observeConnectionState() {
        // Despite the name, this collects active-track updates, skipping nulls.
        scope.launch { castDevicesRepository.onActiveTracksUpdate.filterNotNull().collect(MarkersCollector()) }
    }

    private suspend fun onMarkersChanged(markers: LongArray) {
        callback?.onActiveTracksChanged(markers)
    }

    /**
     * Notifies the UI first, then restarts the player.
     */
    private fun selectAsset(castAsset: CastAsset) {
        prepareAsset(castAsset)
        currentCastController?.restartPlayer()
    }

    /**
     * currentCastAsset is set right away, before the asynchronous live list arrives. It keeps
     * newCastAsset even when the notification sends a resolved channel asset.
     */
    private fun prepareAsset(newCastAsset: CastAsset) {
        if (newCastAsset.streamType == StreamType.LIVE_TV || newCastAsset.streamType == StreamType.RESTART) {
            loadComplexAssets { castAssetList ->
                val castAsset = resolveChannelAsset(newCastAsset, castAssetList)
                currentComplexAssets = castAssetList
                notifyAssetLoaded(castAsset, castAssetList)
            }
        } else {
            notifyAssetLoaded(newCastAsset, null)
        }
        setCurrentCastAsset(newCastAsset)
    }

    /**
     * Swaps in a list entry only for a LIVE_TV ShortChannel with no channel: for channel id 7 it
     * returns the entry whose channel id is 7, or the input if none matches.
     */
    private fun resolveChannelAsset(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>): CastAsset {
        return if (castAsset.streamType != StreamType.LIVE_TV || castAsset.channel != null || castAsset.asset !is ShortChannel) {
            castAsset
        } else {
            complexAssetList.firstOrNull { it.channel?.id == castAsset.asset.id } ?: castAsset
        }
    }

    /**
     * The callback always gets liveTvComplexAssets, which may be empty if the fetch returned no
     * channels.
     */
    private fun loadComplexAssets(onLoaded: (ArrayList<CastAsset>) -> Unit) {
        scope.launch {
            if (currentComplexAssets.isEmpty()) {
                loadLiveTvAssets()
            }
            onLoaded.invoke(liveTvComplexAssets)
        }
    }

    private suspend fun loadLiveTvAssets() {
        // Each channel becomes a LIVE_TV asset showing its current program, or the channel itself
        // when no program is known.
        fun setLiveAssets(bouquetChannelModel: List<BouquetChannelModel>, castAssetList: ArrayList<CastAsset>) {
            bouquetChannelModel.forEach { channelModel ->
                castAssetList.add(CastAsset(
                        channelModel.currentlyPlayingProgram ?: channelModel.channelAsset,
                        channelModel.channelAsset,
                        null,
                        StreamType.LIVE_TV,
                        null))
            }
        }
        with(epgController.loadBouquetChannels()) {
            liveTvComplexAssets = arrayListOf<CastAsset>().also { setLiveAssets(this, it) }
            // Watcher failures are printed and swallowed, so the freshly built list is kept
            // anyway.
            try {
                shortEpgWatcher.update(this, liveTvComplexAssets)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Duration 3,600,000 with position 3,580,000 leaves 20,000 ≤ 30,000, so the marker is saved as
     * alive with position -1. Position 0 is never saved. When the duration is unknown or ≤ 0, no
     * alive conversion happens. The duration comes from currentCastAsset, not from the asset being
     * saved.
     */
    private fun saveStopMarker(assetId: String, stopMarkerPosition: Long, assetDuration: Long) {
        var resultStopMarkerPosition = stopMarkerPosition
        var isAliveMarker = false
        val computedAssetDuration = getAssetDuration(currentCastAsset?.asset, assetDuration)
        if (computedAssetDuration > 0 && computedAssetDuration - resultStopMarkerPosition <= STOP_MARKER_TIME_RESTRICTION_MS) {
            isAliveMarker = true
            resultStopMarkerPosition = -1
        }
        if (resultStopMarkerPosition != 0L) {
            scope.launch {
                with(ShortStopMarker(position = resultStopMarkerPosition,
                        isAliveMarker = isAliveMarker,
                        duration = computedAssetDuration)) {
                    val stopMarkerResult = markersController.saveStopMarker(assetId, this)
                    if (stopMarkerResult != null) {
                        Log.d(TAG, "StopMarker added correctly.")
                    }
                }
            }
        }
    }

    /**
     * Saves only when a marker exists and the stream type allows markers.
     */
    private fun storeStopMarker(castAsset: CastAsset, tvApiStopMarker: ShortStopMarker?) {
        @Suppress("NewApi")
        tvApiStopMarker
                .takeIf { isStopMarkerAllowed(castAsset) }
                ?.let {
                    saveStopMarker(castAsset.asset.id, it.position, it.duration)
                }
    }

    /**
     * Only 0 or -1 on a PastAsset is replaced by endTime - startTime; a value like -5 is returned
     * unchanged.
     */
    private fun getAssetDuration(shortAsset: ShortAsset?, assetDuration: Long): Long {
        return if (assetDuration <= 0 && assetDuration >= -1 && shortAsset is PastAsset) {
            shortAsset.endTime - shortAsset.startTime
        } else {
            assetDuration
        }
    }

    /**
     * Live, restart and trailer streams get no markers; a null stream type passes.
     */
    private fun isStopMarkerAllowed(castAsset: CastAsset): Boolean {
        return with(castAsset.streamType) {
            this != StreamType.LIVE_TV && this != StreamType.RESTART && this != StreamType.TRAILER
        }
    }

    /**
     * Resolves the asset by id through the controller, stores its stop marker, then plays it.
     * PrepareAssetAction notifies the UI after a successful load; an unresolved asset is dropped.
     */
    private fun startPlayback(assetId: ShortAsset,
                              streamType: StreamType,
                              stopMarker: ShortStopMarker?,
                              startingPoint: PlayerStartingPoint?,
                              playlistParam: String?,
                              shouldPause: Boolean,
                              pausePosition: Long?,
                              preferredSubtitles: String?,
                              preferredAudio: String?
    ) {
        scope.launch {
            currentCastController?.run {
                resolveCastAsset(assetId.id, streamType, playlistParam)?.let { castAsset ->
                    storeStopMarker(castAsset, stopMarker)
                    startCastPlayback(castAsset, stopMarker, startingPoint, shouldPause, pausePosition, preferredSubtitles, preferredAudio, PrepareAssetAction(castAsset))
                }
            }
        }

    }

    //endregion

    //region Private functions

    private val analyticsTracker: AnalyticsTracker
        get() = AppComponentProvider.getAnalyticsTracker()

    //endregion

    //region Inner types

    private val CastAsset.isLiveOrRestart
        get() = streamType == StreamType.LIVE_TV || streamType == StreamType.RESTART

    /**
     * Used for the init preload, where only the cache side effect matters.
     */
    private object NoOpAssetListCallback : (ArrayList<CastAsset>) -> Unit {
        override fun invoke(p1: ArrayList<CastAsset>) {}
    }

    private inner class PlayingStateCollector : FlowCollector<Boolean> {

        override suspend fun emit(value: Boolean) {
            onPlayingChanged(value)
        }
    }

    private inner class AssetIdCollector : FlowCollector<Pair<String, StreamType>> {
        override suspend fun emit(value: Pair<String, StreamType>) {
            onAssetIdChanged(value)
        }
    }

    private inner class MarkersCollector : FlowCollector<LongArray> {

        override suspend fun emit(value: LongArray) {
            onMarkersChanged(value)
        }
    }

    private inner class ShortAssetDataCollector : FlowCollector<ShortAssetData?> {
        override suspend fun emit(value: ShortAssetData?) {
            onAssetDataChanged(value)
        }

        /**
         * Data is skipped only when it repeats the current asset while casting. The same asset is
         * replayed when the state is anything else, and null is ignored.
         */
        private suspend fun onAssetDataChanged(request: ShortAssetData?) {
            request?.takeIf {
                it.asset.id != currentCastAsset?.asset?.id || castState.value != CastState.STATE_CASTING
            }?.let {
                handleShortAssetData(it)
            }
        }
    }

    /**
     * Passed as doAfterSuccess to loadAndPlay, so the UI is updated only after the load succeeds.
     */
    private inner class PrepareAssetAction(private val asset: CastAsset) : () -> Unit {
        override fun invoke() {
            prepareAsset(asset)
        }
    }

    private inner class ZapCollector(private val asset: CastAsset) : FlowCollector<Long> {

        override suspend fun emit(value: Long) {
            onZapDelayElapsed(value)
        }

        /**
         * The tick value is unused; every emission starts playback of the swiped asset and logs a
         * swipe-zap event.
         */
        private suspend fun onZapDelayElapsed(tick: Long) {
            startCastPlayback(asset, null, PlayerStartingPoint.MANUAL, false, null, null, null, ZapCompletionAction(asset))
            analyticsTracker.eventSwipeZap(pageId = pageId)
        }
    }

    /**
     * Clears the pending flag only if it still belongs to this asset, leaving any later swipe's
     * flag in place.
     */
    private inner class ZapCompletionAction(private val asset: CastAsset) : () -> Unit {
        override fun invoke() {
            setCurrentCastAsset(asset)
            isAssetCurrentlyProcessed?.let { item ->
                if (item.first == asset.asset.id) {
                    isAssetCurrentlyProcessed = "" to false
                }
            }
        }
    }

    //endregion
}
