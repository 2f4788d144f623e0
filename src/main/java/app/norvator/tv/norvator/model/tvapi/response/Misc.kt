package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import com.google.gson.annotations.SerializedName

/** The account's members and how many it may have. */
data class MembersResponse(
    @SerializedName("maxMembers") val maxMembers: Int = 0,
    @SerializedName("members") val members: List<MemberResponse> = emptyList(),
)

/** A member; [icon] is the URL of its avatar. */
data class MemberResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("kids") val kids: Boolean = false,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("iconId") val iconId: String? = null,
)

data class MemberIconsResponse(
    @SerializedName("icons") val icons: List<MemberIconResponse> = emptyList(),
)

data class MemberIconResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("url") val url: String? = null,
)

/**
 * What plays next after an asset: [nextAsset] (as the server sends it), shown [countdown]
 * seconds before the end, in [playlist].
 */
data class BingeWatchInfo(
    @SerializedName("nextAsset") val nextAsset: ShortAssetResponse? = null,
    @SerializedName("countdown") val countdown: Int? = null,
    @SerializedName("playlist") val playlist: String? = null,
    @Transient private val mapped: ShortAsset? = null,
    /** The page of suggestions this was made from; null when the server sent it. */
    @Transient val suggestion: NextAssetsModel? = null,
) {
    /** The next asset from a page of suggestions. */
    constructor(asset: ShortAsset, playlist: String?, suggestion: NextAssetsModel?) : this(null, null, playlist, asset, suggestion)

    /** True when made from a page of suggestions. */
    val isFromSuggestion: Boolean
        get() = suggestion != null

    /** The asset to play next. */
    val asset: ShortAsset?
        get() = mapped ?: nextAsset?.let { AssetsMapper.mapShortAsset(it) }
}

/** The server's time, in seconds. */
data class PingResponse(@SerializedName("time") val time: Long? = null)

/** A product the user can buy; price in cents. */
data class ProductDetails(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("price") val price: Int? = null,
    @SerializedName("currency") val currency: String? = null,
)

/**
 * The answer to renting an asset: whether it worked, until when (TV API date), and the message
 * to show ([label] with [labelParams]).
 */
data class RentResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("validUntil") val validUntil: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
)

/** A label the user can be given, with its background colour ("#rrggbb"). */
data class UserLabelResponse(
    @SerializedName("label") val label: String,
    @SerializedName("backgroundColor") val backgroundColor: String,
)

/**
 * A rule that labels assets: [name] says which assets ("live", "highlight", "past", "free",
 * "getnow", "promo", "new", "newEpisodes", "lastChance", "availableSoon"), [label] the text's
 * translation key, [backgroundColor] its colour; [assetTypes] limit it to some asset types.
 */
data class AssetLabelResponse(
    @SerializedName("name") val name: String,
    @SerializedName("label") val label: String? = null,
    @SerializedName("backgroundColor") val backgroundColor: String? = null,
    @SerializedName("assetTypes") val assetTypes: List<String>? = null,
)

/** A point in a stream: its [start] (millis) and the label of what starts there. */
data class CuePoint(
    @SerializedName("label") val label: String?,
    @SerializedName("start") val start: Long,
) {
    /** Where the cue lies on the stream, in millis. */
    fun getOverlap(): Long = start
}

/** True when the server refused because the user holds none of the offers the asset needs. */
fun NorvatorErrorResult<*>.isMissingOffersError(): Boolean = !error.solution?.products.isNullOrEmpty()
