package app.norvator.tv.norvator.model.tvapi

import java.util.Locale

/** A trailer of an on-demand asset. Duration in seconds. */
data class ShortTrailer(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val deals: List<AssetDeal>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,
    val duration: Int,
    val age: Int,
    val year: Int,
    val owner: String?,
    val genres: List<AssetInfo>?,
    val languages: List<AssetLanguage>?,
    val countries: List<Locale>?,
) : ShortAsset(
    id = id,
    type = AssetType.TRAILER,
    title = title,
    label = label,
    description = description,
    images = images,
    deals = deals,
    ratingCategories = ratingCategories,
    credits = credits,
    qualities = qualities,
    statsAssetTitle = statsAssetTitle,
    isFullAsset = isFullAsset,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast,
)
