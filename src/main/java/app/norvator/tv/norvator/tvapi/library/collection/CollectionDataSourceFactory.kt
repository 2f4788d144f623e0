/*
 * Builds the paged data source for one library collection. It hands every constructor argument
 * unchanged to CollectionPageDataSource, so each source it creates shares the same API service,
 * coroutine scope, view-state map, callbacks and asset mapper.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.di.translation.AssetLabelsMapper
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.stopmarker.TvApiService
import kotlinx.coroutines.CoroutineScope

class CollectionDataSourceFactory(
        private val transaction: TvApiService,
        private val collectionName: String,
        private val viewState: Map<String, MutableLiveData<ViewState<Unit>>>,
        private val query: String,
        private val queryParams: QueryParams?,
        private val coroutineScope: CoroutineScope,
        private val isSeriesGrouped: (Boolean) -> Unit,
        private val playlistParams: (String) -> Unit,
        private val deletableType: Map<String, (DeletableType) -> Unit>,
        private val dataMapper: AssetLabelsMapper
) : DataSource.Factory<String, ShortAsset>() {
    /**
     * Returns a new source on every call instead of caching one, because Paging asks the factory
     * again after a source is invalidated and an invalidated source cannot be reused.
     */
    override fun create(): DataSource<String, ShortAsset> =
            CollectionPageDataSource(transaction, collectionName, viewState, query, queryParams, coroutineScope, isSeriesGrouped, playlistParams, deletableType,dataMapper)
}
