package collection

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.di.android.AssetPagingSource
import app.di.factory.ListType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.stopmarker.TvApiService
import app.ui.sizing.ItemSizeCalculator
import flows.EmittingFlow
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Shared by the live TV tabs: the paged assets of each query row, whether a row turned out empty
 * (keyed by query or tab title) and the saved scroll state of each tab.
 */
class LiveTvViewModel @Inject constructor(
    private val tvApiService: TvApiService
) : ViewModel() {

    private val pagingData = HashMap<String, Flow<PagingData<ShortAsset>>>()
    private val emptyStates = HashMap<String, MutableLiveData<Boolean>>()
    private val savedStates = HashMap<String, Parcelable?>()

    private fun emptyState(key: String) = emptyStates.getOrPut(key) { MutableLiveData(false) }

    /** Cached per query, so a tab shown again keeps its pages until [resetQuery]. */
    fun getPagingData(query: String): Flow<PagingData<ShortAsset>> =
        pagingData.getOrPut(query) {
            Pager(PagingConfig(pageSize = PAGE_SIZE)) {
                AssetPagingSource(tvApiService, query, EmittingFlow(), { emptyState(query).postValue(true) }, null)
            }.flow.cachedIn(viewModelScope)
        }

    fun resetQuery(query: String) {
        pagingData.remove(query)
        emptyStates[query]?.value = false
    }

    fun getEmptyState(key: String?): LiveData<Boolean>? = key?.let { emptyState(it) }

    fun getSavedStates(): MutableMap<String, Parcelable?> = savedStates

    /** 1: the vertical live TV list, whose items have a fixed size; 0: sized by the calculator. */
    fun getItemSizeMode(adapterType: ListType, assetsItemSizeFinder: ItemSizeCalculator): Int =
        if (adapterType == ListType.LINEAR_LIVE_TV) 1 else 0

    /** Drops everything loaded, e.g. after the language changed. */
    fun reset() {
        pagingData.clear()
        emptyStates.values.forEach { it.value = false }
        savedStates.clear()
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
