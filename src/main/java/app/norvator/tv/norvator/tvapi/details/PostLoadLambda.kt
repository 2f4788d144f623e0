package app.norvator.tv.norvator.tvapi.details

import kotlinx.coroutines.CoroutineScope

/**
 * Runs after the rows of a details page are loaded (see LoadAssetLambda): the recording states
 * of the assets in the new rows are computed again.
 */
internal class PostLoadLambda(
    private val viewModel: TvApiDetailsViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateRecordedAssets()
    }
}
