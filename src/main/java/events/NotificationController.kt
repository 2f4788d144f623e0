package events

import android.app.PendingIntent
import android.content.Context
import app.norvator.tv.norvator.model.tvapi.Result
import tv.norvator.download_to_go.exoplayer.model.Download

/**
 * What the download machinery needs from the app: the notification's icon, texts and tap intent,
 * analytics of started and failed downloads, the connection and its mobile-data restriction, and
 * the mapping of a failed request to a [Result].
 */
interface NotificationController {
    val errorMessage: String
    val notificationIcon: Int

    fun createDownloadIntent(context: Context, downloadID: String): PendingIntent
    fun startDownload(download: Download)
    fun cancelDownload(download: Download)
    fun isMobileDataRestricted(): Boolean
    fun <T> toResult(throwable: Throwable): Result<T>
    fun getDownloadFailedMessage(downloadTitle: String): String
    fun isConnected(): Boolean
}
