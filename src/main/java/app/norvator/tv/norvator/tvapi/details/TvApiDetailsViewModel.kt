/*
 * Drives a details page for TV assets such as channels, programmes, VOD titles, series, episodes
 * and recordings. It loads the full asset, keeps a back stack of opened assets, and publishes page
 * state through LiveData and flows that the screen observes. Opening runs loadAsset → openAsset →
 * showAsset → displayAsset, while an episode of the series on screen takes the shorter showEpisode
 * path. Episode and related rows come from two row managers and reload each time reloadEvent
 * emits, which also rebuilds the watch button model. Recording, reminder, bookmark, download and
 * stop-marker actions go to their controllers and then refresh the shared state the page reads.
 */
package app.norvator.tv.norvator.tvapi.details

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import app.stopmarker.TvApiService as TvApiTransaction
import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.player.MediaDRMInfo
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import app.ui.navbar.BaseViewModel
import app.bookmark.BookmarkManager
import cast2.CastViewRepository
import cast2.CastState
import app.cast.ui.StopMarkerFlowDelegate
import app.di.module.BroadcastIntentMap
import app.di.module.AppPreferences as SharedPrefs
import app.norvator.tv.norvator.ds.assetTypeWithTitle as analyticsName
import app.norvator.tv.norvator.ds.jsonGenres
import app.norvator.tv.norvator.ds.ownerOrChannelTitle
import app.norvator.tv.norvator.ds.liveThumbnail as channelImage
import common.getPvrRecording
import common.getRecordState
import common.getSeriesRecording
import app.norvator.tv.norvator.model.tvapi.isLiveStream as isAiring
import app.norvator.tv.norvator.model.tvapi.isLiveStream as isLive
import app.norvator.tv.norvator.ds.isSeries
import app.norvator.tv.norvator.ds.seriesAssetId as seriesId
import app.core.MarkersController
import controllers.OnDataChangedListener
import app.core.RecordingsController
import app.core.CacheController as RemindersController
import core.AnalyticsProvider as AnalyticsHolder
import app.di.core.AssetDataCollector
import app.di.core.Optional as Maybe
import app.di.core.NonNullLiveData as NonNullMutableLiveData
import app.di.core.CurrentAssetFlow as PipCloseEvent
import core.toMaybe
import downloads.DownloadStreamUseCase
import drm.DownloadsUseCase
import drm.PauseDownloadUseCase
import drm.RemoveDownloadUseCase
import drm.RenewLicenseUseCase
import drm.ResumeDownloadUseCase
import zenvoto.ZenvotoHelper
import features.AppConfigProvider as FlavorConstants
import hashing.hash
import app.di3.PermissionManager
import app.di3.Translator
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.di.translation.AssetLabelsMapper as DataMapper
import app.player.source.MediaSourceBuilder as MediaSourceFactory
import app.session.RemovedMemberUseCase
import app.messagequeue.MessageQueueClient
import offline.createDownloadRequest
import app.vallenor.NorvaRenChecker
import recording.NpvrAvailability
import npvr.NpvrManager
import recording.PvrManager
import recording.RecordedAssetInfo
import livedata.SingleLiveEvent
import recording.recordingSettings
import app.deals.RentInteractor
import app.deals.RentOutcome
import app.deals.PlayOutcome
import rows.RowsManager as DetailsRowsManager
import bandwidth.TransferBandwidthMeter
import events.DownloadNotificationEvent
import events.DownloadProgressEvent
import events.DownloadStateEvent
import tv.norvator.download_to_go.exoplayer.model.DownloadNotification
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadStatus
import tv.norvator.download_to_go.exoplayer.model.DownloadedAsset
import tv.norvator.download_to_go.exoplayer.model.OfflineDownload
import ui.PlayerNavigator
import util.awaitValue
import utils.isRecording
import utils.paramsOf
import kotlinx.coroutines.Dispatchers

/**
 * Two row managers are paired with two collection names: episodeRowsManager always loads
 * episodeCollection and relatedRowsManager always loads relatedCollection. The view model also
 * listens to the shared player so it can clear the trailer URL when playback ends.
 */
@UnstableApi
class TvApiDetailsViewModel(
    removedMemberUseCase: RemovedMemberUseCase,
    translator: Translator,
    permissionManager: PermissionManager,
    sharedPrefs: SharedPrefs,
    private val notificationManager: NotificationManagerCompat,
    private val rentManager: RentInteractor,
    private val zenvotoHelper: ZenvotoHelper,
    private val transaction: TvApiTransaction,
    private val relatedCollection: String,
    private val episodeCollection: String,
    private val castDevicesRepository: CastViewRepository,
    private val bookmarkManager: BookmarkManager,
    private val recordingsController: RecordingsController,
    private val remindersController: RemindersController,
    private val markersController: MarkersController,
    private val episodeRowsManager: DetailsRowsManager,
    private val relatedRowsManager: DetailsRowsManager,
    private val reloadEvent: Flow<Unit>,
    private val assetDataCollector: AssetDataCollector,
    val player: ExoPlayer,
    private val connectivityManager: ConnectivityManager,
    private val bandwidthMeter: TransferBandwidthMeter,
    private val norvaRenChecker: NorvaRenChecker,
    private val dataMapper: DataMapper,
    private val downloadStreamUseCase: DownloadStreamUseCase,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val removeDownloadUseCase: RemoveDownloadUseCase,
    private val resumeDownloadUseCase: ResumeDownloadUseCase,
    private val renewLicenseUseCase: RenewLicenseUseCase,
    private val fetchDownloadsUseCase: DownloadsUseCase,
    private val appLifecycleOwner: LifecycleOwner,
    private val mediaParametersFactory: MediaParametersFactory,
    private val _downloadStateEvent: DownloadStateEvent,
    private val downloadProgressEvent: DownloadProgressEvent,
    private val _downloadNotificationEvent: DownloadNotificationEvent,
    private val flavorConstants: FlavorConstants,
    private val castStopMarkerEvent: StopMarkerFlowDelegate,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    private val messageQueue: MessageQueueClient,
    private val npvrManager: NpvrManager,
    private val broadcastIntentMap: BroadcastIntentMap,
    private val watchButtonResolver: WatchButtonResolver,
    private val pipCloseEvent: PipCloseEvent,
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs), Player.Listener {

    // Starts false and changes only in the app-level ON_RESUME callback. Until the first resume,
    // checkNotifications asks for the permission instead of running its action.
    private var areNotificationsEnabled = false
    // The reloadEvent collector that rebuilds the button model. refreshButtons cancels it before
    // starting a new one, so only the latest asset drives the button.
    private var buttonRefreshJob: Job? = null
    // Null until setupPvrManager runs, and stays null when network recording is not enabled. Every
    // recording action returns early while it is null.
    private var pvrManager: PvrManager? = null
    // The reloadEvent collector that reloads rows for the asset last passed to startRefreshing.
    // Each call replaces the previous one.
    private var refreshJob: Job? = null
    // Set in showAsset when the opened asset is a ShortChannel. isLivePlayback then treats any
    // playback as live.
    private var shouldPlayChannel = false
    // Cache for getStopMarkers. resetStopMarkers sets it back to null so the next read goes to the
    // markers controller.
    private var userStopMarkers: UserStopMarkers? = null
    // openAsset adds entries and popBackStack removes them. popBackStack never removes the bottom
    // entry; it clears currentAsset instead.
    private val assetsBackStack = arrayListOf<CurrentAssetInfo>()

    private val currentChannel = MutableLiveData<ShortChannel>()
    // Holds Maybe.None once the back stack is exhausted. assetObserver watches it for the whole
    // life of the view model.
    private val currentAsset = MutableLiveData<Maybe<CurrentAssetInfo>>()
    private val reminders = NonNullMutableLiveData<List<String>>(emptyList())
    private val bookmarks = NonNullMutableLiveData<List<ShortBookmark>>(emptyList())
    // Keyed by asset id. updateRecordedAssets empties and refills this same map rather than
    // building a new one.
    private val recordedAssets = NonNullMutableLiveData(hashMapOf<String, RecordedAssetInfo>())
    private val assetsWithMarkers = NonNullMutableLiveData<Map<String, ShortStopMarker>>(hashMapOf())
    private val notification = SingleLiveEvent<String>()
    // Ids whose full asset is being fetched by updateEpisodeRowAsset. clearPage empties it.
    private val loadingAssetsList = arrayListOf<String>()
    private val rentModel = MutableLiveData<Maybe<RentModel>>()
    // The episode shown inside a series page. popBackStack resets it to null before the previous
    // entry is restored.
    private val episode = MutableLiveData<ShortAsset?>()
    private var poster = MutableLiveData<AssetImage>()
    private val buttonModel = SingleLiveEvent<ButtonModel>()

    // playTrailer emits a URL here. onPlaybackStateChanged emits null when the player reaches
    // STATE_ENDED.
    private val _trailerMediaUrl = MutableSharedFlow<MediaUrl?>()
    private val trailerMediaUrl: SharedFlow<MediaUrl?> = _trailerMediaUrl

    private val _onBackEvent = MutableSharedFlow<Unit>()
    private val onBackEvent: SharedFlow<Unit> = _onBackEvent

    private var downloads = emptyList<DownloadedAsset>()

    // downloadAsset sets this true while a download request runs, and the download callback sets
    // it back to false.
    private val progress = MutableStateFlow(false)
    private val showProgress: Flow<Boolean> = progress

    private val _appMessageEvent = MutableSharedFlow<AppMessageEvent>()
    private val appMessageEvent: Flow<AppMessageEvent> = _appMessageEvent

    private val castState: LiveData<CastState> = castDevicesRepository.observeCastState()
    private val downloadNotificationEvent: Flow<DownloadNotification> = _downloadNotificationEvent

    // Emits the whole downloaded list, never a single item, after loadDownloads or renewLicense.
    private val _downloadStateChanged = MutableSharedFlow<List<DownloadedAsset>>()
    private val downloadStateChanged: Flow<List<DownloadedAsset>> = _downloadStateChanged

    private val _clearEvent = MutableSharedFlow<Unit>()
    private val clearEvent: Flow<Unit> = _clearEvent

    // The same object as downloadProgressEvent. getDownloadProgress reads its current value
    // directly instead of collecting.
    private val downloadingPercentageMap: Flow<Map<String, Int>> = downloadProgressEvent
    private val downloadStateEvent: Flow<Pair<String, DownloadState>> = _downloadStateEvent

    // Registered on the app-wide lifecycle, not on the screen's, so the flag follows the user
    // changing notification settings outside the app and returning.
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
            if (this@TvApiDetailsViewModel.areNotificationsEnabled != areNotificationsEnabled) {
                this@TvApiDetailsViewModel.areNotificationsEnabled = areNotificationsEnabled
            }
        }
    }

    // updateRecordedAssets registers this listener. It recomputes the recorded state of all row
    // assets on each recordings change, and onCleared removes it.
    private val onRecordingsChangedListener = object : OnDataChangedListener<NpvrRecordings> {
        override fun onDataChanged(data: NpvrRecordings) {
            viewModelScope.launch {
                updateRecordedAssets()
            }
        }
    }

    // Keeps only reminder ids, which is what toggleReminder checks with contains.
    private val onRemindersChangeListener = object : OnDataChangedListener<List<ShortReminder>> {
        override fun onDataChanged(data: List<ShortReminder>) {
            reminders.value = data.map { it.id }
        }
    }

    // Loads rows for any shown asset that is neither a series nor a channel. Series rows are
    // loaded instead when setEpisode picks an episode.
    private val assetObserver = Observer<Maybe<CurrentAssetInfo>> { maybeAsset ->
        maybeAsset.valueOrNull()?.asset?.let { asset ->
            if (!asset.isSeries() && asset.type != AssetType.CHANNEL) {
                loadRows(asset)
            }
        }
    }

    // Cast discovery, the asset observer, download collection and both listeners all start here.
    // onCleared undoes all of these except discovery.
    init {
        castDevicesRepository.startDiscovery()

        currentAsset.observeForever(assetObserver)
        collectDownloadStates()
        appLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        player.addListener(this)

        viewModelScope.launch {
            // Emits null on the PiP close flow once, as soon as the view model is created.
            getPipCloseEvent().emit(null)
        }
    }

    // Uses postValue, so the rent model may be set from any thread. A null model from the
    // interactor becomes an empty Maybe.
    private suspend fun loadRentModel(shortAsset: ShortAsset) =
        rentModel.postValue(rentManager.buildRentModel(shortAsset).toMaybe())

    private fun collectDownloadStates() {
        viewModelScope.launch {
            // Each single download state change reloads every download status, not only the one
            // that changed.
            getDownloadStates().collect { loadDownloads() }
        }
    }

    fun getCurrentShortAsset(): ShortAsset? = currentAsset.value?.valueOrNull()?.asset

    fun getChannel(): LiveData<ShortChannel> = currentChannel

    fun getDownloadNotifications(): Flow<DownloadNotification> = downloadNotificationEvent

    fun getDownloadStateChanges(): Flow<List<DownloadedAsset>> = downloadStateChanged

    fun addBookmark(shortAsset: ShortAsset, pageId: String) {
        viewModelScope.launch {
            // The manager's message, when present, becomes the notification. Bookmarks are
            // refreshed whether or not the add succeeded.
            val result = bookmarkManager.addBookmark(shortAsset, pageId)
            result.message?.let {
                notification.value = it
            }
            refreshBookmarks()
        }
    }

    fun getDownloadStates(): Flow<Pair<String, DownloadState>> = downloadStateEvent

    // An existing download for the asset is toggled according to its state, for example paused →
    // resumed. Only an asset with no download reaches onDownloadAsset.
    suspend fun onDownloadClicked(shortAsset: ShortAsset, onDownloadAsset: (ShortAsset) -> Unit) {
        downloads.firstOrNull { it.download.metadata.assetId == shortAsset.id }?.let {
            toggleDownload(it.download)
            return
        }
        onDownloadAsset(shortAsset)
    }

    fun getDownloadingPercentages(): Flow<Map<String, Int>> = downloadingPercentageMap

    // Does nothing when the same asset or the channel's current programme is already shown. forced
    // becomes showAsset's forceWatchButtonRefresh.
    fun loadAsset(assetInfo: CurrentAssetInfo, forced: Boolean) {
        when (isAlreadyShown(assetInfo)) {
            true -> return
            else -> viewModelScope.launch {
                // If the full asset fails to load, handleError shows the error, but the page still
                // opens with the asset it was given.
                val asset = loadFullAsset<ShortAsset>(assetInfo.asset.id) ?: assetInfo.asset
                val extendedAsset = asset.toExtendedAsset()
                val extendedAssetInfo = CurrentAssetInfo(extendedAsset, assetInfo.autoPlay, assetInfo.playlist)
                openAsset(extendedAssetInfo, forced)
            }
        }
    }

    fun getEpisode(): MutableLiveData<ShortAsset?> = episode

    // A null result means no change and does nothing. Unscheduling and removing a series while on
    // a recording page also sends the back event, since the shown recording is gone.
    fun onRecordClicked(asset: ShortAsset) {
        viewModelScope.launch {
            val manager = pvrManager ?: return@launch
            manager.toggleRecording(asset)?.let { result ->
                onRecordingResult(asset, result)
                emitDeletable(DeletableType.RECORDINGS)
                if (result == PvrManager.RecordingResult.SERIES_UNSCHEDULED_AND_REMOVED && asset.isRecording()) {
                    _onBackEvent.emit(Unit)
                }
            }
        }
    }

    /** The "Whole series" answer on a programme of a series: the series is scheduled. */
    fun onRecordSeriesClicked(asset: ShortAsset) {
        // Unlike onRecordClicked, this never emits the back event.
        viewModelScope.launch {
            val manager = pvrManager ?: return@launch
            manager.recordSeries(asset)?.let { result ->
                onRecordingResult(asset, result)
                emitDeletable(DeletableType.RECORDINGS)
            }
        }
    }

    fun getEpisodeRows(): StateFlow<List<DetailsAssetRow>> = episodeRowsManager.getRows()

    fun getEpisodeRowsManager(): DetailsRowsManager = episodeRowsManager

    fun getRelatedRowsManager(): DetailsRowsManager = relatedRowsManager

    fun getEpisodeCollection(): String = episodeCollection

    fun getRelatedCollection(): String = relatedCollection

    suspend fun getUserMarkers(): UserStopMarkers? = getStopMarkers()

    // Both managers reload even when no asset info is given. The returned copy carries a freshly
    // extended asset.
    suspend fun refreshRows(currentAssetInfo: CurrentAssetInfo?): CurrentAssetInfo? {
        relatedRowsManager.reload()
        episodeRowsManager.reload()

        currentAssetInfo ?: return null

        val currentAsset = currentAssetInfo.asset.toExtendedAsset()

        return currentAssetInfo.copy(asset = currentAsset)
    }

    fun getFlavorConstants(): FlavorConstants = flavorConstants

    // Whether to add or remove is decided from the current reminder id list. After the call the
    // list is reloaded from the controller, and analytics gets true for an added reminder.
    fun toggleReminder(shortAsset: ShortAsset, pageId: String) {
        viewModelScope.launch {
            val remove = reminders.value.contains(shortAsset.id)
            val result = if (!remove) remindersController.addReminder(shortAsset.id) else remindersController.removeReminders(listOf(shortAsset.id))
            when (result) {
                is SuccessResult -> {
                    notification.value = when {
                        remove -> translator.translate("sg.ui.notification.reminder.removed")
                        else -> translator.translate("sg.ui.notification.reminder.added")
                    }
                    // Posting an empty Intent under this key notifies whoever observes that
                    // broadcast entry that reminders changed.
                    broadcastIntentMap.getIntentData("app.norvator.tv.online.Reminder").value = Intent()
                }
                else -> handleError(result)
            }
            // Runs after both success and error, so screens that list deletable reminders refresh
            // either way.
            emitDeletable(DeletableType.REMINDERS)
            loadReminders()

            getAnalytics().trackPageToggle(pageId, !remove, shortAsset.title)
        }
    }

    // On failure the callback is never called, and handleError has already shown the error.
    fun fetchAsset(assetId: String, proceedWithAsset: (ShortAsset) -> Unit) {
        viewModelScope.launch {
            loadFullAsset<ShortAsset>(assetId)?.let { asset ->
                proceedWithAsset(asset)
            }
        }
    }

    // Only a PlayOutcome refreshes the buttons and rent model. Any other outcome is returned
    // unchanged.
    suspend fun rent(context: Context, rentModel: RentModel): RentOutcome {
        return rentManager.showRentDialog(context, rentModel).also {
            if (it is PlayOutcome) {
                refreshButtonsForEpisode()
                this.rentModel.value = rentManager.refreshRentModel(rentModel).toMaybe()
            }
        }
    }

    // Returns null for an id that has no progress entry yet.
    fun getDownloadProgress(downloadId: String): Int? = downloadProgressEvent.value[downloadId]

    fun pauseDownload(downloadId: String) {
        pauseDownloadUseCase.pause(downloadId)
    }

    // A missing media type is passed as an empty string and missing DRM as an empty license URL.
    // Only the media source half of the returned pair is used.
    suspend fun createTrailerMediaSource(context: Context, mediaUrl: MediaUrl): MediaSource {
        val url: String = mediaUrl.url
        val type = MediaSourceFactory.toVideoType(mediaUrl.mediaType.orEmpty())
        val _drmInfo: MediaDRMInfo? = mediaUrl.drm
        return MediaSourceFactory.createMediaSourceAndDrmManager(context, url, type, _drmInfo?.licenseUrl ?: "", bandwidthMeter).first
    }

    // Analytics is tracked at once, before the URL request finishes. A failed request emits
    // nothing, so no trailer starts.
    fun playTrailer(shortVod: ShortAsset) {
        viewModelScope.launch {
            val request: MediaParametersRequest = mediaParametersFactory.getMediaParametersRequest()
            transaction.mediaUrl(shortVod.id, request).getData()?.let { mediaUrl ->
                _trailerMediaUrl.emit(mediaUrl)
            }
        }
        getAnalytics().trackAssetTitleWithType(shortVod.analyticsName(), shortVod.ownerOrChannelTitle())
    }

    fun getNotification(): LiveData<String> = notification

    // Example: stack [A, B] → B is removed, the episode is cleared, and A is shown again with
    // autoPlay off and rows refreshing for A. With only [A], currentAsset becomes None and false
    // is returned so the caller can leave the page.
    fun popBackStack(): Boolean {
        if (assetsBackStack.size > 1) {
            assetsBackStack.removeAt(assetsBackStack.lastIndex)
            episode.value = null
            viewModelScope.launch {
                val restoredAssetInfo = getAssetsBackStack().last().copy(autoPlay = false)
                startRefreshing(restoredAssetInfo.asset)
                showAsset(restoredAssetInfo)
            }
            return true
        }

        currentAsset.value = Maybe.None

        return false
    }

    fun getOnBackEvent(): SharedFlow<Unit> = onBackEvent

    fun getPipCloseEvent(): PipCloseEvent = pipCloseEvent

    fun getPoster(): MutableLiveData<AssetImage> = poster

    fun getProgress(): MutableStateFlow<Boolean> = progress

    fun getRecordedAssets(): LiveData<HashMap<String, RecordedAssetInfo>> = recordedAssets

    fun getRelatedRows(): StateFlow<List<DetailsAssetRow>> = relatedRowsManager.getRows()

    fun getReloadEvent(): Flow<Unit> = reloadEvent

    fun getReminders(): LiveData<List<String>> = reminders

    // A NONE result changes nothing. Any other result reloads episode rows, tells listeners
    // recordings changed, and sends the back event.
    fun removeSeriesRecordings(shortAsset: ShortAsset) {
        viewModelScope.launch {
            val manager = pvrManager ?: return@launch
            manager.removeRecordings(shortAsset)?.let { result ->
                when (result) {
                    PvrManager.RecordingResult.NONE -> return@launch
                    else -> {
                        reloadEpisodes()
                        emitDeletable(DeletableType.RECORDINGS)

                        _onBackEvent.emit(Unit)
                    }
                }
            }
        }
    }

    fun getRentModel(): MutableLiveData<Maybe<RentModel>> = rentModel

    fun isChannelPlayback(): Boolean = shouldPlayChannel

    // After renewal, the full downloaded list is fetched again and emitted so the page sees the
    // new license state.
    fun renewLicense(download: OfflineDownload) {
        viewModelScope.launch {
            renewLicenseUseCase.renew(download)
            downloads = fetchDownloadsUseCase.fetchDownloadedAssets()
            _downloadStateChanged.emit(downloads)
        }
    }

    fun getShowProgress(): Flow<Boolean> = showProgress

    fun resumeDownload(downloadId: String) {
        resumeDownloadUseCase.resume(downloadId)
    }

    fun getTrailerMediaUrl(): SharedFlow<MediaUrl?> = trailerMediaUrl

    fun removeOfflineDownload(offlineDownload: OfflineDownload) {
        viewModelScope.launch {
            // The removal runs on the Default dispatcher, off the main thread.
            withContext(Dispatchers.Default) {
                removeDownloadUseCase.remove(offlineDownload.id)
            }
        }
    }

    // Waits for a current asset, and for a series also waits for the episode value, then reports
    // the episode if any. The owner is the channel title for channel assets and the owner for VOD
    // and series VOD. feed_id is a hash of "itemId, feedId", for example "p1, f2".
    fun trackAssetClick(itemId: String, carouselAddress: String, carouselPosition: String, feedId: String): Job =
        viewModelScope.launch {

            val asset = getMutableCurrentAsset().awaitValue().valueOrNull()?.asset ?: return@launch
            val episode = if (asset.isSeries()) getEpisode().awaitValue() else null
            val config = episode ?: asset

            val owner: String? = when (config) {
                is ShortAssetWithChannel -> config.channelTitle
                is ShortVod -> config.owner
                is ShortSeriesVod -> config.owner
                else -> null
            }

            val clickAnalyticsParams = paramsOf(
                "asset_title" to "${config.type.type}, ${config.title}",
                "page_id" to itemId,
                "casting" to (getCastState().value == CastState.STATE_CASTING).toString(),
                "content_owner" to owner,
                "series_title" to asset.takeIf { it.isSeries() }?.title,
                "feed_id" to hash("$itemId, $feedId"),
                "feed_pos" to carouselAddress,
                "asset_pos" to carouselPosition
            )
            getAnalytics().trackCustomParams(clickAnalyticsParams)
        }

    fun removeBookmark(asset: ShortAsset, pageId: String) {
        viewModelScope.launch {
            // Same flow as addBookmark: the optional message is shown, then the list is refreshed
            // regardless of the result.
            val result = bookmarkManager.removeBookmark(asset.id, pageId)
            result.message?.let {
                notification.value = it
            }
            refreshBookmarks()
        }
    }

    @RequiresApi(21)
    fun checkNotifications(activity: Activity, doIfEnabled: (() -> Unit)) {
        // Uses the flag cached on the last app resume, not a fresh check.
        if (areNotificationsEnabled) {
            doIfEnabled()
        } else {
            viewModelScope.launch {
                permissionManager.requestNotificationPermission(activity)
            }
        }
    }

    fun isDownloadsAvailable(): Boolean = fetchDownloadsUseCase.isAvailable()

    fun setupPvrManager(pageId: String) {
        // Example: with network recording disabled for this flavor and these preferences,
        // pvrManager becomes null and no page id is set.
        val npvrManager: PvrManager? = if (NpvrAvailability.isEnabled(flavorConstants, sharedPrefs)) {
            npvrManager
        } else {
            null
        }
        pvrManager = npvrManager
        npvrManager?.setPageId(pageId)
    }

    fun playAsset(asset: ShortAsset, assetInfo: CurrentAssetInfo, startingPoint: PlayerStartingPoint) {
        // Live is decided from the channel flag or the episode or asset's live stream state, not
        // from the asset passed here.
        PlayerNavigator.openPlayer(asset, isLive = isLivePlayback(assetInfo), startingPoint = startingPoint, playlist = assetInfo.playlist)
    }

    suspend fun checkNorvaRen(asset: ShortAsset): Boolean = norvaRenChecker.check(asset)

    // Reads the repository's current cast state directly instead of the castState LiveData field.
    fun isCasting(): Boolean = castDevicesRepository.observeCastState().value == CastState.STATE_CASTING

    fun play(assetInfo: CurrentAssetInfo, startingPoint: PlayerStartingPoint) {
        // Plays the selected episode when one is shown, otherwise the asset in the info.
        val currentAsset = episode.value ?: assetInfo.asset
        playAsset(currentAsset, assetInfo, startingPoint)
    }

    fun clearCastStopMarker() {
        viewModelScope.launch {
            getCastStopMarkerEvent().emit(null)
        }
    }

    // A marker that exists and is not finished is kept. Otherwise, with no marker or a finished
    // one, the episode's marker is set to position 0. Example: finished marker at 3000 → reset to
    // 0.
    fun resetStopMarkerIfNeeded() {
        viewModelScope.launch {
            val currentAsset = getCurrentShortAsset()
            val currentEpisode = getEpisode().value ?: currentAsset ?: return@launch
            val assetWithMarker = getStopMarkers()?.markers?.get(currentEpisode.id)
            if (assetWithMarker != null && !assetWithMarker.finished) {
                return@launch
            }
            setStopMarker(currentEpisode, 0)
        }
    }

    fun isAutoplayEnabled(): Boolean = sharedPrefs.isAutoplayEnabled()

    suspend fun removeDownload(downloadId: String) {
        removeDownloadUseCase.remove(downloadId)
    }

    // With the 10° threshold, 80..100 and 260..280 count as landscape. Example: 95 → true, 120 →
    // false.
    fun isLandscape(orientation: Int) =
        orientation in (90 - ORIENTATION_SENSOR_THRESHOLD)..(90 + ORIENTATION_SENSOR_THRESHOLD) || orientation in 270 - ORIENTATION_SENSOR_THRESHOLD..270 + ORIENTATION_SENSOR_THRESHOLD

    // The marker cache is refilled before the buttons rebuild, so the watch button reads the new
    // markers.
    suspend fun reloadStopMarkers() {
        resetStopMarkers()
        refreshButtonsForEpisode()
    }

    // Only a DELETE_RECORDING result on a recording page removes the asset from the episode rows
    // and sends the back event. Every non-null result tells listeners that recordings changed.
    fun deleteRecording(asset: ShortPvr) {
        viewModelScope.launch {
            val manager = pvrManager ?: return@launch
            manager.deleteRecording(asset)?.let { result ->
                emitDeletable(DeletableType.RECORDINGS)
                if (result == PvrManager.RecordingResult.DELETE_RECORDING && asset.isRecording()) {
                    episodeRowsManager.removeAsset(asset)
                    _onBackEvent.emit(Unit)
                }
            }
        }
    }

    // The series is attached only when the page shows a series whose series id matches the
    // downloaded asset's. Otherwise the request carries no series.
    fun downloadAsset(asset: ShortAsset, offlineDaysLeft: Int, pageId: String) {
        val detailsAsset = getCurrentShortAsset()
        val series = when {
            detailsAsset != null && detailsAsset.isSeries() && detailsAsset.seriesId() == asset.seriesId() -> detailsAsset
            else -> null
        }

        viewModelScope.launch {
            getProgress().emit(true)
            getAnalytics().trackAssetGenres(pageId, asset.analyticsName(), series?.title, asset.jsonGenres())
            // The completion callback resets progress, so the spinner stays up until the download
            // use case calls back.
            downloadStreamUseCase.download(createDownloadRequest(series, asset), offlineDaysLeft) {
                progress.value = false
            }
        }
    }

    // 0..0 + threshold reads as 0..10, so 350..360 and 0..10 count as portrait. Example: 355 →
    // true, 20 → false.
    fun isPortrait(orientation: Int) =
        orientation in (360 - ORIENTATION_SENSOR_THRESHOLD)..360 || orientation in 0..0 + ORIENTATION_SENSOR_THRESHOLD

    fun isDownloadEnabled(): Boolean = permissionManager.canDownload()

    fun loadMoreEpisodes(detailsAssetRow: DetailsAssetRow) {
        viewModelScope.launch {
            // Recorded state is recomputed only when another page was loaded.
            if (episodeRowsManager.loadNextPage(detailsAssetRow, true)) {
                updateRecordedAssets()
            }
        }
    }

    // Always wraps the result in SuccessResult; the use case's failures are not turned into an
    // error result.
    suspend fun fetchDownloads(): Result<List<OfflineDownload>> = SuccessResult(fetchDownloadsUseCase.fetchDownloads().map { it.download })

    // Removes the asset observer, app lifecycle observer and player listener from init, plus the
    // listeners added by updateRecordedAssets and loadReminders.
    override fun onCleared() {
        super.onCleared()
        currentAsset.removeObserver(assetObserver)
        appLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        player.removeListener(this)
        recordingsController.removeListener(onRecordingsChangedListener)
        remindersController.removeListener(onRemindersChangeListener)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only STATE_ENDED emits null, so trailer observers can close the trailer view.
        if (playbackState == Player.STATE_ENDED) {
            viewModelScope.launch {
                _trailerMediaUrl.emit(null)
            }
        }
        super<Player.Listener>.onPlaybackStateChanged(playbackState)
    }

    fun getAnalytics(): AnalyticsTracker = AnalyticsHolder.getTracker()

    fun getAppMessageEvent(): Flow<AppMessageEvent> = appMessageEvent

    fun refreshBookmarks() {
        viewModelScope.launch {
            // Invalidate runs before the fetch, and the fetched list replaces the whole bookmark
            // list.
            bookmarkManager.invalidate()
            bookmarks.value = bookmarkManager.getBookmarks()
        }
    }

    fun getAssetsBackStack(): ArrayList<CurrentAssetInfo> = assetsBackStack

    fun getAssetsWithMarkers(): LiveData<Map<String, ShortStopMarker>> = assetsWithMarkers

    fun getBookmarks(): LiveData<List<ShortBookmark>> = bookmarks

    fun getButtonModel(): SingleLiveEvent<ButtonModel> = buttonModel

    fun updateEpisodeRowAsset(shortAsset: ShortAsset) {
        // The id stays in the list while its full asset loads, so repeated calls for one episode
        // start a single load. `clearPage()` empties the list when another asset opens.
        if (loadingAssetsList.contains(shortAsset.id)) {
            return
        }
        loadingAssetsList.add(shortAsset.id)
        viewModelScope.launch {
            // A failed load also drops the id, so a later call for the same episode can try again.
            val asset = loadFullAsset<ShortAsset>(shortAsset.id) ?: run {
                loadingAssetsList.remove(shortAsset.id)
                return@launch
            }
            episodeRowsManager.updateAsset(asset)
            loadingAssetsList.remove(shortAsset.id)
        }
    }

    fun getCastState(): LiveData<CastState> = castState

    fun getCastStopMarkerEvent(): StopMarkerFlowDelegate = castStopMarkerEvent

    // doAfterLoad goes to the row manager, which decides when it runs.
    fun loadMoreRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit) {
        viewModelScope.launch {
            relatedRowsManager.loadNextPage(detailsAssetRow, true, doAfterLoad)
        }
    }

    fun getClearEvent(): Flow<Unit> = clearEvent

    fun getCurrentAsset(): LiveData<Maybe<CurrentAssetInfo>> = currentAsset

    fun getMutableCurrentAsset(): MutableLiveData<Maybe<CurrentAssetInfo>> = currentAsset

    // Setting currentAsset first triggers assetObserver, so non-series assets start loading rows
    // here. The poster favours the episode when its info should show, otherwise the series. The
    // rent model is built from assetInfo.asset, which showAsset sets to the series when there is
    // one.
    private suspend fun displayAsset(assetInfo: CurrentAssetInfo, assetData: AssetData) {
        currentAsset.value = Maybe.Some(assetInfo)

        val asset = assetData.programOrEpisode
        if (asset.seriesId() != null) {
            setEpisode(asset)
        }

        val bottomInfoPrioritized = if (assetData.shouldShowEpisodeInfo) asset else assetData.series ?: asset
        updatePoster(bottomInfoPrioritized, assetData.channel)
        refreshButtons(asset, assetData.series, assetData.shouldShowEpisodeInfo)
        loadRentModel(assetInfo.asset)
        // The user's reminders, so the page shows whether its programme has one
        loadReminders()
    }

    // Steps: skip the same asset, take the episode path within the current series, optionally
    // reload the full asset, clear the page, collect data, then display.
    private suspend fun showAsset(currentAssetInfo: CurrentAssetInfo, forceWatchButtonRefresh: Boolean = false) {
        var assetInfo = currentAssetInfo

        val currentAsset = getCurrentShortAsset()
        if (currentAsset?.id == assetInfo.asset.id) return
        // An episode of the series on screen only swaps the episode, buttons and poster. It skips
        // `clearPage()`, so the series rows, back stack and stop markers stay in place.
        if (currentAsset != null && isEpisodeOfCurrent(assetInfo.asset)) {
            showEpisode(assetInfo, currentAsset)
            return
        }

        // Fetches the asset again so the watch button is built from fresh data. If the fetch
        // fails, the given asset is kept.
        if (forceWatchButtonRefresh) {
            loadFullAsset<ShortAsset>(assetInfo.asset.id)?.let {
                assetInfo = assetInfo.copy(asset = it)
            }
        }

        // The page is cleared before collection so rows and markers of the previous asset do not
        // mix with the new one.
        clearPage()

        // Collection errors pop the back stack through handleError. Asset updates from the
        // collector replace the asset in assetInfo before the channel flag is set.
        val assetData = assetDataCollector.collectAssetData(
            assetInfo.asset,
            assetInfo.playlist,
            { result -> handleError(result, true) }
        ) { updatedAsset ->
            assetInfo = assetInfo.copy(asset = updatedAsset)
        }
        shouldPlayChannel = assetInfo.asset is ShortChannel

        currentChannel.value = assetData.channel
        // A series takes priority as the page asset. Otherwise the collected programme or episode
        // is extended and shown.
        val bottomInfoPrioritized = assetData.series ?: assetData.programOrEpisode.toExtendedAsset()
        displayAsset(CurrentAssetInfo(bottomInfoPrioritized, assetInfo.autoPlay, assetInfo.playlist), assetData)
    }

    private suspend fun loadReminders() {
        // On success the reminder ids replace the list. On failure the list is left as it was and
        // the error is handled.
        when (val result = remindersController.getReminders()) {
            is SuccessResult -> reminders.value = result.data.map { it.id }
            else -> handleError(result)
        }
        // Runs on every load, so reminder changes made elsewhere keep updating the list.
        remindersController.addListener(onRemindersChangeListener)
    }

    // An airing asset always shows episode info, whatever the caller passes. No button model is
    // posted until reloadEvent emits.
    private fun refreshButtons(asset: ShortAsset, series: ShortAsset? = null, shouldShowEpisodeInfo: Boolean = true) {
        val shouldShowEpisodeInfo = asset.isAiring() || shouldShowEpisodeInfo
        buttonRefreshJob?.cancel()
        buttonRefreshJob = reloadEvent.onEach {
            getButtonModel().postValue(watchButtonResolver.createButtonModel(asset, series, currentChannel.value, shouldShowEpisodeInfo, userStopMarkers))
        }.launchIn(viewModelScope)
    }

    // The background image is tried first, then landscape. Without either, the channel's live
    // thumbnail is used. If neither exists, the poster keeps its previous value.
    private fun updatePoster(
        shortAsset: ShortAsset,
        channel: ShortChannel? = null,
        preferredType: AssetImageType = AssetImageType.BACKGROUND,
        secondPreferredType: AssetImageType = AssetImageType.LANDSCAPE
    ) {
        val preferredPoster = shortAsset.images.getImageAndPickQuality(preferredType, secondPreferredType = secondPreferredType)
        when {
            preferredPoster != null -> poster.postValue(preferredPoster)
            channel != null -> channel.channelImage()?.let { poster.postValue(it) }
        }
    }

    // When the controller returns null, the map becomes empty and the cache stays null, so the
    // next call asks the controller again.
    internal suspend fun getStopMarkers(): UserStopMarkers? {
        userStopMarkers?.let { return it }
        val markers = markersController.getStopMarkers()
        userStopMarkers = markers
        assetsWithMarkers.value = markers?.markers ?: emptyMap()
        return markers
    }

    private suspend fun startRefreshing(asset: ShortAsset) {
        refreshJob?.cancel()
        refreshJob = reloadEvent.onEach { loadRows(asset) }.launchIn(viewModelScope)
    }

    // The episode rows load before the related rows, and recorded state is computed after both so
    // it covers assets from both.
    private fun loadRows(episodeAsset: ShortAsset) {
        viewModelScope.launch {
            episodeRowsManager.loadRows(episodeAsset, episodeCollection)
            relatedRowsManager.loadRows(episodeAsset, relatedCollection)
            updateRecordedAssets()
        }
    }

    // If the episode fails to load, nothing changes and the series stays the current asset. The
    // series is passed to the button builder.
    private suspend fun showEpisode(newEpisode: CurrentAssetInfo, seriesAsset: ShortAsset) {
        val asset = loadFullAsset<ShortAsset>(newEpisode.asset.id) ?: return
        refreshButtons(asset, seriesAsset)
        updatePoster(asset)
        setEpisode(asset)
    }

    private fun setEpisode(episodeAsset: ShortAsset) {
        // Returning for the same id avoids reloading rows when the same episode is set again.
        if (episode.value?.id == episodeAsset.id) {
            return
        }
        episode.postValue(episodeAsset)
        loadRows(episodeAsset)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : ShortAsset> loadFullAsset(assetId: String): T? {
        return when (val result = transaction.singleAsset(assetId)) {
            is SuccessResult -> result.data as T
            else -> {
                handleError(result)
                null
            }
        }
    }

    private suspend fun ShortAsset.toExtendedAsset(): ShortAsset = dataMapper.extendAsset(this)

    // The controller cache is cleared too, so getStopMarkers fetches from the source rather than a
    // cached copy.
    private suspend fun resetStopMarkers() {
        userStopMarkers = null
        markersController.clearCache()
        getStopMarkers()
    }

    // The episode manager is reset before loading, so the rows start from the first page.
    private fun reloadEpisodes() {
        getCurrentShortAsset()?.let { asset ->
            episodeRowsManager.reset()
            loadRows(asset)
        }
    }

    private fun removeEpisode(shortAsset: ShortAsset) {
        // If the removed recording is the episode on screen, the page first goes back one entry.
        if (episode.value?.id == shortAsset.id) {
            popBackStack()
        }
        episodeRowsManager.removeAsset(shortAsset)
    }

    private suspend fun setStopMarker(asset: ShortAsset, position: Long = 0L) {
        // Live assets never get a stop marker. The marker cache and buttons reload only when the
        // controller returns a marker.
        if (asset.isLive()) return
        val marker = markersController.setStopMarker(asset.id, ShortStopMarker(position, asset.type.type))
        if (marker != null) {
            reloadStopMarkers()
        }
    }

    private suspend fun toggleDownload(download: OfflineDownload) {
        // DOWNLOADING pauses. PAUSED, STOPPED, QUEUED and FAILED resume. EXPIRED renews the
        // license. Any other state does nothing.
        when (download.state) {
            DownloadState.DOWNLOADING -> pauseDownloadUseCase.pause(download.id)
            DownloadState.PAUSED,
            DownloadState.STOPPED,
            DownloadState.QUEUED,
            DownloadState.FAILED -> resumeDownloadUseCase.resume(download.id)
            DownloadState.EXPIRED -> renewLicenseUseCase.renew(download)
            else -> {}
        }
    }

    private fun isAlreadyShown(assetInfo: CurrentAssetInfo): Boolean {
        val currentAsset = getCurrentShortAsset()
        return when {
            assetInfo.asset.id == currentAsset?.id -> true
            // Example: a channel whose now programme has id P while the shown episode (or, with no
            // episode, the current asset) is P counts as already shown.
            assetInfo.asset is ShortChannel && (assetInfo.asset as ShortChannel).now != null && (assetInfo.asset as ShortChannel).now?.id == (episode.value ?: currentAsset)?.id -> true
            else -> false
        }
    }

    private fun isEpisodeOfCurrent(newAsset: ShortAsset): Boolean {
        val playingAsset = getCurrentShortAsset()
        // True when the new asset's series id equals the shown asset's id. showAsset only calls
        // this when a current asset exists.
        return playingAsset?.id == newAsset.seriesId()
    }

    private fun isLivePlayback(assetInfo: CurrentAssetInfo): Boolean {
        return when {
            // The channel flag wins. Otherwise the episode is preferred over the asset in the
            // info.
            shouldPlayChannel || (episode.value ?: assetInfo.asset)!!.isLiveStream -> true
            else -> false
        }
    }

    private fun emitDeletable(type: DeletableType) {
        // Launched so that non-suspending callers can emit.
        viewModelScope.launch {
            deletableEvent.emit(type)
        }
    }

    // The screen is told to clear first, then both row managers, pending episode loads and the
    // cast stop marker are cleared, and stop markers are fetched again.
    private suspend fun clearPage() {
        _clearEvent.emit(Unit)
        episodeRowsManager.clear()
        relatedRowsManager.clear()
        loadingAssetsList.clear()
        clearCastStopMarker()
        resetStopMarkers()
    }

    private fun refreshButtonsForEpisode() {
        val currentAsset = getCurrentShortAsset()
        (episode.value ?: currentAsset)?.let { refreshButtons(it, currentAsset) }
    }

    // Row refreshing switches to the new asset before it is shown. Example: last entry in series
    // S1 and a new one in S1 → not added; new one in S2 → added; both with no series → added by
    // the third case.
    private suspend fun openAsset(assetInfo: CurrentAssetInfo, forceWatchButtonRefresh: Boolean) {
        startRefreshing(assetInfo.asset)
        // A new back stack entry is added only when the series changes or neither asset belongs to a series
        when {
            assetsBackStack.size == 0 -> assetsBackStack.add(assetInfo)
            assetsBackStack.size > 0 && assetsBackStack.lastOrNull()?.asset?.seriesId() != assetInfo.asset.seriesId() -> assetsBackStack.add(assetInfo)
            assetsBackStack.size > 0 && assetsBackStack.lastOrNull()?.asset?.seriesId() == null && assetInfo.asset.seriesId() == null -> assetsBackStack.add(assetInfo)
        }
        showAsset(assetInfo, forceWatchButtonRefresh)
    }

    private fun loadDownloads() {
        // When downloading is not permitted, neither percentages nor the list update.
        if (!isDownloadEnabled()) return

        viewModelScope.launch {
            val result = fetchDownloadsUseCase.fetchDownloadStatuses()
            updateDownloadPercentages(result)
            downloads = result.map { it.downloadedAsset }

            _downloadStateChanged.emit(downloads)
        }
    }

    private fun updateDownloadPercentages(downloads: List<DownloadStatus>) {
        // A new map is built on each call, so downloads missing from the latest statuses lose
        // their progress entry.
        val statsMap = HashMap<String, Int>()
        viewModelScope.launch {
            downloads.forEach {
                statsMap[it.downloadId] = it.percentage
            }
            downloadProgressEvent.emit(statsMap)
        }
    }

    // ErrorResult only prints its stack trace. NorvatorErrorResult shows a translated message,
    // falling back to the server message, and is reported. With popBackStack true, any result goes
    // back one entry.
    private fun handleError(result: Result<*>, popBackStack: Boolean = false) {
        when (result) {
            is ErrorResult -> result.throwable.printStackTrace()
            is NorvatorErrorResult -> {
                notification.value = translator.translateError(result.error.label, result.error.userCode, arrayOf()) {
                    result.error.message
                }

                reportError(result)
            }
            else -> {}
        }
        if (popBackStack) {
            popBackStack()
        }
    }

    private suspend fun onRecordingResult(shortAsset: ShortAsset, result: PvrManager.RecordingResult) {
        // Recorded state is refreshed first. ALREADY_RECORDED and NOT_RECORDED show no message,
        // and other results show their translated key when they have one.
        updateRecordedAssets()
        if (result != PvrManager.RecordingResult.ALREADY_RECORDED && result != PvrManager.RecordingResult.NOT_RECORDED) {
            result.recordingInfoKey?.run {
                notification.value = translator.translate(this)
            }
        }

        // A deleted recording is removed from the episode rows, going back first if it is the
        // episode on screen.
        if (result == PvrManager.RecordingResult.DELETE_RECORDING && shortAsset is ShortPvr) {
            removeEpisode(shortAsset)
        }
    }

    // Gathers the assets of every loaded row, plus the episode or a non-series current asset, then
    // maps each to its record state, its recording and its series recording. For a series page
    // every asset's series recording is looked up through the series itself.
    internal suspend fun updateRecordedAssets() {
        val currentAsset = getCurrentShortAsset() ?: return

        val npvrRecordingList = getEpisodeRows().value + getRelatedRows().value

        // The existing map is cleared in place and reused.
        val map = recordedAssets.value.apply { clear() }

        val settings = recordingSettings(pvrManager)

        val assets = arrayListOf<ShortAsset>().apply {
            npvrRecordingList.forEach { rowData ->
                addAll(rowData.nextAssetsModel.assets)
            }

            (episode.value ?: currentAsset.takeIf { !it.isSeries() })?.let { add(it) }
        }
        val series = currentAsset.takeIf { it.isSeries() }

        // With no recording manager, only the listener is registered and the states are not
        // computed.
        val manager = pvrManager ?: run {
            recordingsController.addListener(onRecordingsChangedListener)
            return
        }
        val recordingsResult = manager.getRecordings()

        // A null recordings result leaves the cleared map without new entries.
        if (recordingsResult != null) {
            assets.forEach { asset ->
                map[asset.id] = RecordedAssetInfo(
                    asset.id,
                    asset.getRecordState(settings),
                    asset.getPvrRecording(recordingsResult),
                    (series ?: asset).getSeriesRecording(recordingsResult)
                )
            }
            recordedAssets.value = map
        }

        recordingsController.addListener(onRecordingsChangedListener)
    }

    // Every reported error becomes both an app message event for the screen and a message queue
    // entry with its level, tagged with the API context.
    private fun reportError(result: NorvatorErrorResult<*>) {
        viewModelScope.launch {
            _appMessageEvent.emit(AppMessageEvent(result.error.userCode, result.error.message))
        }
        messageQueue.addMessage(
            result.error.userCode, result.error.message,
            result.error.label?.let { translator.translate(it) },
            MessageQueryContext.API, result.error.errorLevel
        )
    }

    companion object {
        /**
         * Tolerance in degrees on each side of 0, 90, 180 and 270 for the orientation checks.
         */
        private const val ORIENTATION_SENSOR_THRESHOLD = 10 //means -/+ 10 degrees
    }
}
