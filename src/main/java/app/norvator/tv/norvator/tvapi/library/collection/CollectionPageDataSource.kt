/*
 * Loads a collection's assets from the TV API page by page, 20 at a time, keyed by the nextAsset
 * string each response carries. loadInitial posts loading, empty or populated states to the
 * view-state LiveData stored under collectionName and passes response metadata to the grouping,
 * playlist and deletable-type callbacks. loadAfter then fetches each later page starting from the
 * previous key. Both run in the supplied scope; when handleViewState returns null, the apply block
 * is skipped and no page reaches the callback.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.di.translation.AssetLabelsMapper
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.stopmarker.TvApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CollectionPageDataSource(
        private val transaction: TvApiService,
        private val collectionName: String,
        private val viewState: Map<String, MutableLiveData<ViewState<Unit>>>,
        private val query: String,
        private val queryParams: QueryParams?,
        private val coroutineScope: CoroutineScope,
        private val isSeriesGrouped: (Boolean) -> Unit,
        private val playlistParams: (String) -> Unit,
        private val deletableType: Map<String, (DeletableType) -> Unit>,
        private val dataMapper : AssetLabelsMapper
) : PageKeyedDataSource<String, ShortAsset>() {

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, ShortAsset>) {
        // Posted before the coroutine starts so loading shows at once; if the map has no entry for
        // collectionName, the safe call skips every state update.
        viewState[collectionName]?.postValue(ViewState.Loading())
        coroutineScope.launch {
            transaction.collectionAssets(
                    query = query,
                    sort = queryParams?.sort,
                    limit = PAGE_SIZE
            ).handleViewState(errorViewState = viewState[collectionName])?.apply {
                val parsedData = dataMapper.mapAssets(assets)
                viewState[collectionName]?.apply {
                    // Empty versus populated is decided from the mapped list, so a response whose
                    // assets all map away still counts as empty.
                    if (parsedData.isEmpty()) {
                        postValue(ViewState.Empty())
                    } else {
                        postValue(ViewState.Populated(Unit))
                    }
                }
                isSeriesGrouped(seriesGrouped)
                playlistParams(playlist)
                // Inside apply, deletableType is the response's field, so the qualified this is
                // needed to reach the class's map; the handler registered under query runs only
                // when the response value is non-null.
                deletableType?.let { this@CollectionPageDataSource.deletableType[query]?.invoke(it) }
                // The previous key is null because nothing comes before the first page; nextAsset
                // becomes params.key in loadAfter, and a null nextAsset ends paging.
                callback.onResult(parsedData, null, nextAsset)
            }
        }
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, ShortAsset>) {
        coroutineScope.launch {
            // Same query and sort as the first page, with from continuing at the key from the last
            // response, e.g. the second call sends the first response's nextAsset.
            transaction.collectionAssets(
                    query = query,
                    sort = queryParams?.sort,
                    from = params.key,
                    limit = PAGE_SIZE
            ).handleViewState(errorViewState = viewState[collectionName])?.apply {
                val parsedData = dataMapper.mapAssets(assets)
                callback.onResult(parsedData, nextAsset)
            }
        }
    }

    /**
     * Backward loads are never requested here, since loadInitial always passes null as the
     * previous key.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, ShortAsset>) {
        // do nothing
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
