package app.assets

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.seasonlabel.SeasonLabelProvider
import app.stopmarker.TvApiService
import kotlinx.coroutines.launch

/**
 * Pages the assets of a "see more" list, by its query or by the id of its nav asset, into
 * [viewState]. [navRequestCode] is the feature level a click on a nav asset is routed with.
 */
class AssetsViewModel(
    private val tvApi: TvApiService,
    val seasonLabelProvider: SeasonLabelProvider,
    val navRequestCode: Int
) : ViewModel() {

    val viewState = MutableLiveData<ViewState<NextAssetsModel>>()

    /** Where the next page starts; null once the last page came. */
    private var nextAsset: String? = null
    private var isLoading = false

    /** Starts loading a page of [query]; false when no load was started (last page or busy). */
    fun loadByQuery(query: String, isFirstLoad: Boolean): Boolean {
        val from = if (isFirstLoad) null else nextAsset ?: return false
        if (isLoading) return false
        isLoading = true
        viewModelScope.launch {
            val page = tvApi.collectionAssets(query, from = from, limit = PAGE_SIZE).handleViewState(viewState)
            isLoading = false
            page?.let { post(it, isFirstLoad) }
        }
        return true
    }

    /** Loads the assets of the rows of the asset [id]; they come in one page. */
    fun loadById(id: String, isFirstLoad: Boolean): Boolean {
        if (!isFirstLoad || isLoading) return false
        isLoading = true
        viewModelScope.launch {
            val rows = tvApi.collectionRows(null, null, null, PAGE_SIZE, id).handleViewState(viewState)
            isLoading = false
            rows?.let { post(NextAssetsModel(it.flatMap { row -> row.assets.orEmpty() }), true) }
        }
        return true
    }

    private fun post(page: NextAssetsModel, isFirstLoad: Boolean) {
        nextAsset = page.nextAsset
        viewState.value = if (isFirstLoad && page.assets.isEmpty()) ViewState.NoResults() else ViewState.Populated(page)
    }

    private companion object {
        const val PAGE_SIZE = 40
    }
}
