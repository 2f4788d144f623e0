/*
 * A media3 DownloadService whose DownloadManager comes from the injected DownloadManager2. On
 * creation it attaches a listener that posts a notification when a download completes or fails.
 * Each foreground refresh both publishes per-download percentages to progressEvent and rebuilds
 * the progress notification. The listener is detached in onDestroy before the base class shuts
 * down.
 */
package tv.norvator.download_to_go.exoplayer

import android.app.Notification
import androidx.media3.common.util.NotificationUtil
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import downloads.DownloadManager2
import downloads.DownloadManagerImpl
import events.NotificationController

/**
 * Runs the downloads in the foreground, with their progress in a notification (channel "dtg");
 * posts a notification when one completes or fails, and publishes the progress to the screens.
 */
@UnstableApi
class NorvatorDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL) {

    lateinit var translator: Translator
    lateinit var notificationController: NotificationController
    lateinit var offlineDownloadManager: DownloadManager2

    private lateinit var notificationHelper: DownloadNotificationHelper
    /**
     * Finished-download notifications count up from one above the foreground id, so each gets its
     * own id apart from the progress notification.
     */
    private var nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1

    private val finishedListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            // Downloads that can't be mapped to an item, or a manager that isn't
            // DownloadManagerImpl, end here without a notification.
            val item = (offlineDownloadManager as? DownloadManagerImpl)?.toItem(download)?.download ?: return
            val intent = notificationController.createDownloadIntent(this@NorvatorDownloadService, item.id)
            // Only the completed and failed states post a notification; any other state change
            // returns.
            val notification = when (download.state) {
                Download.STATE_COMPLETED -> notificationHelper.buildDownloadCompletedNotification(
                    this@NorvatorDownloadService, notificationController.notificationIcon, intent, item.asset.title)
                Download.STATE_FAILED -> {
                    // A failed download goes to cancelDownload before its failure notification is
                    // built.
                    notificationController.cancelDownload(item)
                    notificationHelper.buildDownloadFailedNotification(
                        this@NorvatorDownloadService, notificationController.notificationIcon, intent,
                        notificationController.getDownloadFailedMessage(item.asset.title))
                }
                else -> return
            }
            NotificationUtil.setNotification(this@NorvatorDownloadService, nextNotificationId++, notification)
        }
    }

    override fun onCreate() {
        // The component gives the service its manager before media3 asks for it.
        ExApplication.appComponent.injectDownloadService(this)
        notificationHelper = DownloadNotificationHelper(this, CHANNEL_ID)
        super.onCreate()
        // Attached after super.onCreate and detached before super.onDestroy, so the listener is
        // only present while the service runs.
        offlineDownloadManager.downloadManager.addListener(finishedListener)
    }

    override fun onDestroy() {
        offlineDownloadManager.downloadManager.removeListener(finishedListener)
        super.onDestroy()
    }

    override fun getDownloadManager(): DownloadManager = offlineDownloadManager.downloadManager

    /**
     * With no Scheduler, media3 does not restart downloads by itself when their requirements are
     * met while the service is stopped.
     */
    override fun getScheduler(): Scheduler? = null

    /**
     * progressEvent keeps only downloads that are downloading with a positive percentage, keyed by
     * request id in whole percent, so 42.7 becomes 42.
     */
    override fun getForegroundNotification(downloads: List<Download>, notMetRequirements: Int): Notification {
        // Called while downloads run, once a second: the screens get the same progress.
        offlineDownloadManager.progressEvent.value = downloads
            .filter { it.state == Download.STATE_DOWNLOADING && it.percentDownloaded > 0 }
            .associate { it.request.id to it.percentDownloaded.toInt() }
        // Tapping opens the first listed download, or uses an empty id when the list is empty.
        val intent = notificationController.createDownloadIntent(this, downloads.firstOrNull()?.request?.id ?: "")
        return notificationHelper.buildProgressNotification(
            this, notificationController.notificationIcon, intent, translator.translate("sg.ui.download"), downloads, notMetRequirements)
    }

    companion object {
        private const val FOREGROUND_NOTIFICATION_ID = 7301
        private const val CHANNEL_ID = "dtg"
    }
}
