/*
 * Starts a download of an asset and renews its offline licence. `download` first gets the asset's
 * stream from the repository and prepares a media3 `DownloadHelper` on the main thread. It then
 * caps the video track selection at the chosen bitrate. For a stream with a licence URL whose
 * selected tracks carry DRM data, it gets offline licence data through `LicenseFetcher`. Finally
 * it builds a `DownloadRequest` carrying a JSON `StoredDownload`, hands it to `DownloadManager2`
 * and tells the controller the download is queued. `fetchLicense` repeats the same preparation
 * without a bitrate cap, only to obtain a fresh licence.
 */
package downloads

import android.app.Application
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.DownloadHelper
import app.norvator.tv.norvator.model.download_to_go.DrmData
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.getData
import com.google.gson.Gson
import downloadapi.DownloadRepository
import drm.LicenseFetcher
import events.NotificationController
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.norvator.download_to_go.exoplayer.model.Asset
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadNotification
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * Starts the download of an asset: asks the server for its stream, picks the tracks within the
 * chosen download quality (a bitrate, 0 for the best), fetches the offline licence of protected
 * streams and hands the request to the download service.
 */
@UnstableApi
class DownloadStreamUseCase(
    private val application: Application,
    private val downloadManager: DownloadManager2,
    private val repository: DownloadRepository,
    private val notificationController: NotificationController,
) {
    /**
     * Built from the manager's own HTTP data source factory and notification flow, so licence
     * requests use the same HTTP setup and their notices reach the same flow.
     */
    private val licenseFetcher = LicenseFetcher(downloadManager.httpDataSourceFactory, downloadManager.notificationEvent)

    /** [maxBitrate] is the quality the user chose (the quality dialog's bitrate), 0 for the best. */
    suspend fun download(asset: Asset, maxBitrate: Int, onDone: () -> Unit) {
        // An `IOException` (the helper's prepare error, among others) is logged and reported as a
        // notification. `onDone` runs on every exit, including the early returns for a missing
        // stream or licence.
        try {
            // Null means the repository gave no stream; `mediaUrl()` has already emitted the error
            // notice.
            val mediaUrl = mediaUrl(asset) ?: return
            val helper = prepare(mediaUrl, maxBitrate)
            // Entered only once `prepare` has returned, so this `finally` never releases a helper
            // that `prepare` already released on error.
            try {
                val licenseUrl = mediaUrl.drm?.licenseUrl
                // Read after `selectTracks` has run, so the DRM format comes from the tracks
                // within the chosen quality.
                val drmFormat = drmFormat(helper)
                // A protected stream is downloaded only with its licence; a failure is already reported.
                val drmData = if (licenseUrl != null && drmFormat != null) {
                    licenseFetcher.fetchDrmData(licenseUrl, drmFormat, asset) ?: return
                } else {
                    null
                }
                // Null for a stream without licence data, and when the licence gives no usable
                // duration.
                val expires = drmData?.let { expiry(it) }
                // The JSON becomes the request's data bytes, so the asset, the licence expiry and
                // the stats blob are kept with the download itself.
                val data = Gson().toJson(StoredDownload(asset, expires, statsBlob = mediaUrl.statsBlob)).toByteArray()
                // The download id is the asset's id. For a protected stream the key set id is
                // copied into the request so that the stored download carries its offline licence.
                val request = helper.getDownloadRequest(asset.id, data).let { request ->
                    drmData?.let { request.copyWithKeySetId(it.keySetId) } ?: request
                }
                downloadManager.add(request)
                notificationController.startDownload(Download(asset.id, asset, DownloadState.QUEUED, drmData?.keySetId, expires, videoId = asset.assetId, statsBlob = mediaUrl.statsBlob))
            } finally {
                helper.release()
            }
        } catch (e: IOException) {
            Log.e("Dtg", "Unable to prepare the download of ${asset.id}", e)
            downloadManager.notificationEvent.emit(DownloadNotification(asset, notificationController.errorMessage, null))
        } finally {
            onDone()
        }
    }

    /** A new offline licence for a downloaded asset; null (reported) when it can't be had. */
    suspend fun fetchLicense(asset: Asset): DrmData? {
        // A missing stream is reported inside `mediaUrl()`. A stream without a licence URL yields
        // null with no notice.
        val mediaUrl = mediaUrl(asset) ?: return null
        val licenseUrl = mediaUrl.drm?.licenseUrl ?: return null
        val helper = try {
            // The default `maxBitrate` of 0 leaves the selection uncapped.
            prepare(mediaUrl)
        } catch (e: IOException) {
            downloadManager.notificationEvent.emit(DownloadNotification(asset, notificationController.errorMessage, null))
            return null
        }
        try {
            // No selected format carries DRM data: null, and nothing is reported.
            val format = drmFormat(helper) ?: return null
            return licenseFetcher.fetchDrmData(licenseUrl, format, asset)
        } finally {
            helper.release()
        }
    }

    private suspend fun mediaUrl(asset: Asset): MediaUrl? {
        val mediaUrl = repository.mediaUrl(asset.assetId).getData()
        if (mediaUrl == null) downloadManager.notificationEvent.emit(DownloadNotification(asset, notificationController.errorMessage, null))
        return mediaUrl
    }

    /** Loads the stream's tracks and selects those within the download quality. */
    private suspend fun prepare(mediaUrl: MediaUrl, maxBitrate: Int = 0): DownloadHelper = withContext(Dispatchers.Main) {
        // An unknown media type gives a null MIME type, which leaves media3 to infer the type from
        // the URI.
        val builder = MediaItem.Builder().setUri(mediaUrl.url).setMimeType(mimeType(mediaUrl.mediaType))
        mediaUrl.drm?.licenseUrl?.let {
            // Widevine with the stream's licence URI, so the helper can prepare the protected
            // tracks.
            builder.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(it).build())
        }
        val helper = DownloadHelper.forMediaItem(application, builder.build(), DefaultRenderersFactory(application), downloadManager.httpDataSourceFactory)
        // Suspends until the prepare callback. On error the helper is released here before the
        // exception is rethrown to the caller.
        suspendCancellableCoroutine { continuation ->
            helper.prepare(object : DownloadHelper.Callback {
                override fun onPrepared(helper: DownloadHelper) {
                    continuation.resume(helper)
                }

                override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                    helper.release()
                    continuation.resumeWithException(e)
                }
            })
        }.also { selectTracks(it, maxBitrate) }
    }

    /**
     * Replaces the default selection of every period with the default parameters capped at
     * `maxBitrate`. A value of 0 or below becomes `Int.MAX_VALUE`, that is, no cap. For example,
     * 3_000_000 keeps only video tracks up to 3 Mbit/s.
     */
    private fun selectTracks(helper: DownloadHelper, maxBitrate: Int) {
        val parameters = DownloadHelper.getDefaultTrackSelectorParameters(application).buildUpon()
            .setMaxVideoBitrate(maxBitrate.takeIf { it > 0 } ?: Int.MAX_VALUE)
            .build()
        for (period in 0 until helper.periodCount) {
            helper.replaceTrackSelections(period, parameters)
        }
    }

    /** The first selected format that carries DRM data, what the licence is asked for. */
    private fun drmFormat(helper: DownloadHelper): Format? {
        // Walks periods, then renderers, then selections, then their formats, in index order, and
        // returns the first format that has `drmInitData`. Clear content gives null.
        for (period in 0 until helper.periodCount) {
            val rendererCount = helper.getMappedTrackInfo(period).rendererCount
            for (renderer in 0 until rendererCount) {
                helper.getTrackSelections(period, renderer).forEach { selection ->
                    for (i in 0 until selection.length()) {
                        val format = selection.getFormat(i)
                        if (format.drmInitData != null) return format
                    }
                }
            }
        }
        return null
    }

    /**
     * Matching is case-insensitive, so "DASH" and "mpd" both give the MPD type.
     */
    private fun mimeType(mediaType: String?): String? = when (mediaType?.lowercase()) {
        "dash", "mpd" -> MimeTypes.APPLICATION_MPD
        "hls", "m3u8" -> MimeTypes.APPLICATION_M3U8
        "ss", "smoothstreaming" -> MimeTypes.APPLICATION_SS
        else -> null
    }

    /**
     * `licenseDuration` is taken as seconds and added to the current time in millis. The range
     * check rejects negative values and any value whose product with 1000 would overflow. For
     * example, 86_400 gives now + 86_400_000, while a duration of `Long.MAX_VALUE / 1000` or more
     * gives null. It sits in the companion so that licence renewal can use it without an instance.
     */
    companion object {
        /** When an offline licence runs out (millis); null when it doesn't. */
        fun expiry(drmData: DrmData): Long? =
            drmData.licenseDuration?.takeIf { it in 0 until Long.MAX_VALUE / 1000 }?.let { System.currentTimeMillis() + it * 1000 }
    }
}
