/*
 * Models a TV-guide series entry as a compact asset record, passing the shared fields to the
 * ShortAsset base with the type fixed to EPG_SERIES and exposing channel and label properties
 * through three interfaces.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * Genres, formats, age and episodeTimes live only on this class, and the channel and label
 * overrides are not passed to the base constructor; channelTitle, assetLabel, timeLabel and
 * tvGuideAssetLabel default to null, so callers may omit them.
 */
data class ShortSeriesEpg(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    val genres: List<AssetInfo>?,
    val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,
    override val channelId: String?,
    val age: Int,
    override val channelTitle: String? = null,
    override val isHighlighted: Boolean,
    override val isLive: Boolean,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    val episodeTimes: List<EpisodeTimes>?
) : ShortAsset(
    id,
    AssetType.EPG_SERIES,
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
    isFullAsset = isFullAsset,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast
), ShortAssetWithChannel, StaticLabelAsset, LabeledAsset
