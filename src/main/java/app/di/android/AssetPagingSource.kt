/*
 * Loads search results for the Paging library one page at a time, using the string cursor that
 * each search response returns as the next key. Each page that comes back with data is also
 * emitted to assetFlow and added to a running count. The onEmptyRow callback fires when no assets
 * have arrived yet and a page is empty, or whenever a response carries no data.
 */
package app.di.android

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.stopmarker.TvApiService
import flows.EmittingFlow

class AssetPagingSource(
    private val tvapiTransaction: TvApiService,
    private val query: String,
    private val assetFlow: EmittingFlow<List<ShortAsset>>,
    private val onEmptyRow: () -> Unit,
    private val limit: Int?
) : PagingSource<String, ShortAsset>() {

    /**
     * Total assets loaded so far. The empty-row callback uses it to fire only before any asset has
     * arrived: an empty first page triggers it, but an empty page after a page of 10 does not.
     */
    private var assetsCount = 0

    override fun getRefreshKey(state: PagingState<String, ShortAsset>): String? {
        // A refresh restarts from the previous key of the page nearest the anchor, or from the first page.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey
        }
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, ShortAsset> {
        val key = params.key
        return tvapiTransaction.searchAssets(
            query = query,
            from = key,
            limit = limit ?: PAGE_SIZE
        )
            .getData()?.let {
                if (it.assets.isEmpty() && assetsCount == 0) {
                    onEmptyRow()
                }
                assetFlow.emit(it.assets)

                assetsCount += it.assets.size
                // With prevKey null, paging only appends forward, and a null nextAsset ends the
                // list.
                LoadResult.Page(it.assets, null, it.nextAsset)
            } ?: kotlin.run {
                // Missing data always reports an empty row, whatever assetsCount is, and the error
                // result stops further loading.
                onEmptyRow()
                LoadResult.Error(Throwable(NO_NEXT_ASSET_MESSAGE))
            }
    }

    companion object {
        private const val PAGE_SIZE = 10
        private const val NO_NEXT_ASSET_MESSAGE = "No next asset"
    }
}
