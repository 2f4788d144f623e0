package app.di.module

import android.content.Context
import android.text.SpannableStringBuilder
import app.norvator.tv.norvator.ds.appendIcons
import app.norvator.tv.norvator.ds.videoQualityIcon
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * The asset's title as the large first line of the details sheet, followed by its video quality
 * icon (HD or UHD) when it has one.
 */
fun assetImage(asset: ShortAsset, context: Context): CharSequence {
    val title = SpannableStringBuilder(asset.title)
    val qualityIcon = asset.videoQualityIcon() ?: return title
    return context.appendIcons(listOf(qualityIcon), oldBuilder = title, fromDetailsWithSpacing = true) ?: title
}
