package drm

import androidx.media3.common.util.UnstableApi
import downloads.DownloadManager2
import downloads.DownloadStreamUseCase
import events.NotificationController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadProgress
import tv.norvator.download_to_go.exoplayer.model.DownloadStatus
import tv.norvator.download_to_go.exoplayer.model.DownloadedAsset

/** Reads the downloads, and tells whether downloading can go on now. */
class DownloadsUseCase(private val downloadManager: DownloadManager2, private val notificationController: NotificationController) {

    /** Every download with its progress. */
    suspend fun load(): List<DownloadProgress> = withContext(Dispatchers.IO) { downloadManager.downloads() }

    suspend fun fetchDownloads(): List<DownloadItem> = load().map { it.item }

    suspend fun fetchDownloadedAssets(): List<DownloadedAsset> = fetchDownloads()

    suspend fun fetchDownloadStatuses(): List<DownloadStatus> =
        load().map { DownloadStatus(it.item.download.id, it.percent.toInt(), it.item) }

    /** True while downloads are stopped by a full storage. */
    val fullStorageEvent: Flow<Boolean> get() = downloadManager.fullStorageEvent

    /** Downloading needs a connection that the Wi-Fi-only setting allows. */
    fun isAvailable(): Boolean = notificationController.isConnected() && !notificationController.isMobileDataRestricted()
}

class PauseDownloadUseCase(private val downloadManager: DownloadManager2) {
    fun pause(downloadId: String) = downloadManager.pause(downloadId)

    /** Pauses every download. */
    fun execute() = downloadManager.pause(null)
}

class ResumeDownloadUseCase(private val downloadManager: DownloadManager2) {
    fun resume(downloadId: String) = downloadManager.resume(downloadId)

    /** Resumes every paused download. */
    fun execute() = downloadManager.resume(null)
}

class RemoveDownloadUseCase(private val downloadManager: DownloadManager2) {
    fun remove(downloadId: String) = downloadManager.remove(downloadId)

    fun removeAll(downloadIds: List<String>) = downloadIds.forEach { downloadManager.remove(it) }
}

/** Fetches a new offline licence for a download and keeps it with the download. */
@UnstableApi
class RenewLicenseUseCase(private val downloadManager: DownloadManager2, private val downloadStreamUseCase: DownloadStreamUseCase) {
    suspend fun renew(download: Download) {
        val drmData = downloadStreamUseCase.fetchLicense(download.asset) ?: return
        downloadManager.updateLicense(download, drmData.keySetId, DownloadStreamUseCase.expiry(drmData))
    }
}
