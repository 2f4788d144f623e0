/*
 * Models a short catch-up asset that Gson can fill from JSON, using SerializedName keys for the
 * fields it adds itself. Construction forwards nearly every property to PastAsset with the asset
 * type fixed to CATCHUP and an empty list after genres, so callers choose neither. It also
 * implements VODLabelAsset.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Only trailer, duration, activationPeriod and rentalPeriod are not overrides; the two periods
 * default to 0 when Kotlin callers omit them. seriesTitle is the only var and defaults to null;
 * the value it holds at construction is the one passed to PastAsset.
 */
data class ShortCatchup(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,
    @SerializedName("trailer") val trailer: Boolean?,
    @SerializedName("duration") val duration: Int,
    override val age: Int,
    @SerializedName("activationPeriod") val activationPeriod: Int = 0,
    @SerializedName("rentalPeriod") val rentalPeriod: Int = 0,
    override val seriesId: String?,
    override var seriesTitle: String? = null,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,

    override val isPromo: Boolean,
    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean,
    override val isAvailableSoon: Boolean
    ) : PastAsset(
    id,
    AssetType.CATCHUP,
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
    isFullAsset,
    progressViewType,
    showNextBroadcast,
    age,
    startTime,
    endTime,
    genres,
    emptyList(),
    seriesId,
    seriesTitle,
    seriesSeason,
    seriesEpisode
), VODLabelAsset
