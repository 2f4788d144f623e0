/*
 * Holds one video-on-demand catalogue entry, with fields Gson can fill from JSON. The shared asset
 * fields go to ShortAsset, and the type is always fixed as AssetType.VOD. The VOD-only fields
 * (duration, age, year, trailer, genres, periods, languages, countries) stay on this class. The
 * episode, label and promo flags satisfy the listed asset interfaces.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Because this is a data class, equality, hashCode and copy cover every constructor parameter,
 * including the values also forwarded to ShortAsset. The flags isPromo, isNewlyAdded,
 * isNewEpisodes, isLastChance and isAvailableSoon are not passed to ShortAsset and exist only
 * here. The seriesTitle and assetOwner properties are var, so they can change after construction.
 * The Kotlin defaults (0 for the periods, null for languages, countries and labels) apply when
 * callers omit them.
 */
data class ShortVod(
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

    @SerializedName("duration")
    val duration: Int,
    @SerializedName("age")
    val age: Int,
    @SerializedName("year")
    val year: Int,

    override val owner: String?,
    @SerializedName("trailer")
    val trailer: Boolean,
    @SerializedName("genres")
    val genres: List<AssetInfo>?,
    @SerializedName("activationPeriod")
    val activationPeriod: Int = 0,
    @SerializedName("rentalPeriod")
    val rentalPeriod: Int = 0,
    @SerializedName("languages")
    val languages: List<AssetLanguage>? = null,
    @SerializedName("countries")
    val countries: List<Locale>? = null,
    override val seriesId: String?,
    override var seriesTitle: String? = null,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,

    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    override var assetOwner: AssetOwner? = null,
    override val sportEvent: Boolean,
    override val isPromo: Boolean,
    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean,
    override val isAvailableSoon: Boolean
) : ShortAsset(
    id = id,
    type = AssetType.VOD,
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
    showNextBroadcast = showNextBroadcast
), EpisodeAsset, VodAsset, LabeledAsset, VODLabelAsset
