/*
 * Downloads an offline Widevine license for one media format and returns its key set with the
 * remaining license and playback durations, or null when no key set arrives. Each call to
 * fetchDrmData builds a fresh OfflineLicenseHelper from the injected HTTP data source factory and
 * does the work on the IO dispatcher, so it must be called from a coroutine. A failure is reported
 * through the download notification event rather than thrown. The helper is released before the
 * method returns.
 */
package drm

import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import app.norvator.tv.norvator.model.download_to_go.DrmData
import events.DownloadNotificationEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.norvator.download_to_go.exoplayer.model.Asset
import tv.norvator.download_to_go.exoplayer.model.DownloadNotification

@UnstableApi
class LicenseFetcher(private val httpDataSourceFactory: DefaultHttpDataSource.Factory, private val downloadNotificationEvent: DownloadNotificationEvent) {
    /**
     * Prepare the offline Widevine DRM
     */
    private fun createLicenseHelper(licenceUrl: String): OfflineLicenseHelper {
        // With false, licenceUrl is used only when the key request carries no URL of its own; no
        // extra key request parameters are sent.
        return OfflineLicenseHelper.newWidevineInstance(
                licenceUrl, false,
                httpDataSourceFactory, emptyMap(),
                DrmSessionEventListener.EventDispatcher())
    }

    /**
     * A null result means the failure has already been emitted as a DownloadNotification for
     * assetData.
     */
    suspend fun fetchDrmData(licenceUrl: String, format: Format, assetData: Asset): DrmData? = withContext(Dispatchers.IO) {
        Log.d("Dtg", " license URL: $licenceUrl")
        var error: String? = null
        val offlineLicenseHelper = createLicenseHelper(licenceUrl)
        var keySet: ByteArray? = null
        // These defaults are overwritten only when a key set is downloaded.
        var drmLicenseDuration = -1L
        var drmPlaybackDuration: Long? = null
        try {
            keySet = offlineLicenseHelper.downloadLicense(format)
        } catch (e: Exception) {
            e.printStackTrace()
            // Only a DrmSessionException yields an error code; any other exception leaves error
            // null, so the notification carries no code.
            error = (e as? DrmSession.DrmSessionException)?.errorCode?.toString()
        } finally {
            // Runs even when the download failed with a non-Exception throwable
            if (keySet != null) {
                // The pair holds the license seconds first and the playback seconds second.
                val durations = offlineLicenseHelper.getLicenseDurationRemainingSec(keySet)
                Log.d("Dtg", "License downloaded successfully, keySet: " + keySet.asList())
                drmLicenseDuration = durations.first
                val playbackRemaining = durations.second
                // Long.MAX_VALUE marks an unlimited playback window, so it becomes null: 3600
                // stays 3600, Long.MAX_VALUE becomes null.
                drmPlaybackDuration = if (playbackRemaining < Long.MAX_VALUE) playbackRemaining else null
                Log.d("Dtg", "License licenseDurationInSec: $drmLicenseDuration, playbackRemainingInSec $drmPlaybackDuration")
            } else {
                Log.e("Dtg", "[LICENSE] Unable to retrieve license")
                downloadNotificationEvent.emit(DownloadNotification(assetData,
                        "Unable to retrieve license",
                        error))
            }
            // The helper is released whether or not the download succeeded.
            offlineLicenseHelper.release()
        }
        keySet?.let { DrmData(it, drmLicenseDuration, drmPlaybackDuration) }
    }
}
