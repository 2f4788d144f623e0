package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel

/**
 * A live channel. [now] and [next] are the programmes on air and after it. Replay delay is in
 * seconds and replay expiry in hours; -1 when the server gives none. [assetLabel] is the label its
 * tile shows.
 */
data class ShortChannel(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val images: ArrayList<AssetImage>,
    override val deals: List<AssetDeal>?,
    val lcn: Int,
    val replayDelayInSeconds: Int,
    val replayExpiryInHours: Int,
    val isNpvrProtected: Boolean?,
    val now: ShortAsset?,
    val next: ShortAsset?,
    val isNpvrSupported: Boolean,
    val isRestartAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,
    val assetLabel: AssetLabel? = null,
) : ShortAsset(
    id = id,
    type = AssetType.CHANNEL,
    title = title,
    label = label,
    images = images,
    deals = deals,
    statsAssetTitle = statsAssetTitle,
    isFullAsset = isFullAsset,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast,
)
