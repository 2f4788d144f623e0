package collection

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import app.di.factory.ListType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.stopmarker.TvApiService
import app.ui.sizing.ItemSizeCalculator
import kotlinx.coroutines.flow.Flow

/**
 * The live TV collections: the assets of each collection query, loaded page by page and kept while
 * the screen lives, whether a query (or tab) came back empty, and the scroll states of the lists.
 */
class LiveTvViewModel(private val tvApiTransaction: TvApiService) : ViewModel() {

    private val pagingData = HashMap<String, Flow<PagingData<ShortAsset>>>()
    private val emptyStates = HashMap<String, MutableLiveData<Boolean>>()
    private val savedStates = HashMap<String, Parcelable?>()

    /** The assets of [query]; the same loaded pages for every caller until [resetQuery] or [reset]. */
    fun getPagingData(query: String): Flow<PagingData<ShortAsset>> = pagingData.getOrPut(query) {
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false)) { CollectionPagingSource(query) }
            .flow
            .cachedIn(viewModelScope)
    }

    /** Loads [query] again on its next [getPagingData]. */
    fun resetQuery(query: String) {
        pagingData.remove(query)
    }

    /** Forgets every loaded collection and state, e.g. after the language changed. */
    fun reset() {
        pagingData.clear()
        savedStates.clear()
        emptyStates.values.forEach { it.value = false }
    }

    /** The scroll states of the lists, by their ids. */
    fun getSavedStates(): HashMap<String, Parcelable?> = savedStates

    /** Whether the collection of [key] (a query or a tab title) came back empty; null for no key. */
    fun getEmptyState(key: String?): LiveData<Boolean>? = key?.let { emptyStateOf(it) }

    /** 1: the player's channel strip, whose items have a fixed size; 0: items sized by [itemSizeCalculator]. */
    fun getItemSizeMode(adapterType: ListType, itemSizeCalculator: ItemSizeCalculator): Int =
        if (adapterType == ListType.LINEAR_PLAYER) 1 else 0

    private fun emptyStateOf(key: String): MutableLiveData<Boolean> = emptyStates.getOrPut(key) { MutableLiveData(false) }

    private inner class CollectionPagingSource(private val query: String) : PagingSource<String, ShortAsset>() {
        override fun getRefreshKey(state: PagingState<String, ShortAsset>): String? = null

        override suspend fun load(params: LoadParams<String>): LoadResult<String, ShortAsset> {
            val page = tvApiTransaction.collectionAssets(query, from = params.key, limit = params.loadSize).getData()
                ?: return LoadResult.Error(IllegalStateException("No assets for $query"))
            if (params.key == null) emptyStateOf(query).postValue(page.assets.isEmpty())
            return LoadResult.Page(page.assets, null, page.nextAsset)
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
