package app.di.translation

import app.core.BouquetController
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import kotlinx.coroutines.flow.first

/**
 * Completes the assets the server sends with what it sends apart: the label of the current rules,
 * a programme's airing time and, where asked, the live thumbnails of its bouquet channel.
 */
class AssetLabelsMapper(
    private val bouquetController: BouquetController,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val timeLabelProvider: TimeLabelProvider,
) {

    /** [rules] default to the current ones. */
    suspend fun mapAssets(
        assets: List<ShortAsset>,
        rules: AssetLabelsRules? = null,
        appendLiveThumbnails: Boolean = false,
    ): List<ShortAsset> {
        val bouquet = bouquetController.loadBouquetChannels()
        val labels = rules ?: assetLabelsProvider.labelsRules().first()
        return assets.map { it.appendAdditionalData(bouquet, labels, appendLiveThumbnails, timeLabelProvider) }
    }

    /** One asset for its details page, with the live thumbnails. */
    suspend fun extendAsset(asset: ShortAsset): ShortAsset = mapAssets(listOf(asset), appendLiveThumbnails = true).first()

    suspend fun applyLabels(asset: ShortAsset): ShortAsset? = mapAssets(listOf(asset)).firstOrNull()
}
