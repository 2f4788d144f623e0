/*
 * Adapts app services to NotificationController for downloads. It builds tap intents that
 * deep-link through the splash screen and reports download start and cancel to the tracker. It
 * also answers connectivity, translation and icon queries. Network state and the Wi-Fi-only
 * preference are read on each call, and nothing is cached.
 */
package app.di.core

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.di.DrawableIds
import app.di.module.AppPreferences
import app.di3.Translator
import app.network.DeepLinkBuilder
import app.network2.NetworkMonitor
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.tvapi.Result
import app.ui.navbar.ApiCallWrapper
import com.google.gson.Gson
import events.NotificationController
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.assetId
import tv.norvator.download_to_go.exoplayer.model.assetTitle

class DownloadNotifier(
        private val translator: Translator,
        private val networkReceiver: NetworkMonitor,
        private val notificationDeepLinkHelper: DeepLinkBuilder,
        private val sharedPrefs: AppPreferences
) : NotificationController {

    /**
     * Resolved through AppComponentProvider on every access rather than held as a field.
     */
    private val downloadManager
        get() = AppComponentProvider.getAnalyticsTracker()

    override fun createDownloadIntent(context: Context, downloadID: String): PendingIntent {
        val intent = Intent(context, SplashActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = notificationDeepLinkHelper.buildDownloadUri(downloadID)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The request code is always 0, but each download's data URI makes the intents differ, so
        // each download gets its own PendingIntent.
        return PendingIntent.getActivity(
                context, 0, intent, ClickTracker.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT)
        )
    }

    override fun startDownload(download: Download) {
        // Genres are sent as a JSON string, or as null when the asset has none.
        downloadManager.trackGenresViewed(
                download.assetId(),
                download.assetTitle(),
                download.asset.genres?.let { Gson().toJson(it) })
    }

    override val errorMessage: String
        get() = translator.translate("sg.ui.error.something.wrong")

    override val notificationIcon: Int
        get() = DrawableIds.notificationIcon

    override fun cancelDownload(download: Download) =
            downloadManager.eventDownloadError(download.assetId(), download.assetTitle())

    /**
     * True only when both conditions hold: Wi-Fi-only set while on MOBILE gives true, while
     * Wi-Fi-only set on Wi-Fi, or unset on mobile, gives false.
     */
    override fun isMobileDataRestricted(): Boolean =
            sharedPrefs.downloadOnWifiOnly
                    && networkReceiver.connectionType == ConnectionType.MOBILE

    override fun <T> toResult(throwable: Throwable): Result<T> =
            ApiCallWrapper.mapException(throwable)

    override fun getDownloadFailedMessage(downloadTitle: String): String =
            translator.translate("sg.ui.download.apns", downloadTitle)

    override fun isConnected(): Boolean =
            networkReceiver.isConnected
}
