/*
 * Wraps media3's DownloadManager: the manager, cache and HTTP source come from DownloadModule, and
 * this class registers itself as the manager's listener. Each media3 download becomes an app
 * Download by decoding the JSON StoredDownload kept in its request data, with its state mapped by
 * stateOf. Commands go straight to the manager, and add and resume also start
 * NorvatorDownloadService. Listener callbacks write asset id and state pairs to stateEvent, drop
 * removed downloads from progressEvent and set fullStorageEvent after a failure.
 */
package downloads

import android.app.Application
import android.net.ConnectivityManager
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.Download as ExoDownload
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import tv.norvator.download_to_go.exoplayer.model.Asset
import androidx.media3.exoplayer.scheduler.Requirements
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.AppName
import app.ui.navbar.BackoffEvent
import com.google.gson.Gson
import download.DownloadModule
import events.FullStorageEvent
import kotlinx.coroutines.CoroutineScope
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadProgress
import tv.norvator.download_to_go.exoplayer.model.DownloadState

@UnstableApi
class DownloadManagerImpl(
    private val application: ExApplication,
    private val backoffEvent: BackoffEvent,
    private val scope: CoroutineScope,
    private val translator: Translator,
    override val fullStorageEvent: FullStorageEvent,
    private val connectivityManager: ConnectivityManager,
) : DownloadManager2, DownloadManager.Listener {

    private val module = DownloadModule()
    private val gson = Gson()
    private val stopMarkers = DownloadsDaoAccess(application)
    /**
     * One database provider is passed to both the cache and the manager, so it is built before
     * either.
     */
    private val databaseProvider = module.provideDatabaseProvider(application)

    override val cache: SimpleCache = module.provideSimpleCache(application, databaseProvider)
    /**
     * The user agent carries the app's label as read from the package manager.
     */
    override val httpDataSourceFactory: DefaultHttpDataSource.Factory =
        module.provideHttpDataSourceFactory(module.provideUserAgent(application, AppName(context.applicationInfo.loadLabel(context.packageManager).toString())))
    override val downloadManager: DownloadManager =
        module.provideDownloadManager(application, databaseProvider, cache, httpDataSourceFactory).apply {
            // Downloads wait until a network is available; while that requirement is unmet, queued
            // downloads show as NETWORK_ERROR in stateOf.
            requirements = Requirements(Requirements.NETWORK)
            addListener(this@DownloadManagerImpl)
        }
    override val stateEvent = module.provideDownloadStateEvent()
    override val progressEvent = module.provideDownloadProgressEvent()
    override val notificationEvent = module.provideDownloadNotificationEvent()

    /**
     * A getter rather than a stored field, so the initializers above can use it before this line
     * runs: it only reads the constructor's application.
     */
    private val context: Application get() = application

    override fun downloads(): List<DownloadProgress> {
        // The whole download index is read on each call; use closes the cursor even when the loop
        // throws.
        val cursor = downloadManager.downloadIndex.getDownloads()
        val result = ArrayList<DownloadProgress>()
        cursor.use {
            while (it.moveToNext()) {
                val download = it.download
                // A download being removed is no longer the user's.
                if (download.state == ExoDownload.STATE_REMOVING) continue
                // Requests whose data does not decode to a StoredDownload are skipped, not
                // reported.
                val item = toItem(download) ?: continue
                // An unknown percentage is negative in media3, so it shows as 0.
                result += DownloadProgress(item, download.percentDownloaded.coerceAtLeast(0f))
            }
        }
        return result
    }

    // The manager is the service's own: the app drives it directly, and the service keeps a running
    // download going in the foreground, with its notification.
    override fun add(request: DownloadRequest) {
        downloadManager.addDownload(request)
        // addDownload alone does not clear a manager-wide pause, so resumeDownloads follows; the
        // service is started afterwards so that it picks up the work.
        downloadManager.resumeDownloads()
        DownloadService.start(context, NorvatorDownloadService::class.java)
    }

    override fun pause(id: String?) {
        // A null id sets the reason on every download; STOP_REASON_PAUSED is what stateOf reads
        // back as PAUSED.
        downloadManager.setStopReason(id, STOP_REASON_PAUSED)
    }

    override fun resume(id: String?) {
        downloadManager.setStopReason(id, ExoDownload.STOP_REASON_NONE)
        // Clearing the stop reason does not undo a manager-wide pause, hence the resume.
        downloadManager.resumeDownloads()
        DownloadService.start(context, NorvatorDownloadService::class.java)
    }

    override fun remove(id: String) {
        // The change is reported later, through onDownloadRemoved.
        downloadManager.removeDownload(id)
    }

    override fun updateLicense(download: Download, keySetId: ByteArray, licenseExpires: Long?) {
        // An id missing from the index leaves everything unchanged.
        val request = downloadManager.downloadIndex.getDownload(download.id)?.request ?: return
        val stored = StoredDownload(download.asset, licenseExpires, download.lastPosition, download.statsBlob)
        // A request with the id of an existing download replaces its key set and data.
        downloadManager.addDownload(DownloadRequest.Builder(request.id, request.uri).setMimeType(request.mimeType)
            .setStreamKeys(request.streamKeys).setCustomCacheKey(request.customCacheKey).setKeySetId(keySetId)
            .setData(gson.toJson(stored).toByteArray()).build())
    }

    /** The app's view of a media3 download; null for one that holds no asset. */
    fun toItem(download: ExoDownload): DownloadItem? {
        // A decode failure or a null result both give null.
        val stored = runCatching { gson.fromJson(String(download.request.data), StoredDownload::class.java) }.getOrNull() ?: return null
        val item = Download(
            id = download.request.id,
            asset = stored.asset,
            state = stateOf(download, stored.licenseExpires),
            offlineLicense = download.request.keySetId,
            licenseExpires = stored.licenseExpires,
            // Where playback of the download last stopped, else where it stood when it was made.
            lastPosition = stopMarkers.getStopMarker(stored.asset.assetId) ?: stored.lastPosition,
            videoId = stored.asset.assetId,
            statsBlob = stored.statsBlob,
        )
        return DownloadItem(item, download.request)
    }

    private fun stateOf(download: ExoDownload, licenseExpires: Long?): DownloadState = when (download.state) {
        ExoDownload.STATE_COMPLETED ->
            if ((licenseExpires ?: Long.MAX_VALUE) <= System.currentTimeMillis()) DownloadState.EXPIRED else DownloadState.COMPLETED
        ExoDownload.STATE_DOWNLOADING -> DownloadState.DOWNLOADING
        ExoDownload.STATE_QUEUED, ExoDownload.STATE_RESTARTING -> when {
            // Checked in order: any stop reason means PAUSED, then an unmet requirement means
            // NETWORK_ERROR, and only otherwise QUEUED.
            download.stopReason != ExoDownload.STOP_REASON_NONE -> DownloadState.PAUSED
            downloadManager.notMetRequirements != 0 -> DownloadState.NETWORK_ERROR
            else -> DownloadState.QUEUED
        }
        // Only a stop reason of 1 counts as a user pause; any other reason gives STOPPED.
        ExoDownload.STATE_STOPPED -> if (download.stopReason == STOP_REASON_PAUSED) DownloadState.PAUSED else DownloadState.STOPPED
        ExoDownload.STATE_FAILED -> DownloadState.FAILED
        else -> DownloadState.UNKNOWN
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: ExoDownload, finalException: Exception?) {
        // A removal is told once it is done (onDownloadRemoved), as a change the screens see.
        if (download.state == ExoDownload.STATE_REMOVING) return
        val item = toItem(download) ?: return
        if (download.state == ExoDownload.STATE_FAILED) {
            // A failure with the storage (nearly) full stops the downloads until space is freed.
            val full = cache.cacheSpace > 0 && context.filesDir.usableSpace < MIN_FREE_SPACE
            fullStorageEvent.value = full
        }
        // Each change replaces the previous pair, so observers see only the latest download's
        // state.
        stateEvent.value = item.download.asset.assetId to item.download.state
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: ExoDownload) {
        val item = toItem(download) ?: return
        // A removed download is reported as UNKNOWN, and its id is dropped from the progress
        // value.
        stateEvent.value = item.download.asset.assetId to DownloadState.UNKNOWN
        progressEvent.value = progressEvent.value - item.download.id
    }

    companion object {
        /** The stop reason of a download the user paused. */
        const val STOP_REASON_PAUSED = 1
        /**
         * 50 MiB, in bytes, to compare with usableSpace.
         */
        private const val MIN_FREE_SPACE = 50L * 1024 * 1024
    }
}
