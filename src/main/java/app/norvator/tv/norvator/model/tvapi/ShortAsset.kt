package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An asset as the TV API lists it. One subtype per AssetType; the fields here are the ones every
 * type carries.
 */
abstract class ShortAsset(
    @SerializedName("id") open val id: String,
    @SerializedName("type") open val type: AssetType,
    @SerializedName("title") open val title: String,
    @SerializedName("label") open val label: String? = null,
    @SerializedName("desc") open val description: String? = null,
    @SerializedName("images") open val images: ArrayList<AssetImage> = ArrayList(),
    @SerializedName("overlays") open val overlays: List<AssetOverlay> = emptyList(),
    @SerializedName("deals") open val deals: List<AssetDeal>? = null,
    @SerializedName("ratingCategories") open val ratingCategories: List<String>? = null,
    @SerializedName("credits") open val credits: List<AssetCredit>? = null,
    @SerializedName("qualities") open val qualities: List<String>? = null,
    @SerializedName("downloadAvailable") open val downloadAvailable: Boolean = false,
    @SerializedName("statsAssetTitle") open val statsAssetTitle: String? = null,
    open val isFullAsset: Boolean = false,
    open val progressViewType: ProgressViewType? = null,
    open val showNextBroadcast: Boolean? = null,
    @SerializedName("sportEvent") open val sportEvent: Boolean = false,
) : Serializable

/** An asset that can be an episode of a series. */
interface EpisodeAsset {
    val seriesId: String?
    val seriesTitle: String?
    val seriesSeason: String?
    val seriesEpisode: Int?

    /** True when the asset names the series it belongs to. */
    val hasSeries: Boolean
        get() = !seriesId.isNullOrBlank() && !seriesTitle.isNullOrBlank()
}

/** An on-demand asset, offered by an owner (a content provider). */
interface VodAsset {
    val owner: String?
    var assetOwner: AssetOwner?
}

/** An asset that can show a label and a time label on its tile. */
interface LabeledAsset {
    val assetLabel: AssetLabel?
    val timeLabel: TimeLabel?
    val tvGuideAssetLabel: AssetLabel?
}

/** The label flags an on-demand asset carries. */
interface VODLabelAsset {
    val isPromo: Boolean
    val isNewlyAdded: Boolean
    val isNewEpisodes: Boolean
    val isLastChance: Boolean
    val isAvailableSoon: Boolean
}

/** The label flags a broadcast carries. */
interface StaticLabelAsset {
    val isHighlighted: Boolean
    val isLive: Boolean
}

/** An asset broadcast on, or recorded from, a channel. */
interface ShortAssetWithChannel {
    val channelId: String?
    val channelTitle: String?

    val hasChannelId: Boolean
        get() = !channelId.isNullOrBlank()
}

/** Stands for an asset whose response could not be mapped; lists drop it. */
class InvalidAsset : ShortAsset("", AssetType.INVALID, "")

/** A tile shown while the real assets load. */
class PlaceholderAsset : ShortAsset("", AssetType.PLACEHOLDER, "")
