/*
 * Models a recorded series in short form. Its constructor forwards the common asset fields to
 * ShortAsset and also satisfies ShortAssetWithChannel through the channelId and channelTitle
 * overrides.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * The asset type is always fixed to AssetType.PVR_SERIES, whatever the caller passes. Genres,
 * formats, recordedId and age live only on this class and are not forwarded to ShortAsset.
 * channelTitle defaults to null, so callers may leave it out.
 */
data class ShortSeriesPvr(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,
    override val deals: List<AssetDeal>?,
    val genres: List<AssetInfo>?,
    val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val channelId: String?,
    val recordedId: String,
    val age: Int,
    override val channelTitle: String? = null
) : ShortAsset(
    id = id,
    type = AssetType.PVR_SERIES,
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
    isFullAsset = isFullAsset,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast
), ShortAssetWithChannel
