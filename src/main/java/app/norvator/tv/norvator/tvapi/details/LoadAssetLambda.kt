package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.ds.seriesAssetId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the episode rows (when the asset belongs to a series) and the related rows
 * for [asset], then launches the follow-up work on the same scope.
 */
internal class LoadAssetLambda(
    private val asset: ShortAsset,
    private val viewModel: TvApiDetailsViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val isVod = asset is VodAsset
        val seriesId = asset.seriesAssetId()
        val episodes = if (seriesId != null) {
            // Episode rows are fetched only when the asset has a series id. The flags are the
            // reverse of those in the related fetch below.
            viewModel.getEpisodeRowsManager().fetchRows(
                viewModel.getEpisodeCollection(),
                seriesId,
                isVod,
                false,
                true,
            )
        } else null

        // No episodes for this asset: drop whatever the episode rows still hold
        if (episodes == null) {
            viewModel.getEpisodeRowsManager().clear()
        }

        // Related rows are always fetched, keyed by the asset's own id rather than the series id.
        viewModel.getRelatedRowsManager().fetchRows(
            viewModel.getRelatedCollection(),
            asset.id,
            isVod,
            true,
            false,
        )

        // Runs only after both fetches finish, as its own coroutine on the caller's scope, so this
        // call does not wait for it.
        scope.launch(block = PostLoadLambda(viewModel))
    }
}
