package downloads

import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import events.DownloadNotificationEvent
import events.DownloadProgressEvent
import events.DownloadStateEvent
import events.FullStorageEvent
import tv.norvator.download_to_go.exoplayer.model.Asset
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadProgress

/**
 * The app's downloads over media3's [DownloadManager]: what is downloaded (with the asset and its
 * offline licence stored in each request), and the commands that go through the download service.
 * One per process: it owns the download cache, and the events the screens observe.
 */
interface DownloadManager2 {
    val downloadManager: DownloadManager
    val cache: SimpleCache
    val httpDataSourceFactory: DefaultHttpDataSource.Factory
    val stateEvent: DownloadStateEvent
    val progressEvent: DownloadProgressEvent
    val notificationEvent: DownloadNotificationEvent
    val fullStorageEvent: FullStorageEvent

    /** Every download with how far it got (percent). */
    fun downloads(): List<DownloadProgress>

    fun add(request: DownloadRequest)

    /** Pauses the download [id], or all of them when null. */
    fun pause(id: String?)

    /** Resumes the download [id], or all of them when null. */
    fun resume(id: String?)

    fun remove(id: String)

    /** Stores a renewed offline licence with the download. */
    fun updateLicense(download: Download, keySetId: ByteArray, licenseExpires: Long?)
}

/** What a download request carries besides the media: the asset and the licence's end (millis). */
class StoredDownload(val asset: Asset, val licenseExpires: Long? = null, val lastPosition: Long? = null)
