package app.di.core

import app.core.MarkersController
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.isSeriesAsset
import app.stopmarker.TvApiService

/**
 * Gathers what a details or player screen shows around an asset: its owner, the series it belongs
 * to, the channel it airs on and, for a series, the episode to show (the one last watched, else
 * the first of the series' episode collection).
 */
class AssetDataCollector(
    private val tvapiTransaction: TvApiService,
    private val episodeCollection: String,
    private val markersController: MarkersController,
    private val ownersUseCase: AssetOwnersCache,
) {

    /** Fills the owner of an on-demand asset from the cached owner list. */
    suspend fun collect(asset: ShortAsset) {
        if (asset is VodAsset && asset.assetOwner == null && asset.owner != null) {
            asset.assetOwner = ownersUseCase.fetchOwners()?.firstOrNull { it.id == asset.owner }
        }
    }

    /**
     * A failed look-up goes to [onError] and leaves that part empty; a series resolved to its
     * episode is handed to [onAssetUpdated] as well.
     */
    suspend fun collectAssetData(
        asset: ShortAsset,
        playlist: String?,
        onError: (Result<*>) -> Unit = {},
        onAssetUpdated: (ShortAsset) -> Unit = {},
    ): AssetData {
        collect(asset)
        val series: ShortAsset?
        val episode: ShortAsset
        if (asset.isSeriesAsset()) {
            series = asset
            episode = seriesEpisode(asset.id, onError) ?: asset
            if (episode !== asset) onAssetUpdated(episode)
        } else {
            episode = asset
            val seriesId = (asset as? EpisodeAsset)?.seriesId
            series = if (seriesId.isNullOrBlank()) null else load(seriesId, onError)
        }
        collect(episode)
        val channelId = (episode as? ShortAssetWithChannel)?.channelId
        val channel = if (channelId.isNullOrBlank()) null else load(channelId, onError) as? ShortChannel
        return AssetData(
            programOrEpisode = episode,
            series = series,
            channel = channel,
            shouldShowEpisodeInfo = series != null && episode !== series,
        )
    }

    private suspend fun seriesEpisode(seriesId: String, onError: (Result<*>) -> Unit): ShortAsset? {
        markersController.stopMarkerEpisode(seriesId)?.assetId?.let { episodeId ->
            return load(episodeId, onError)
        }
        val rows = tvapiTransaction.detailsCollectionRows(episodeCollection, seriesId)
        if (rows !is SuccessResult) {
            onError(rows)
            return null
        }
        return getData(rows)?.firstNotNullOfOrNull { row -> row.assets?.firstOrNull() }
    }

    private suspend fun load(id: String, onError: (Result<*>) -> Unit): ShortAsset? {
        val result = tvapiTransaction.singleAsset(id)
        if (result !is SuccessResult) onError(result)
        return getData(result)
    }
}
