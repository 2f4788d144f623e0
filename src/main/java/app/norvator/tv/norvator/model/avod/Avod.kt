package app.norvator.tv.norvator.model.avod

import com.google.gson.annotations.SerializedName

/** A banner ad as the ad server sends it; times in seconds. */
data class AdsDataResponse(
    @SerializedName("adVisibilityTime") val adVisibilityTime: Int? = null,
    @SerializedName("skippable") val skippable: Boolean? = null,
    @SerializedName("skipOffset") val skipOffset: Long? = null,
    @SerializedName("creatives") val creatives: List<CreativesResponse>? = null,
    @SerializedName("clickUrl") val clickUrl: String? = null,
    @SerializedName("impression_trackers") val impression_trackers: List<String>? = null,
    @SerializedName("click_trackers") val click_trackers: List<String>? = null,
)

/** One picture of a banner ad. */
data class CreativesResponse(
    @SerializedName("creativeUrl") val creativeUrl: String? = null,
    @SerializedName("orientation") val orientation: String? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
)

enum class BannerOrientation {
    LANDSCAPE,
    PORTRAIT;

    companion object {
        /** Unknown names give landscape. */
        fun parse(value: String?): BannerOrientation = values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: LANDSCAPE
    }
}

/** A picture of a banner ad, for one orientation; -1 for an unknown size. */
data class AdBanner(val url: String, val orientation: BannerOrientation, val width: Int, val height: Int)

/**
 * A banner ad to show: for [visibilityTime] seconds, skippable after [showSkipAfter] seconds
 * (null: never), its pictures, where a click goes and the URLs to call when it is shown and clicked.
 */
class AvodData(
    val visibilityTime: Long,
    skippable: Boolean,
    skipOffset: Long?,
    val banner: List<AdBanner>,
    val clickUrl: String?,
    val showBannerTrackList: List<String>,
    val clickBannerTrackList: List<String>,
) {
    val showSkipAfter: Long? = skipOffset?.takeIf { skippable }
}

/** What an ad overlay shows: skip button, a countdown to it, or the ads' total countdown. */
enum class AdOverlayType {
    SKIP,
    SKIP_IN_COUNTDOWN,
    TOTAL_COUNTDOWN,
}

/** A stretch of the stream (millis). */
data class AdOverlayInterval(val start: Long, val end: Long)

/** An ad overlay shown from [startPosition] to [endPosition] (millis), counting [interval] within [total]. */
data class AdOverlayData(
    val type: AdOverlayType,
    val startPosition: Long,
    val endPosition: Long,
    val interval: AdOverlayInterval,
    val total: AdOverlayInterval,
)
