/*
 * Models a past program on a channel timeline by passing every shared asset field unchanged to
 * ShortAsset and adding broadcast data that Gson maps by name: age, start and end times, genres
 * and formats, where formats also accepts a "format" key. The series fields implement EpisodeAsset
 * members, and seriesTitle stays mutable after parsing. Being sealed, it leaves its concrete kinds
 * to subclasses.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Asset which is place on the channel timeline. Past program
 */
sealed class PastAsset(
    id: String,
    type: AssetType,
    title: String,
    label: String?,
    description: String?,
    images: ArrayList<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>?,
    ratingCategories: List<String>?,
    credits: List<AssetCredit>?,
    qualities: List<String>?,
    downloadAvailable: Boolean,
    statsAssetTitle: String?,
    isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,
    @SerializedName("age") open val age: Int,
    @SerializedName("startTime") open val startTime: Long,
    @SerializedName("endTime") open val endTime: Long,
    @SerializedName("genres") open val genres: List<AssetInfo>?,
    @SerializedName(value = "formats", alternate = ["format"]) open val formats: List<AssetInfo>?,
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
    isFullAsset
), EpisodeAsset {

    /**
     * Names EpisodeAsset explicitly so that this interface's own getter supplies the value.
     */
    override val hasSeries: Boolean
        get() = super<EpisodeAsset>.hasSeries
}
