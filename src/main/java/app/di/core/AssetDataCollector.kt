package app.di.core

import app.core.MarkersController
import app.norvator.tv.norvator.ds.channelId
import app.norvator.tv.norvator.ds.isEpisode
import app.norvator.tv.norvator.ds.isSeries
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.data
import app.stopmarker.TvApiService

/**
 * Gathers what a details page or the player needs around an asset: the full asset, the programme
 * or episode to show (a channel's programme on air, a series' episode the user stopped in or its
 * first), the series and the channel; and gives VOD assets their owner.
 */
class AssetDataCollector(
    private val tvapiTransaction: TvApiService,
    private val episodeCollection: String,
    private val markersController: MarkersController,
    private val ownersUseCase: AssetOwnersCache,
) {

    /** Sets a VOD asset's owner from the owners list, when it names one and has none yet. */
    suspend fun collect(asset: ShortAsset) {
        val vod = asset as? VodAsset ?: return
        val ownerId = vod.owner ?: return
        if (vod.assetOwner != null) return
        // Without the owners list the asset keeps no owner; its tile then falls back to the overlay.
        vod.assetOwner = runCatching { ownersUseCase.fetchOwners() }.getOrNull()?.firstOrNull { it.id == ownerId }
    }

    /**
     * Loads the full [asset] when it isn't one ([onAssetUpdated] gets it; a failure goes to [onError]
     * and the short asset is used), then the programme or episode, series and channel around it.
     */
    suspend fun collectAssetData(
        asset: ShortAsset,
        playlist: String?,
        onError: (Result<*>) -> Unit = {},
        onAssetUpdated: (ShortAsset) -> Unit = {},
    ): AssetData {
        val fullAsset = if (asset.isFullAsset) asset else {
            when (val result = tvapiTransaction.singleAssetWithDetails(asset.id, null)) {
                is SuccessResult -> result.data.also(onAssetUpdated)
                else -> asset.also { onError(result) }
            }
        }
        collect(fullAsset)
        return when {
            fullAsset is ShortChannel -> AssetData(fullAsset.now ?: fullAsset, channel = fullAsset)
            fullAsset.isSeries() -> {
                val episode = episodeToShow(fullAsset, onError)
                AssetData(episode ?: fullAsset, series = fullAsset, shouldShowEpisodeInfo = false)
            }
            else -> AssetData(
                fullAsset,
                series = (fullAsset as? EpisodeAsset)?.seriesId?.let { load(it) },
                channel = fullAsset.channelId()?.let { load(it) as? ShortChannel },
                shouldShowEpisodeInfo = fullAsset.isEpisode(),
            )
        }
    }

    /** The episode the user stopped in last, else the first of the series' episode collection. */
    private suspend fun episodeToShow(series: ShortAsset, onError: (Result<*>) -> Unit): ShortAsset? {
        markersController.stopMarkerEpisode(series.id)?.assetId?.let { id -> load(id)?.let { return it } }
        val rows = tvapiTransaction.detailsCollectionRows(episodeCollection, series.id)
        val firstRow = rows.data?.firstOrNull() ?: return null.also { if (rows !is SuccessResult) onError(rows) }
        val episodes = tvapiTransaction.collectionAssets(firstRow)
        return episodes.data?.assets?.firstOrNull()?.also { collect(it) }
    }

    private suspend fun load(id: String): ShortAsset? = tvapiTransaction.singleAsset(id).data?.also { collect(it) }
}
