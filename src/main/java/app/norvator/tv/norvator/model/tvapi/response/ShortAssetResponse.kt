/*
 * Describes an asset the way the TV API's JSON carries it, for Gson to fill through the
 * @SerializedName keys. ShortAssetResponse holds the fields every asset has and puts the
 * type-specific ones in ShortAssetParamsResponse. Its now and next fields hold further
 * ShortAssetResponse objects, so one asset can nest others. Images, overlays, deals, languages
 * with their tracks, and episode times are lists of small records, kept with their times and
 * positions as strings. AssetListResponse wraps a page of assets with display flags and the id the
 * next page starts from. Every ShortAssetParamsResponse parameter has a default, so Kotlin
 * generates a no-argument constructor that Gson can call, and an absent trailer reads false.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import com.google.gson.annotations.SerializedName

/** An asset as the TV API sends it; AssetsMapper turns it into a ShortAsset. */
data class ShortAssetResponse(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: AssetType?,
    @SerializedName("title") val title: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("desc") val desc: String?,
    @SerializedName("statsAssetTitle") val statsAssetTitle: String?,
    @SerializedName("images") val images: List<AssetImageResponse>?,
    @SerializedName("overlays") val overlays: List<AssetOverlayResponse>?,
    @SerializedName("deals") val deals: List<AssetDealResponse>?,
    @SerializedName("params") val params: ShortAssetParamsResponse,
)

/**
 * One picture of an asset. Type and size are plain strings rather than enums, so a value the
 * client does not know still parses. Any field may be missing, so a reader must check url before
 * loading the image.
 */
data class AssetImageResponse(
    @SerializedName("type") val type: String?,
    @SerializedName("size") val size: String?,
    @SerializedName("url") val url: String?,
)

/**
 * An image drawn over an asset's picture. Both positions stay strings as sent, so checking their
 * values is left to the code that places the overlay. A null url leaves nothing to draw.
 */
data class AssetOverlayResponse(
    @SerializedName("url") val url: String?,
    @SerializedName("horizontalPosition") val horizontalPosition: String?,
    @SerializedName("verticalPosition") val verticalPosition: String?,
)

/** Start and end in the TV API date format; price in cents. */
data class AssetDealResponse(
    @SerializedName("name") val name: String?,
    @SerializedName("offerId") val offerId: String?,
    @SerializedName("price") val price: Int?,
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
    @SerializedName("rentalPeriod") val rentalPeriod: Int?,
)

/**
 * One language an asset is offered in: its code, a type string, whether it is dubbed, and the
 * tracks that carry it. The flag is nullable, so an absent dubbed field reads as null, not false.
 */
data class AssetLanguageResponse(
    @SerializedName("code") val code: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("dubbed") val dubbed: Boolean?,
    @SerializedName("tracks") val tracks: List<AssetTrackResponse>?,
)

/**
 * The properties of one track of a language. Each flag is a nullable Boolean, so null means the
 * server sent no value, and a reader must tell that apart from false.
 */
data class AssetTrackResponse(
    @SerializedName("audioQuality") val audioQuality: String?,
    @SerializedName("audioDescription") val audioDescription: Boolean?,
    @SerializedName("subtitlePurpose") val subtitlePurpose: String?,
    @SerializedName("original") val original: Boolean?,
)

/**
 * The start and end of one episode, carried in the params' episodeTimes list. Both stay strings
 * here, and this class does not parse them into times.
 */
data class EpisodeTimesResponse(
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
)

/** The type-specific fields of an asset; each type fills its own. */
data class ShortAssetParamsResponse(
    @SerializedName("seriesId") val seriesId: String? = null,
    @SerializedName("seriesSeason") val seriesSeason: String? = null,
    @SerializedName("seriesEpisode") val seriesEpisode: Int? = null,
    @SerializedName("start") val start: String? = null,
    @SerializedName("end") val end: String? = null,
    @SerializedName("genres") val genres: List<AssetInfo>? = null,
    @SerializedName("formats") val formats: List<AssetInfo>? = null,
    @SerializedName("ratingCategories") val ratingCategories: List<String>? = null,
    @SerializedName("credits") val credits: List<AssetCredit>? = null,
    @SerializedName("qualities") val qualities: List<String>? = null,
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("age") val age: Int? = null,
    @SerializedName("restart") val restart: Boolean? = null,
    @SerializedName("replay") val replay: Boolean? = null,
    @SerializedName("npvr") val npvr: Boolean? = null,
    @SerializedName("isHighlighted") val isHighlighted: Boolean? = null,
    @SerializedName("isLive") val isLive: Boolean? = null,
    @SerializedName("downloadAvailable") val downloadAvailable: Boolean? = null,
    @SerializedName("onDemandId") val onDemandId: String? = null,
    @SerializedName("countries") val countries: List<String>? = null,
    @SerializedName("lcn") val lcn: Int? = null,
    @SerializedName("replayDelay") val replayDelay: Int? = null,
    @SerializedName("replayExpiry") val replayExpiry: Int? = null,
    @SerializedName("pinProtected") val pinProtected: Boolean? = null,
    @SerializedName("now") val now: ShortAssetResponse? = null,
    @SerializedName("next") val next: ShortAssetResponse? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("year") val year: Int? = null,
    @SerializedName("owner") val owner: String? = null,
    @SerializedName("trailer") val trailer: Boolean = false,
    @SerializedName("activationPeriod") val activationPeriod: Int? = null,
    @SerializedName("rentalPeriod") val rentalPeriod: Int? = null,
    @SerializedName("languages") val languages: List<AssetLanguageResponse>? = null,
    @SerializedName("sportEvent") val sportEvent: Boolean? = null,
    @SerializedName("isPromo") val isPromo: Boolean? = null,
    @SerializedName("isNewlyAdded") val isNewlyAdded: Boolean? = null,
    @SerializedName("isNewEpisodes") val isNewEpisodes: Boolean? = null,
    @SerializedName("isLastChance") val isLastChance: Boolean? = null,
    @SerializedName("isAvailableSoon") val isAvailableSoon: Boolean? = null,
    @SerializedName("recordedId") val recordedId: String? = null,
    @SerializedName("episodeTimes") val episodeTimes: List<EpisodeTimesResponse>? = null,
    @SerializedName("component") val component: String? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("params") val assetsParams: NavAssetParams? = null,
    @SerializedName("internalTitle") val internalTitle: String? = null,
)

/** What a navigation tile opens: a collection query, a library root, an asset. */
data class NavAssetParams(
    @SerializedName("name") val name: String? = null,
    @SerializedName("group") val group: String? = null,
    @SerializedName("sort") val sort: String? = null,
    @SerializedName("query") val query: String? = null,
    @SerializedName("initialGroup") val initialGroup: String? = null,
    @SerializedName("assetId") val assetId: String? = null,
    @SerializedName("root") val root: String? = null,
) : java.io.Serializable

/**
 * A list of assets; the flags tell how the list shows them. [nextAsset] is where the next page
 * starts; [deletable] names the kind of list the user can delete from.
 */
data class AssetListResponse(
    @SerializedName("assets") val assets: List<ShortAssetResponse>,
    @SerializedName("deletable") val deletable: String? = null,
    @SerializedName("showProgressLive") val showProgressLive: Boolean? = null,
    @SerializedName("showNextBroadcast") val showNextBroadcast: Boolean? = null,
    @SerializedName("nextAsset") val nextAsset: String? = null,
    @SerializedName("seriesGrouped") val seriesGrouped: Boolean? = null,
    @SerializedName("playlist") val playlist: String? = null,
) {
    /**
     * Parsed from deletable by DeletableType.parse on every read and never cached. As a getter
     * with no backing field, Gson neither reads nor writes it, so only the deletable string
     * travels in JSON.
     */
    val deletableType: DeletableType?
        get() = DeletableType.parse(deletable)
}
