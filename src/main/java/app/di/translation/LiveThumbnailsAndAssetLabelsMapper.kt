/*
 * Enriches short TV assets with data from a channel bouquet and from label rules before they are
 * shown. appendAdditionalData picks a path from the asset's runtime type. Channels, and EPG items
 * airing now, can gain live-thumbnail images taken from the matching bouquet channel. EPG and
 * series EPG items get that channel's deals merged into their own. The handled types also receive
 * an asset label from the rules. Images are added to the asset's existing list in place, while the
 * other new fields come back on a copy.
 */
package app.di.translation

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.isPast

/**
 * Subtypes not listed here are returned as they are. The cast back to T holds because each branch
 * returns an object of the receiver's own concrete class.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : ShortAsset> T.appendAdditionalData(
    bouquet: List<BouquetChannelModel>,
    rules: AssetLabelsRules,
    appendLiveThumbnails: Boolean,
    timeLabelProvider: TimeLabelProvider,
): T = when {
    this is ShortEpg -> appendEpgData(bouquet, rules, appendLiveThumbnails, timeLabelProvider)
    this is ShortSeriesEpg -> appendSeriesEpgData(bouquet, rules)
    this is ShortChannel -> appendChannelData(bouquet, rules, appendLiveThumbnails)
    this is ShortVod -> {
        val label = rules.getMatchingLabel(this)
        withLabel(label)
    }

    this is ShortSeriesVod -> {
        val label = rules.getMatchingLabel(this)
        withLabel(label)
    }

    else -> this
} as T

// Copies the asset with the given label, keeping its concrete type; unsupported types are returned unchanged.
@Suppress("UNCHECKED_CAST")
private fun <T : ShortAsset> T.withLabel(label: AssetLabel?): T = when (this) {
    is ShortChannel -> copy(assetLabel = label) as T
    is ShortEpg -> copy(assetLabel = label) as T
    is ShortVod -> copy(assetLabel = label) as T
    is ShortSeriesVod -> copy(assetLabel = label) as T
    else -> this
}

private fun ShortChannel.appendChannelData(
    bouquet: List<BouquetChannelModel>,
    rules: AssetLabelsRules,
    appendLiveThumbnails: Boolean,
): ShortChannel {
    // This mutates the receiver's own images list in place, before withLabel makes the copy.
    if (appendLiveThumbnails) images.addAll(getLiveThumbnails(bouquet, id))
    val label = rules.getMatchingLabel(this)
    return withLabel(label)
}

private fun ShortEpg.appendEpgData(
    bouquet: List<BouquetChannelModel>,
    rules: AssetLabelsRules,
    appendLiveThumbnails: Boolean,
    timeLabelProvider: TimeLabelProvider,
): ShortEpg {
    val channel = findBouquetChannel(bouquet)
    // Thumbnails are added only when all three conditions hold. Inserting at index 0 places them
    // ahead of the item's own images.
    if (isCurrentlyPlaying() && appendLiveThumbnails && channel != null) {
        images.addAll(0, channel.getLiveThumbnailImages())
    }
    // The item's deals come first, then the channel's; null lists count as empty and duplicates
    // are kept. For example, [a] plus [a, b] gives [a, a, b].
    val deals = (deals.orEmpty()) + (channel?.channelAsset?.deals.orEmpty())
    // Both labels are matched against the merged deals. The TV guide label also passes the rules a
    // list of the two names "getnow" and "free".
    return copy(
        deals = deals,
        assetLabel = rules.getMatchingLabel(id, type, deals, isLive, isPast, isHighlighted),
        timeLabel = timeLabelProvider.timeLabelFor(this),
        tvGuideAssetLabel = rules.getMatchingLabel(id, type, deals, isLive, isPast, isHighlighted, listOf("getnow", "free")),
    )
}

private fun ShortSeriesEpg.appendSeriesEpgData(
    bouquet: List<BouquetChannelModel>,
    rules: AssetLabelsRules,
): ShortSeriesEpg {
    // If there is no channel id or no bouquet match, the series item comes back untouched, with
    // neither deals nor a label added.
    val channel = findBouquetChannel(bouquet) ?: return this
    val deals = deals.orEmpty() + channel.channelAsset.deals.orEmpty()
    return copy(
        deals = deals,
        assetLabel = rules.getMatchingLabel(id, type, deals, isLive, isPast, isHighlighted),
    )
}

/**
 * Returns null when the asset has no channel id; otherwise it returns the first bouquet entry
 * whose channel asset id matches.
 */
private fun ShortAssetWithChannel.findBouquetChannel(bouquetChannels: List<BouquetChannelModel>): BouquetChannelModel? {
    val channelId = channelId ?: return null
    return bouquetChannels.find { it.channelAsset.id == channelId }
}

/**
 * Only LIVE_THUMBNAIL images are kept. Each is re-typed as LIVE_THUMBNAIL_BOUQUETE with the same
 * size and url.
 */
private fun BouquetChannelModel.getLiveThumbnailImages(): List<AssetImage> = channelAsset.images
    .filter { it.type == AssetImageType.LIVE_THUMBNAIL }
    .map { AssetImage(AssetImageType.LIVE_THUMBNAIL_BOUQUETE, it.size, it.url) }

/**
 * The bouquet is searched by the channel's own id, and no match yields an empty list.
 */
private fun getLiveThumbnails(bouquet: List<BouquetChannelModel>, assetId: String): List<AssetImage> = bouquet
    .find { it.channelAsset.id == assetId }
    ?.getLiveThumbnailImages()
    .orEmpty()
