/*
 * Backs a downloads screen by exposing the download list, per-download progress percentages,
 * state-change refreshes, notification and full-storage events, and pause, resume, remove and
 * renew actions. Every full load goes through the private cachedDownloads(), which calls
 * downloadsUseCase.load, stores the items in cachedDownloads and pushes progress into
 * downloadProgressEvent. observeDownloads and observeDownloadState must be called to start
 * emissions. The list flows are MutableSharedFlows with no replay, so anything emitted before a
 * collector subscribes is lost. Remove and renew set downloadOperationLock so state events
 * arriving meanwhile skip their refresh.
 */
package app.injection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import drm.DownloadsUseCase
import drm.PauseDownloadUseCase
import drm.RemoveDownloadUseCase
import drm.RenewLicenseUseCase
import drm.ResumeDownloadUseCase
import events.DownloadNotificationEvent
import events.DownloadProgressEvent
import events.DownloadStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.network2.NetworkMonitor
import app.ui.sizing.ItemSizeCalculator
import app.di3.Translator
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadNotification
import tv.norvator.download_to_go.exoplayer.model.DownloadProgress
import tv.norvator.download_to_go.exoplayer.model.DownloadState

class DownloadViewModel(
    private val downloadsUseCase: DownloadsUseCase,
    private val removeDownloadUseCase: RemoveDownloadUseCase,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val renewLicenseUseCase: RenewLicenseUseCase,
    private val resumeDownloadUseCase: ResumeDownloadUseCase,
    private val _downloadStateEvent: DownloadStateEvent,
    private val downloadProgressEvent: DownloadProgressEvent,
    private val networkReceiver: NetworkMonitor,
    private val translator: Translator,
    private val isTablet: Boolean,
    _downloadNotificationEvent: DownloadNotificationEvent
) : ViewModel() {

    // Suppresses state-change refreshes while a remove or renew is running
    private var downloadOperationLock = false
    /**
     * Null until the first load and again after clear(); getDownloadsForSeries loads it on demand,
     * while findAssetTitle just returns null.
     */
    private var cachedDownloads: List<DownloadItem>? = null

    private val _downloads = MutableSharedFlow<List<DownloadItem>>()
    val downloads: Flow<List<DownloadItem>> = _downloads

    /**
     * The same object is exposed as the progress flow, written by updateDownloadProgress and read
     * by getDownloadProgress through its current value.
     */
    val downloadingPercentageMap: Flow<Map<String, Int>> = downloadProgressEvent

    private val _downloadStateChanged = MutableSharedFlow<List<DownloadItem>>()
    val downloadStateChanged: Flow<List<DownloadItem>> = _downloadStateChanged

    val downloadNotificationEvent: Flow<DownloadNotification> = _downloadNotificationEvent
    val fullStorageEvent: Flow<Boolean> = downloadsUseCase.fullStorageEvent
    private val downloadStateEvent: Flow<Pair<String?, DownloadState>> = _downloadStateEvent

    /**
     * Percentages are truncated, so 42.7 becomes 42; items at 0 percent or COMPLETED are skipped,
     * and a map with no entries is not emitted, leaving the previous map in place. The work runs
     * in its own coroutine, so the caller does not wait for the emit.
     */
    private fun updateDownloadProgress(downloads: List<DownloadProgress>) {
        val downloadProgressMap = hashMapOf<String, Int>()
        viewModelScope.launch {
            downloads.forEach { downloadProgress ->
                val download = downloadProgress.item.download
                if (downloadProgress.percent > 0 && download.state != DownloadState.COMPLETED) {
                    downloadProgressMap[download.id] = downloadProgress.percent.toInt()
                }
            }
            if (downloadProgressMap.isNotEmpty()) {
                downloadProgressEvent.emit(downloadProgressMap)
            }
        }
    }

    /**
     * Each call starts another collector, so calling it twice triggers two refreshes per event;
     * events with a null or blank id are ignored.
     */
    fun observeDownloadState() {
        viewModelScope.launch {
            downloadStateEvent.collect { state ->
                if (!state.first.isNullOrBlank()) {
                    emitDownloadStateChanges()
                }
            }
        }
    }

    fun pauseDownload(downloadId: String) {
        pauseDownloadUseCase.pause(downloadId)
    }

    /**
     * The lock is set before removing so state events fired by the removal do not refresh the
     * list, and it is cleared only after the reloaded list is emitted.
     */
    suspend fun removeDownload(downloadId: String) {
        downloadOperationLock = true
        removeDownloadUseCase.remove(downloadId)
        _downloads.emit(cachedDownloads())
        downloadOperationLock = false
    }

    /**
     * The lock is set before launching, so it already holds when this returns, even though the
     * removal itself runs later.
     */
    fun removeDownloads(ids: List<String>) {
        downloadOperationLock = true
        viewModelScope.launch {
            removeDownloadUseCase.removeAll(ids)
            _downloads.emit(cachedDownloads())
            downloadOperationLock = false
        }
    }

    fun renewLicense(download: Download) {
        downloadOperationLock = true
        viewModelScope.launch {
            renewLicenseUseCase.renew(download)
            _downloads.emit(cachedDownloads())
            downloadOperationLock = false
        }
    }

    fun resumeDownload(downloadId: String) {
        resumeDownloadUseCase.resume(downloadId)
    }

    fun getCachedDownloads(): List<DownloadItem>? = cachedDownloads

    fun clear() {
        cachedDownloads = null
    }

    /**
     * Phones always get a scale of 1.0.
     */
    fun getAssetsItemScale(assetsItemSizeFinder: ItemSizeCalculator): Float = if (isTablet) assetsItemSizeFinder.getScale() else 1.0F

    fun isTablet(): Boolean = isTablet

    /**
     * DOWNLOADING pauses, PAUSED, STOPPED, QUEUED and FAILED resume, EXPIRED renews, and any other
     * state such as COMPLETED does nothing. Unlike renewLicense, no lock is taken and the list is
     * not reloaded.
     */
    suspend fun handleDownloadAction(item: DownloadItem) {
        when (item.download.state) {
            DownloadState.DOWNLOADING -> pauseDownloadUseCase.pause(item.download.id)
            DownloadState.PAUSED, DownloadState.STOPPED, DownloadState.QUEUED, DownloadState.FAILED -> resumeDownloadUseCase.resume(item.download.id)
            DownloadState.EXPIRED -> renewLicenseUseCase.renew(item.download)
            else -> return
        }
    }

    /**
     * The lock is checked when the coroutine runs, not when it is scheduled. The fresh list goes
     * to downloadStateChanged only and does not update cachedDownloads.
     */
    private fun emitDownloadStateChanges() {
        viewModelScope.launch {
            if (downloadOperationLock) return@launch
            val updatedDownloads = downloadsUseCase.fetchDownloads()
            _downloadStateChanged.emit(updatedDownloads)
        }
    }

    /**
     * Never loads, so this returns null if the cache is empty or holds no download with this id.
     */
    fun findAssetTitle(id: String?): String? {
        if (id == null) return null
        val cachedDownload = cachedDownloads ?: return null
        return cachedDownload.find { it.download.id == id }?.download?.asset?.title
    }

    /**
     * A present cache is used as is, even if stale; only a null cache triggers a load.
     */
    suspend fun getDownloadsForSeries(seriesId: String): List<DownloadItem> {
        val downloads = cachedDownloads ?: cachedDownloads()
        val filteredDownloads = downloads.filter {
            it.download.asset.seriesId == seriesId
        }
        return filteredDownloads
    }

    private suspend fun cachedDownloads(): List<DownloadItem> {
        val downloads = downloadsUseCase.load()
        val downloadItems = downloads.map { it.item }
        cachedDownloads = downloadItems
        updateDownloadProgress(downloads)
        return downloadItems
    }

    fun observeDownloads() {
        viewModelScope.launch {
            _downloads.emit(cachedDownloads())
        }
    }

    fun isDownloadAvailable(): Boolean = downloadsUseCase.isAvailable()
    /**
     * Returns null when the latest emitted map has no entry for this id.
     */
    fun getDownloadProgress(downloadId: String): Int? = downloadProgressEvent.value[downloadId]
    fun isNetworkAvailable(): Boolean = networkReceiver.isConnected()
    /**
     * The label's translation is requested, with the title as the fallback, or the
     * "sg.ui.download" translation if the title is blank.
     */
    fun getDisplayTitle(navigationComponent: NavigationComponent): String = translator.translateOrDefault(navigationComponent.label) { navigationComponent.title.takeUnless { it.isBlank() } ?: getTranslator().translate("sg.ui.download") }
    fun translate(key: String): String = translator.translate(key)
    fun getTranslator(): Translator = translator
}
