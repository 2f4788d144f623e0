/*
 * Drives a player screen by requesting a media URL for an asset through playerTransaction, adding
 * a heartbeat token to its DRM license URL, and publishing it with a computed start position into
 * the injected _mediaUrlStateFlow that the view observes. Request failures, and a refusal recorded
 * by heartbeatTokenUseCase after token fetching, become OSDData notifications on a replaying flow
 * instead. Next-episode and suggestion data live in two state flows that loadNextAssets fills and
 * clearVisibility or clearBingeWatchState reset and re-route. Fingerprint results collected from
 * init produce a timed overlay only while loaded media has an external id. The remaining methods
 * wrap bookmark, favourites, network, provision and logout dependencies.
 */
package app.player.di2

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bookmark.BookmarkAction
import app.bookmark.BookmarkManager
import app.bookmark.BookmarkResponse
import cast2.CastState
import cast2.CastViewRepository
import app.di.core.AppComponentProvider
import app.di.core.AssetDataCollector
import app.di.core.CurrentAssetFlow
import app.di.core.DelegatingBooleanFlow
import app.di.module.AppPreferences
import app.di.module.channelOrOwnerName
import app.di.translation.AssetLabelsMapper
import app.di3.PermissionManager
import app.di3.toErrorMessage
import app.helpers.isNotNullAndNotEmpty
import app.login.di.ProvisionRepository
import app.network2.NetworkMonitor
import app.vallenor.NorvaRenChecker
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import app.norvator.tv.norvator.model.fingerprint.FingerprintResult
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import app.norvator.tv.norvator.model.tvapi.response.isMissingOffersError
import app.player.api.PlayerTransaction
import favourites.FavouritesRepository
import features.AppConfigProvider
import heartbeat.HeartbeatTokenUseCase
import fingerprint.FingerprintController
import common.ApiVariants
import app.stopmarker.DeviceRepository
import app.ui.navbar.AppStateEvents
import auth.LogOutUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * _mediaUrlStateFlow is injected rather than created here, so the playback state is shared with
 * any other holder of that flow; castDevicesRepository, _appStateEvent and isProcessResumed are
 * plain parameters read only while the public properties are initialised.
 */
class PlayerViewModel(
    private val playerTransaction: PlayerTransaction,
    private val connectivityManager: ConnectivityManager,
    private val bookmarkManager: BookmarkManager,
    private val assetDataCollector: AssetDataCollector,
    private val norvaRenChecker: NorvaRenChecker,
    private val devicesListTransaction: DeviceRepository,
    private val logOutUseCase: LogOutUseCase,
    private val fingerprintController: FingerprintController,
    private val flavorConstants: AppConfigProvider,
    private val favouritesManager: FavouritesRepository,

    private val permissionManager: PermissionManager,

    private val _mediaUrlStateFlow: MutableStateFlow<AssetMediaUrl?>,
    private val mediaParametersFactory: MediaParametersFactory,
    private val assetLabelsMapper: AssetLabelsMapper,
    private val heartbeatTokenUseCase: HeartbeatTokenUseCase,
    private val debugViewAdapter: ApiVariants,
    private val networkReceiver: NetworkMonitor,
    private val provisionRepository: ProvisionRepository,
    private val pipCloseEvent: CurrentAssetFlow,

    val preferredLocale: StateFlow<Locale>,
    castDevicesRepository: CastViewRepository,
    _appStateEvent: AppStateEvents,
    isProcessResumed: DelegatingBooleanFlow,
    private val sharedPrefs: AppPreferences

) : ViewModel() {

    /**
     * Exposed straight from the repository, so cast state changes reach observers without passing
     * through this class.
     */
    val castState: LiveData<CastState> = castDevicesRepository.castState

    /**
     * Read-only view of the shared flow; inside this class only setMediaUrlState writes to it.
     */
    val mediaUrlStateFlow: Flow<AssetMediaUrl?> = _mediaUrlStateFlow

    /**
     * AppStateEvents is handed on unchanged, typed as a Flow of Boolean.
     */
    val appStateEvent: Flow<Boolean> = _appStateEvent

    /**
     * First is the binge-watch card, second the series to go with it; null to null means nothing
     * is shown, and getCurrentBingeWatchInfo reads only the first part.
     */
    private val _bingeWatchingStateFlow =
        MutableStateFlow<Pair<BingeWatchInfo?, SeriesInfo?>>(null to null)
    val bingeWatchingStateFlow: Flow<Pair<BingeWatchInfo?, SeriesInfo?>> = _bingeWatchingStateFlow

    /**
     * Holds the suggestion list shown outside the inline or phone-portrait path; null once
     * cleared.
     */
    private val _suggestionStateFlow = MutableStateFlow<NextAssetsModel?>(null)
    val suggestionStateFlow: Flow<NextAssetsModel?> = _suggestionStateFlow

    /**
     * replay = 1 means a view that starts collecting after an error still gets the most recent
     * notification.
     */
    private val _notificationStateFlow = MutableSharedFlow<OSDData>(replay = 1)
    val notificationStateFlow: Flow<OSDData> = _notificationStateFlow

    private val _showForceLogoutNotificationSharedFlow =
        MutableSharedFlow<Unit>()

    val showForceLogoutNotificationSharedFlow: Flow<Unit> = _showForceLogoutNotificationSharedFlow

    /**
     * With no replay and no buffer, an emission made while nothing collects is dropped, so the UI
     * must already be collecting when logOut finishes.
     */
    private val _onLogoutSuccessSharedFlow =
        MutableSharedFlow<Unit>()

    val onLogoutSuccessSharedFlow: Flow<Unit> = _onLogoutSuccessSharedFlow

    /**
     * Fed by networkCallback; it has the same no-replay behaviour, so connection changes seen
     * while nothing collects are lost.
     */
    private val _onMobileDataFlow =
        MutableSharedFlow<ConnectionType>()

    val onMobileDataFlow: Flow<ConnectionType> = _onMobileDataFlow

    /**
     * replay = 1 lets a re-subscribing view learn whether an overlay is up; a null value means
     * hide it.
     */
    private val _fingerprintOverlayModel =
        MutableSharedFlow<FingerprintOverlayModel?>(replay = 1)

    val fingerprintOverlayModel: Flow<FingerprintOverlayModel?> = _fingerprintOverlayModel

    // Emits once the process is resumed while media is loaded
    val seekLiveStreamEvent: Flow<Unit> = isProcessResumed
        .filter { it }
        .map { _mediaUrlStateFlow.value?.let { } }
        .filterNotNull()

    init {
        // Collected for the ViewModel's whole lifetime; each result goes through
        // handleFingerprintResult, which drops it when no media is loaded.
        fingerprintController.fingerprintResults()
            .onEach(::handleFingerprintResult)
            .launchIn(viewModelScope)
    }

    /**
     * If the suggestion does not convert to binge-watch info, the current state is left as it is
     * rather than cleared.
     */
    private fun showBingeWatchInfo(suggestion: NextAssetsModel, nextSeries: SeriesInfo?) {
        suggestion.toBingeWatchInfo()
            ?.let {
                _bingeWatchingStateFlow.value = it to nextSeries
            }
    }

    /**
     * Phone portrait shows suggestions through the binge-watch flow with no series, so a null
     * suggestion there clears the card; other layouts use the suggestion flow.
     */
    private fun emitSuggestions(isPhonePortrait: Boolean, suggestions: NextAssetsModel?) {
        if (isPhonePortrait) {
            _bingeWatchingStateFlow.value = suggestions?.toBingeWatchInfo() to null
        } else {
            _suggestionStateFlow.value = suggestions
        }
    }

    /**
     * Extra rewind for restarts: a restart with a known resume offset gives 30 000 ms, a restart
     * without one gives 10 000 ms, and a normal start gives 0.
     */
    private fun restartOffsetMillis(isRestart: Boolean, resumeOffset: Long?): Long =
        if (isRestart && resumeOffset != null) {
            TimeUnit.SECONDS.toMillis(30)
        } else if (isRestart) {
            TimeUnit.SECONDS.toMillis(10)
        } else {
            0L
        }

    /**
     * Null while no media is loaded, which makes the fingerprint paths skip their work.
     */
    private fun currentExternalId(): String? =
        _mediaUrlStateFlow.value?.mediaUrl?.externalId

    /**
     * A null result from getData becomes an empty list, so isFavourite then reports false.
     */
    private suspend fun loadFavouriteIds(): List<String> =
        favouritesManager.loadFavourites().getData().orEmpty()

    /**
     * Channels that have a cue point start at its overlap and ignore lastPosition. Otherwise the
     * result is null when lastPosition is null, else lastPosition minus the resume offset minus
     * the restart margin. For example, 600 000 with a 120 000 offset on restart gives 600 000 −
     * 120 000 − 30 000 = 450 000, and a restart with no offset gives 600 000 − 10 000 = 590 000.
     */
    private fun calculatePlaybackPosition(
        selectedAsset: ShortAsset,
        isRestart: Boolean,
        mediaUrl: MediaUrl,
        lastPosition: Long?): Long? {

        if (selectedAsset.type == AssetType.CHANNEL) {
            mediaUrl.cuePoint?.let {
                return it.getOverlap()
            }
        }
        val resumeOffset = calculateResumeOffset(selectedAsset, isRestart, mediaUrl)

        return lastPosition?.let {
            it - (resumeOffset ?: 0) - restartOffsetMillis(
                isRestart,
                resumeOffset
            )
        }
    }

    /**
     * Only a restart of a PastAsset whose media start lies after the asset's startTime has an
     * offset, namely the gap between them. For example, a startTime of 1 000 000 and a media start
     * of 1 060 000 give 60 000, while an equal or earlier media start gives null. The two values
     * are compared as they are, so they must share a unit.
     */
    private fun calculateResumeOffset(selectedAsset: ShortAsset, isRestart: Boolean, mediaUrl: MediaUrl): Long? =
        if (isRestart && selectedAsset is PastAsset) {
            mediaUrl.start?.timeInMillis()?.takeIf {
                it > (selectedAsset).startTime
            }?.minus((selectedAsset).startTime)
        } else {
            null
        }

    /**
     * Launched so that non-suspending callers can emit onto the replaying notification flow.
     */
    private fun postNotification(data: OSDData) {
        viewModelScope.launch {
            _notificationStateFlow.emit(data)
        }
    }

    /**
     * Shows the model, waits for its duration, then hides it with null; each call runs in its own
     * coroutine from handleFingerprintResult.
     */
    private suspend fun showFingerprintOverlay(model: FingerprintOverlayModel) {
        _fingerprintOverlayModel.emit(model)
        delay(model.durationMillis)
        _fingerprintOverlayModel.emit(null)
    }

    /**
     * The only writer of the shared media state; it packs the arguments, plus the playback
     * position computed from them, into AssetMediaUrl in constructor order.
     */
    private fun setMediaUrlState(
        selectedAsset: ShortAsset,
        isRestart: Boolean,
        lastPosition: Long?,
        isPaused: Boolean,
        mediaUrl: MediaUrl,
        elapsedMillis: Long,
        startingPoint: PlayerStartingPoint,
        startTime: Long
    ) {

        val assetMediaUrl = AssetMediaUrl(
            mediaUrl,
            selectedAsset,
            isRestart,
            calculatePlaybackPosition(selectedAsset, isRestart, mediaUrl, lastPosition),
            isPaused,
            elapsedMillis,
            startingPoint,
            startTime
        )

        _mediaUrlStateFlow.value = assetMediaUrl
    }

    /**
     * An ErrorResult produces a generic fatal notification carrying the stack trace; a
     * NorvatorErrorResult is mapped field by field from the server error; any other result,
     * success included, does nothing.
     */
    private fun handleMediaUrlError(
        mediaUrlResult: Result<MediaUrl>,
        selectedAsset: ShortAsset
    ) {
        when (mediaUrlResult) {
            is ErrorResult -> {
                postNotification(
                    OSDData(
                        title = "unexpected error occurred",
                        errorLevel = ErrorLevel.FATAL,
                        messageContext = MessageQueryContext.API,
                        exceptionMessage = mediaUrlResult.throwable.stackTraceToString()
                    )
                )
                debugViewAdapter.log(mediaUrlResult.throwable.stackTraceToString())
            }

            is NorvatorErrorResult -> {
                // The debug-mode flag from preferences is passed to the conversion, so the shown
                // message can depend on that setting.
                val message = mediaUrlResult.error.toErrorMessage(sharedPrefs.tvapiDebugMode)

                postNotification(
                    OSDData(
                        title = message.translationKey,
                        channelName = if (mediaUrlResult.error.solution?.upsell != null) {
                            selectedAsset.channelOrOwnerName()
                        } else {
                            null
                        },
                        showButton = !mediaUrlResult.isMissingOffersError() || _mediaUrlStateFlow.value == null,
                        errorCode = mediaUrlResult.error.userCode,
                        errorLevel = mediaUrlResult.error.errorLevel,
                        hasProducts = mediaUrlResult.error.solution?.products.isNotNullAndNotEmpty(),
                        params = mediaUrlResult.error.labelParams,
                        message = mediaUrlResult.error.message,
                        messageContext = MessageQueryContext.API,
                        assetParams = MSQAssetParams(
                            assetId = selectedAsset.id,
                            name = selectedAsset.title
                        ),
                        upsellParams = mediaUrlResult.error.solution?.upsell

                    )
                )
                debugViewAdapter.log(mediaUrlResult.error.message)
            }

            else -> Unit
        }
    }

    /**
     * Emits from a launched coroutine, so it can be called from non-suspending code.
     */
    private fun postNotificationState(data: OSDData) {
        viewModelScope.launch {
            _notificationStateFlow.emit(data)
        }
    }

    /**
     * For a live stream the channel is preferred, then the series; for other content only the
     * series counts; the selected asset is used when neither exists.
     */
    private fun resolveCurrentAsset(
        selectedAsset: ShortAsset,
        assetData: AssetData,
        playlistId: String
    ): CurrentAssetInfo {

        val fallbackAsset = if (assetData.programOrEpisode.isLiveStream()) {
            assetData.channel ?: assetData.series
        } else {
            assetData.series
        }

        return CurrentAssetInfo(
            fallbackAsset ?: selectedAsset,
            true,
            playlistId
        )
    }

    /**
     * Hides any overlay left from the previous asset before a new playback is requested.
     */
    private suspend fun clearFingerprintOverlay() {
        _fingerprintOverlayModel.emit(null)
    }

    /**
     * Results that arrive with no loaded external id are dropped; otherwise the result is mapped
     * for that id, and a null model shows nothing.
     */
    private fun handleFingerprintResult(fingerprintResult: FingerprintResult) {
        val assetId = currentExternalId() ?: return
        viewModelScope.launch {
            fingerprintResult.toOverlayModel(assetId)?.let { showFingerprintOverlay(it) }
        }
    }

    suspend fun getLabeledAsset(asset: ShortAsset): ShortAsset? {
        return assetLabelsMapper.applyLabels(asset)
    }

    /**
     * The safe cast yields null both when there is no data and when the data is not a
     * ShortChannel.
     */
    suspend fun fetchChannel(channelId: String): ShortChannel? {
        return playerTransaction.getChannelById(channelId)
            .getData() as? ShortChannel
    }

    fun getCurrentBingeWatchInfo(): BingeWatchInfo? = _bingeWatchingStateFlow.value.first

    fun getCurrentSuggestion(): NextAssetsModel? = _suggestionStateFlow.value

    /**
     * Flow of a start: clear the overlay, build request parameters, request the URL, attach the
     * heartbeat token, check for a refusal, then publish the state. Failures only notify and leave
     * the previous media state in place.
     */
    fun startPlayback(
        asset: ShortAsset,
        isRestart: Boolean = false,
        lastPosition: Long? = null,
        isPaused: Boolean = false,
        startingPoint: PlayerStartingPoint
    ) {

        viewModelScope.launch {

            val startTime = getNow()

            clearFingerprintOverlay()

            // Reads continueFrom from the media that is loaded now, before it is replaced; it is
            // null when nothing is loaded.
            val isRestartButtonClicked = _mediaUrlStateFlow.value?.mediaUrl?.continueFrom

            val assetMediaUrlRequest =
                mediaParametersFactory.getMediaParametersRequest(isRestartButtonClicked)

            val mediaUrlResult = playerTransaction.getMediaUrl(asset.id, assetMediaUrlRequest)

            when (mediaUrlResult) {
                is SuccessResult -> {
                    // The token is attached first because the refusal checked next is only known
                    // after the heartbeat token fetch.
                    val mediaUrl = mediaUrlResult.data.attachHeartbeatToken()
                    // A playback whose start the heartbeat refused (the stream limit) is not played: its error shows.
                    heartbeatTokenUseCase.refusal?.let { return@launch handleMediaUrlError(NorvatorErrorResult(it), asset) }

                    setMediaUrlState(
                        selectedAsset = asset,
                        isRestart = isRestart,
                        lastPosition = lastPosition,
                        isPaused = isPaused,
                        mediaUrl = mediaUrl,
                        elapsedMillis = getNow() - startTime,
                        startingPoint = startingPoint,
                        startTime = startTime
                    )
                }

                else -> handleMediaUrlError(mediaUrlResult, asset)
            }
        }
    }

    /**
     * Uses the same request and refusal check as startPlayback, but passes the URL to the callback
     * without changing the media state or the overlay; the callback is not invoked on failure.
     */
    fun fetchMediaUrl(asset: ShortAsset, callback: (MediaUrl) -> Unit) {

        viewModelScope.launch {
            val isRestartButtonClicked = _mediaUrlStateFlow.value?.mediaUrl?.continueFrom

            val assetMediaUrlRequest =
                mediaParametersFactory.getMediaParametersRequest(isRestartButtonClicked)

            val mediaUrlResult = playerTransaction.getMediaUrl(asset.id, assetMediaUrlRequest)

            when (mediaUrlResult) {
                is SuccessResult -> {
                    val mediaUrl = mediaUrlResult.data.attachHeartbeatToken()
                    heartbeatTokenUseCase.refusal?.let { return@launch handleMediaUrlError(NorvatorErrorResult(it), asset) }
                    callback.invoke(mediaUrl)
                }

                else -> handleMediaUrlError(mediaUrlResult, asset)
            }

        }
    }

    suspend fun fetchProvision(): Provision {
        return provisionRepository.fetch()
    }

    suspend fun isBookmarked(asset: ShortAsset, pageId: String): Boolean {
        // True only when the returned action is IS_ALREADY_ADDED; every other action counts as not
        // bookmarked.
        val category = bookmarkManager.checkBookmark(asset, pageId)
        return category.bookmarkAction == BookmarkAction.IS_ALREADY_ADDED
    }

    suspend fun isFavourite(id: String): Boolean =
        id in loadFavouriteIds()

    fun isNetworkAvailable(): Boolean {
        return NetworkMonitor.isNetworkConnected(
            connectivityManager = connectivityManager,
        )
    }

    fun isWifiConnected(): Boolean {
        // Only WIFI counts; every other connection type returns false.
        return NetworkMonitor.getConnectionType(
            connectivityManager
        ) == ConnectionType.WIFI
    }

    fun isFlavorEnabled(): Boolean {
        return flavorConstants.isInAppPurchase()
    }

    fun hasPermission(): Boolean {
        return permissionManager.isGranted()
    }

    suspend fun buildPlayerIntent(
        shortAsset: ShortAsset,
        playlist: String,
        startingPoint: PlayerStartingPoint,
        orientation: Int? = null,
        isRestart: Boolean = false,
        addBookmark: Boolean = false
    ): Intent {
        // Asset data is collected first because it decides which asset the intent presents.
        val assetData = assetDataCollector.collectAssetData(shortAsset, playlist)

        val currentAssetInfo = resolveCurrentAsset(shortAsset, assetData, playlist)

        return Intent().apply {

            // The orientation extra is left out entirely when null rather than stored as null.
            orientation?.let {
                putExtra("orientation", it)
            }

            putExtra("starting_point", startingPoint)
            putExtra("shortAsset", currentAssetInfo)

            // When a channel or series replaced the selected program or episode, the original is
            // still passed as the episode extra; when the ids match, that extra is omitted.
            if (currentAssetInfo.asset.id != assetData.programOrEpisode.id) {
                putExtra("episode", assetData.programOrEpisode)
            }

            putExtra("is_restart", isRestart)
            putExtra("add_bookmark", addBookmark)
        }
    }


    suspend fun fetchBookmark(asset: ShortAsset, pageId: String): BookmarkResponse {
        return bookmarkManager.loadBookmark(asset, pageId)
    }

    /**
     * Order: remove this device when its id is known, track the logout, run the logout use case,
     * then signal success. A missing device id skips only the removal.
     */
    fun logOut() {
        viewModelScope.launch {
            devicesListTransaction.getCurrentDeviceId().getData()?.let {
                devicesListTransaction.removeDeviceAndReload(it)
            }
            AppComponentProvider.getAnalyticsTracker().trackLogout()
            logOutUseCase.execute()
            _onLogoutSuccessSharedFlow.emit(Unit)
        }
    }

    /**
     * Returns the receiver unchanged when there is no heartbeat, no license URL, or no token.
     * Otherwise it returns a copy whose license URL keeps its existing query and gains a
     * heartbeattoken parameter.
     */
    @VisibleForTesting(otherwise = 2)
    suspend fun MediaUrl.attachHeartbeatToken(): MediaUrl {
        val heartbeat = this.heartbeat
        return when {
            heartbeat == null -> this
            drm?.licenseUrl == null -> this
            else -> {
                val baseToken = heartbeatTokenUseCase.fetchToken(
                    heartbeatUrl = heartbeat.heartbeatUrl,
                    tokenSeed = heartbeat.heartbeatToken,
                    onRetryWithSeedCallback = {
                        viewModelScope.launch {
                            val tokenWithNewSeed = playerTransaction.getTokenWithNewSeed(it)
                                .getData()
                            heartbeatTokenUseCase.provideNewToken(tokenWithNewSeed)
                        }
                    }
                )

                if (baseToken == null) {
                    this
                } else {
                    // licenseUrl is non-null at this point because the earlier branch returned
                    // when it was null.
                    val uri = Uri.parse(drm?.licenseUrl)

                    val newLicenseUrl = uri
                        .buildUpon()
                        .appendQueryParameter("heartbeattoken", baseToken)
                        .build()

                    copy(
                        drm = drm?.copy(
                            licenseUrl = newLicenseUrl.toString()
                        )
                    )
                }
            }
        }
    }

    suspend fun saveBookmark(asset: ShortAsset, pageId: String): BookmarkResponse {
        return bookmarkManager.saveBookmark(asset, pageId)
    }

    suspend fun checkNorvaRen(asset: ShortAsset) : Boolean {
        return norvaRenChecker.check(asset)
    }

    /**
     * Binge-watch info for the asset wins; next assets are requested only when it is absent, then
     * shown as a binge-watch card when inline or as a suggestion list otherwise.
     */
    fun loadNextAssets(
        assetId: String,
        nextSeries: SeriesInfo?,
        playlistId: String,
        isInline: Boolean
    ) {
        viewModelScope.launch {
            playerTransaction.getBingeWatchInfo(assetId, playlistId).getData()
                ?.let {
                    _bingeWatchingStateFlow.value = it to nextSeries
                    // Returning here skips the next-assets request.
                    return@launch
                }


            playerTransaction.getNextAssets(assetId).getData()?.let {
                if (isInline) {
                    showBingeWatchInfo(it, nextSeries)
                } else {
                    _suggestionStateFlow.value = it
                }
            }
        }
    }

    //region Network

    private val networkCallback =
        object : NetworkMonitor.ConnectionListener {
            // Forwards connection type changes to onMobileDataFlow from a coroutine; connectivity
            // on/off changes are ignored.
            override fun onConnectionTypeChanged(connectionType: ConnectionType) {
                viewModelScope.launch {
                    _onMobileDataFlow.emit(connectionType)
                }
            }

            override fun onConnectivityChanged(connected: Boolean) {
            }

        }

    /**
     * Register and unregister pass the same listener object, so removal matches the earlier
     * registration; callers must pair the two calls.
     */
    fun registerNetworkCallback() {
        networkReceiver.addCallback(networkCallback)
    }

    fun unregisterNetworkCallback() {
        networkReceiver.removeCallback(networkCallback)
    }

    //endregion

    suspend fun toggleFavourite(pageId: String, id: String, assetTitle: String): Boolean {
        // Reads the current state, tracks the intended new state, then writes it, so tracking
        // happens even when the write fails. True only for a successful add; for example, removing
        // a favourite returns false even on success.
        val isFavourite = isFavourite(id)
        AppComponentProvider.getAnalyticsTracker().trackAssetToggle(
            pageId = pageId,
            state = !isFavourite,
            assetType = AssetType.CHANNEL,
            assetTitle = assetTitle
        )
        return (favouritesManager.setFavourite(!isFavourite, id) is SuccessResult) && !isFavourite
    }

    /**
     * The caller's clearing runs first; both flows are then read, cleared, and re-filled by
     * priority: non-empty fetched suggestions, else the suggestion inside binge info marked
     * isFromSuggestion, else the previous binge info with its series.
     */
    fun clearVisibility(
        isPhonePortrait: Boolean,
        clearVisibilityParams: () -> Unit
    ) {
        clearVisibilityParams()
        val (nextBingeLoad, upcomingSeries) = _bingeWatchingStateFlow.value
        val currentSuggestion = _suggestionStateFlow.value
        val hasAllFetchedNextAssets = currentSuggestion?.assets?.isNotEmpty() == true
        val hasCurrentlySuggestions = nextBingeLoad?.isFromSuggestion == true
        clearBingeWatchState()
        if (hasAllFetchedNextAssets) {
            emitSuggestions(isPhonePortrait, currentSuggestion)
        } else if (hasCurrentlySuggestions) {
            emitSuggestions(isPhonePortrait, nextBingeLoad?.suggestion)
        } else if (nextBingeLoad != null) {
            _bingeWatchingStateFlow.value = nextBingeLoad to upcomingSeries
        }
    }

    fun startFingerprintScan() = fingerprintController.startScan()

    fun stopFingerprintScan() = fingerprintController.stopScan()

    /**
     * Resets both next-content flows to their empty state.
     */
    fun clearBingeWatchState() {
        _bingeWatchingStateFlow.value = null to null
        _suggestionStateFlow.value = null
    }

    fun checkFingerprintAvailability() {
        // The availability check runs only when loaded media has a non-blank external id.
        val external_Id = currentExternalId().orEmpty()
        if (external_Id.isNotBlank()) fingerprintController.checkAvailability()
    }

    fun emitCurrentAssetInfo(assetInfo: CurrentAssetInfo) {
        // Emitted from a coroutine so that non-suspending callers can publish on pipCloseEvent.
        viewModelScope.launch { pipCloseEvent.emit(assetInfo) }
    }
}
