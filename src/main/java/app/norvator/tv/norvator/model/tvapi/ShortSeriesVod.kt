/*
 * Holds the summary of a video-on-demand series as a Kotlin data class. The shared catalogue
 * fields are passed up to ShortAsset, and the type is always set to AssetType.VOD_SERIES instead
 * of being read from input. The other overridden members, such as owner, the labels, isPromo and
 * the newness flags, are kept as this class's own constructor properties.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The generated equals, hashCode and copy use every constructor property, including the mutable
 * assetOwner and sportEvent. Changing either of these after the object has been put into a
 * hash-based set or map changes its hash. The Gson annotations bind trailer and countries to JSON
 * keys with the same names.
 */
data class ShortSeriesVod(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,

    val age: Int,
    val year: Int,
    override val owner: String?,

    val genres: List<AssetInfo>?,

    override var assetOwner: AssetOwner? = null,
    override var sportEvent: Boolean,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    override val isPromo: Boolean,

    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean,
    override val isAvailableSoon: Boolean,

    @SerializedName("trailer")
    val trailer: Boolean,

    @SerializedName("countries")
    val countries: List<Locale>? = null,
) : ShortAsset(
    id = id,
    type = AssetType.VOD_SERIES,
    title = title,
    label = label,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    ratingCategories = ratingCategories,
    credits = credits,
    qualities = qualities,
    downloadAvailable = downloadAvailable,
    statsAssetTitle = statsAssetTitle,
    sportEvent = sportEvent,
    isFullAsset = isFullAsset,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast,
), VodAsset, LabeledAsset, VODLabelAsset
