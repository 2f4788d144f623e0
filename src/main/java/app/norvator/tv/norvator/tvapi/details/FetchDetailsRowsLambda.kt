package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.VodAsset
import kotlin.jvm.internal.Ref

/**
 * Suspending lambda that fetches the episode rows for the given id, treating them as VOD
 * when the current asset is a [VodAsset].
 */
internal class FetchDetailsRowsLambda(
    private val viewModel: TvApiDetailsViewModel,
    private val currentAssetInfo: Ref.ObjectRef<CurrentAssetInfo>,
) : suspend (String) -> List<DetailsAssetRow>? {

    /**
     * The asset is read through the Ref on every call, so a later replacement decides the VOD
     * flag. The flags match the episode fetch in LoadAssetLambda.
     */
    override suspend fun invoke(id: String): List<DetailsAssetRow>? =
        viewModel.getEpisodeRowsManager().fetchRows(
            viewModel.getEpisodeCollection(),
            id,
            currentAssetInfo.element.asset is VodAsset,
            false,
            true,
        )
}
