package tv.norvator.download_to_go.exoplayer.model

import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.norvator.tv.norvator.R
import java.io.Serializable

/**
 * The asset a download holds, as stored with it: ids, titles, series, pictures, age rating,
 * genres, DRM schemes and media types, and its duration (millis).
 */
data class Asset(
    val id: String,
    val assetId: String = id,
    val title: String,
    val name: String? = title,
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val episode: String? = null,
    val originId: String? = null,
    val image: String? = null,
    val thumbnail: String? = null,
    val ageRating: Int = 0,
    val genres: List<String>? = null,
    val drmSchemes: List<String>? = null,
    val mediaTypes: List<String>? = null,
    val contentType: String? = null,
    val imdbId: String? = null,
    val duration: Long = 0L,
) : Serializable {
    val isSeries: Boolean
        get() = !seriesId.isNullOrBlank()
}

/**
 * The states of a download, with how its row shows it: the icon-font glyph, its colour (null: the
 * row's own) and its icon sizes.
 */
enum class DownloadState(
    val icon: String,
    @ColorInt val color: Int?,
    @DimenRes val size: Int = R.dimen.download_icon_height,
    @DimenRes val sizeSmall: Int = R.dimen.icon_size,
) {
    QUEUED("e9b3", null),
    DOWNLOADING("e9b4", null),
    PAUSED("e9b5", null),
    STOPPED("e9b5", null),
    COMPLETED("e919", null),
    FAILED("e9b6", 0xFFE53935.toInt()),
    NETWORK_ERROR("e9b6", 0xFFE53935.toInt()),
    WIFI_ONLY_ERROR("e9b6", 0xFFE53935.toInt()),
    EXPIRED("e9b7", 0xFFE53935.toInt()),
    UNKNOWN("e9b6", null),
}

/** True for the states that need the network to act on (downloading, resuming, renewing). */
fun DownloadState.requiresConnection(): Boolean = this != DownloadState.COMPLETED && this != DownloadState.UNKNOWN

object DownloadStates {
    fun isPlayable(state: DownloadState): Boolean = state == DownloadState.COMPLETED

    fun isInProgress(state: DownloadState): Boolean =
        state == DownloadState.QUEUED || state == DownloadState.DOWNLOADING || state == DownloadState.PAUSED ||
            state == DownloadState.STOPPED
}

/**
 * A download: its id, its asset, its state, the offline licence (key set id) and when it
 * expires (millis), where playback stopped (millis), the id of its video and the statistics blob
 * of the stream it was downloaded from.
 */
data class Download(
    val id: String,
    val asset: Asset,
    val state: DownloadState,
    val offlineLicense: ByteArray? = null,
    val licenseExpires: Long? = null,
    val lastPosition: Long? = null,
    val videoId: String? = null,
    val statsBlob: String? = null,
) {
    /** The asset as stored with the download. */
    val metadata: Asset
        get() = asset
}

/** Also named so where a download is handled as an offline one. */
typealias OfflineDownload = Download

fun Download.assetId(): String = asset.assetId

fun Download.assetTitle(): String = asset.title

fun Download.assetType(): String? = asset.contentType

/** The title shown for the download: the episode with its series when it has one. */
fun Download.displayTitle(): String = AssetTitleFormatter.title(asset, false)

fun Download.getTitle(): String = displayTitle()

/** A download with the request that fetched it, to play it from the cache. */
data class DownloadItem(
    val download: Download,
    val downloadRequest: DownloadRequest? = null,
)

/** Also named so where a download is listed on a details screen. */
typealias DownloadedAsset = DownloadItem

/** How far a download got: [percent] of it. */
data class DownloadProgress(val item: DownloadItem, val percent: Float)

/** A download's progress by its id, in whole percent. */
data class DownloadStatus(val downloadId: String, val percentage: Int, val downloadedAsset: DownloadItem)

/**
 * Something went wrong with the download of [asset]: [messageKey] says what (a translation key or
 * a message), [error] is the player's error code, if any.
 */
data class DownloadNotification(val asset: Asset, val messageKey: String?, val error: String? = null) {
    val assetId: String
        get() = asset.assetId
}

/** The error code for error reports, "000" when there is none. */
fun String?.toErrorCode(): String = this?.takeIf { it.isNotBlank() } ?: "000"

fun String?.toErrorDescription(): String = if (isNullOrBlank()) "Download error" else "Download error $this"

/** A subtitle downloaded with a video, in SubRip. */
class DownloadedSubtitle(val language: String?, val bytes: ByteArray)

/** Gives the track selector the downloads pick their tracks with. */
interface TrackSelectionProvider {
    val trackSelector: DefaultTrackSelector
}

object AssetTitleFormatter {
    /** "Series - Episode" for an episode shown outside its series, else the title. */
    fun title(asset: Asset, isSeriesGroupingEnabled: Boolean): String =
        if (!isSeriesGroupingEnabled && !asset.seriesTitle.isNullOrBlank() && asset.seriesTitle != asset.title) {
            "${asset.seriesTitle} - ${asset.title}"
        } else {
            asset.title
        }
}

object DownloadItemUtils {
    /** True when the download's licence has expired. */
    fun isExpired(download: Download): Boolean =
        download.state == DownloadState.EXPIRED || (download.licenseExpires ?: Long.MAX_VALUE) <= System.currentTimeMillis()

    fun contentType(download: Download): String? = download.asset.contentType

    fun imdbId(download: Download): String? = download.asset.imdbId
}
