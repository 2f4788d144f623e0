package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * The asset a details or player screen shows. [autoPlay] starts playback once it is shown;
 * [playlist] names the playlist it plays in.
 */
data class CurrentAssetInfo(
    val asset: ShortAsset,
    val autoPlay: Boolean = false,
    val playlist: String? = null,
) : Serializable

/**
 * What is known around a programme or episode: the series it belongs to, the channel it airs on,
 * and whether the episode (rather than the series) is the one to describe.
 */
data class AssetData(
    val programOrEpisode: ShortAsset,
    val series: ShortAsset? = null,
    val channel: ShortChannel? = null,
    val shouldShowEpisodeInfo: Boolean = false,
)

/** How an asset is streamed. */
enum class StreamType {
    LIVE_TV,
    RESTART,
    VOD,
    TRAILER,
}

/**
 * An asset being cast: the asset, the channel it airs on, its series, how it streams and the
 * playlist it plays in.
 */
data class CastAsset(
    val asset: ShortAsset,
    val channel: ShortChannel?,
    val seriesAsset: ShortAsset?,
    val streamType: StreamType?,
    val playlistParam: String?,
) : Serializable

/**
 * Where the credits start, per asset id, in seconds before the end; set from the server's
 * configuration and kept in the preferences.
 */
data class AssetCuePoints(
    val cuePoints: Map<String, Long> = emptyMap(),
) {
    /** Seconds before the end where the credits of [asset] start, null when unknown. */
    fun getCuePoint(asset: ShortAsset): Long? = cuePoints[asset.id]
}

/** The last position reached in an asset, kept locally until it is sent. */
data class TvApiStopMarker(
    val assetId: String,
    val stopMarker: app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker,
)

/** A bookmarked asset (an asset on the user's watch list). Position and duration in seconds. */
data class ShortBookmark(
    @com.google.gson.annotations.SerializedName("id") val id: String,
    @com.google.gson.annotations.SerializedName("assetId") val assetId: String? = null,
    @com.google.gson.annotations.SerializedName("position") val position: Long? = null,
    @com.google.gson.annotations.SerializedName("duration") val duration: Long? = null,
) : Serializable

/** A reminder set on a programme; [start] in the TV API date format. */
data class ShortReminder(
    @com.google.gson.annotations.SerializedName("id") val id: String,
    @com.google.gson.annotations.SerializedName("assetId") val assetId: String? = null,
    @com.google.gson.annotations.SerializedName("start") val start: String? = null,
    @com.google.gson.annotations.SerializedName("title") val title: String? = null,
    @com.google.gson.annotations.SerializedName("channelId") val channelId: String? = null,
) : Serializable

/** What renting an asset sends: the purchase PIN, the price (cents) and an optional voucher. */
data class RentParameters(
    @com.google.gson.annotations.SerializedName("pin") val pin: String?,
    @com.google.gson.annotations.SerializedName("price") val price: Int,
    @com.google.gson.annotations.SerializedName("voucherCode") val voucherCode: String? = null,
)

/** The user's settings kept on the server. */
data class Settings(
    @com.google.gson.annotations.SerializedName("parentalControlEnabled") val parentalControlEnabled: Boolean = false,
    @com.google.gson.annotations.SerializedName("valleNorAge") val valleNorAge: Int = 0,
    @com.google.gson.annotations.SerializedName("languageCode") val langCode: String? = null,
)
