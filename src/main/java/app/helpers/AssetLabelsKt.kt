package app.helpers

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import java.util.Locale

/** The label the asset's tile shows (set when the asset was mapped), null for assets without labels. */
fun ShortAsset.toAssetLabel(): AssetLabel? = (this as? LabeledAsset)?.assetLabel

/**
 * The airing time label of a programme's tile. The label is made in [locale] when the asset is
 * mapped (see TimeLabelProvider); assets that carry none give null.
 */
@Suppress("UNUSED_PARAMETER")
fun ShortAsset.toTimeLabel(locale: Locale?): TimeLabel? = (this as? LabeledAsset)?.timeLabel
