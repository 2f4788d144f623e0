package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Asset which is place on the channel timeline. Past program
 */
sealed class PastAsset(
    id: String,
    type: AssetType,
    title: String,
    label: String,
    description: String,
    images: ArrayList<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>,
    ratingCategories: List<String>,
    credits: List<AssetCredit>,
    qualities: List<String>,
    downloadAvailable: Boolean,
    statsAssetTitle: String,
    fullAsset: Boolean,
    override val progressViewType: ProgressViewType,
    override val showNextBroadcast: Boolean?,
    @SerializedName("age") val age: Int,
    @SerializedName("startTime") val startTime: Long,
    @SerializedName("endTime") val endTime: Long,
    @SerializedName("genres") val genres: List<AssetInfo>,
    @SerializedName(value = "formats", alternate = ["format"]) val formats: List<AssetInfo>,
    override val seriesId: String?,
    override var seriesTitle: String?,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
) : ShortAsset(
    id,
    type,
    title,
    label,
    description,
    images,
    overlays,
    deals,
    ratingCategories,
    credits,
    qualities,
    downloadAvailable,
    statsAssetTitle,
    fullAsset
), EpisodeAsset {

    /**
     * Names EpisodeAsset explicitly so hasSeries comes from its implementation, which can read the
     * seriesId, seriesTitle, seriesSeason and seriesEpisode values overridden above. No version
     * reached through ShortAsset is used. If more than one supertype declares hasSeries, Kotlin
     * requires this override.
     */
    override val hasSeries: Boolean
        get() = super<EpisodeAsset>.hasSeries
}
