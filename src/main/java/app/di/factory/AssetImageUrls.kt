/*
 * Chooses an asset's image URL after handing the asset to the collector. VOD assets use their
 * owner's image and other assets their channel's logo. The receiver overlay's URL fills any gap,
 * so a null overlay can yield null.
 */
package app.di.factory

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.pickImageUrl
import app.norvator.tv.norvator.model.tvapi.sdkBasedQuality
import app.di.core.AssetDataCollector
import app.norvator.tv.norvator.ds.channelId

// VOD assets prefer the owner's icon, other assets the channel logo; the overlay image is the fallback.
suspend fun AssetOverlay?.resolveAssetImageUrl(collector: AssetDataCollector, asset: ShortAsset): String? {
    collector.collect(asset)
    return when (asset) {
        is VodAsset -> {
            collector.collect(asset)
            asset.assetOwner?.pickImageUrl()?.url ?: this?.url
        }
        else -> when {
            asset.channelId() != null -> resolveChannelLogoUrl(asset.channelId())
            else -> this?.url
        }
    }
}

/**
 * The channel is looked up in app data and its CHANNEL_LOGO images are narrowed by
 * sdkBasedQuality. An unknown channel, a missing logo or a null id all fall back to the overlay
 * URL.
 */
fun AssetOverlay?.resolveChannelLogoUrl(channelId: String?): String? = channelId?.let {
    ExApplication.injector.appData().getChannel(it)
        ?.images?.filter { it.type == AssetImageType.CHANNEL_LOGO }?.sdkBasedQuality()?.url
        ?: this?.url
} ?: this?.url
