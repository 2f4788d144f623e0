package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.di.translation.AssetLabelsMapper
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.seasonlabel.SeasonLabelProvider
import app.stopmarker.TvApiService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Pages the assets of library filters, one paged list per query, with the state of each query, and
 * tells the screens whether a list is series grouped, which playlist it plays and what it deletes.
 * The lists are reloaded each time the app comes back to the foreground.
 */
class CollectionViewModel(
    private val transaction: TvApiService,
    resumeProcessEvent: SharedFlow<Unit>,
    private val _deletableEvent: MutableSharedFlow<DeletableType>,
    private val preferredLocale: StateFlow<Locale>,
    private val dataMapper: AssetLabelsMapper,
    seriesVodSubtitle: SeasonLabelProvider
) : ViewModel() {

    val seasonLabelProvider: SeasonLabelProvider = seriesVodSubtitle

    val locale: Locale
        get() = preferredLocale.value

    /** The rows a grouped filter splits into, for the filters of the screen. */
    val viewState = MutableLiveData<ViewState<List<CollectionRow>>>()

    /** Per query: what a deletion in its list deletes (null: nothing). */
    val deletableListeners: MutableMap<String, (DeletableType?) -> Unit> = HashMap()

    private val deletableTypes = HashMap<String, DeletableType?>()
    private val itemStates = HashMap<String, MutableLiveData<ViewState<Unit>>>()
    private val groupedEvents = HashMap<String, MutableLiveData<Boolean>>()
    private val collections = HashMap<String, LiveData<PagedList<ShortAsset>>>()
    private val seriesGroupedListeners = ArrayList<(Boolean) -> Unit>()
    private val playlistListeners = ArrayList<(String) -> Unit>()

    init {
        viewModelScope.launch {
            resumeProcessEvent.collect { collections.values.forEach { it.value?.dataSource?.invalidate() } }
        }
    }

    /**
     * Builds the paged list of the filter's query, unless it exists and [forcePrimary] is false. A
     * grouped filter not forced to its primary list loads its rows into [viewState] instead.
     */
    fun initialize(component: FilterComponent, forcePrimary: Boolean = false) {
        val query = component.query
        val queryParams = (component as? LibraryFilterComponent)?.queryParams
        if (!forcePrimary && queryParams?.group != null) {
            loadRows(queryParams.name, queryParams.group, queryParams.sort)
            return
        }
        if (!forcePrimary && collections.containsKey(query)) return
        val state = itemStates.getOrPut(query) { MutableLiveData() }
        collections[query] = LivePagedListBuilder(
            CollectionDataSourceFactory(
                transaction, query, itemStates, query, queryParams, viewModelScope,
                { grouped -> seriesGroupedListeners.forEach { it(grouped) } },
                { playlist -> playlistListeners.forEach { it(playlist) } },
                deletableListeners, dataMapper
            ),
            PAGE_SIZE
        ).build()
        state.value = ViewState.Loading()
        groupedEvents.getOrPut(query) { MutableLiveData() }.value = queryParams?.group != null
    }

    private fun loadRows(name: String?, group: String?, sort: String?) {
        viewState.value = ViewState.Loading()
        viewModelScope.launch {
            transaction.collectionRows(name, group, sort, null).handleViewState(viewState)?.let {
                viewState.value = if (it.isEmpty()) ViewState.Empty() else ViewState.Populated(it)
            }
        }
    }

    fun addSeriesGroupedListener(listener: (Boolean) -> Unit) {
        seriesGroupedListeners.add(listener)
    }

    fun addPlaylistListener(listener: (String) -> Unit) {
        playlistListeners.add(listener)
    }

    /** Emits each time the list of [query] is (re)built; the value tells whether it can be grouped. */
    fun getGroupedEvent(query: String): LiveData<Boolean>? = groupedEvents[query]

    /** The loading, empty and error states of the list of [query]. */
    fun getItems(query: String): LiveData<ViewState<Unit>>? = itemStates[query]

    fun getCollection(query: String): LiveData<PagedList<ShortAsset>>? = collections[query]

    /** Deletions done elsewhere, by what they deleted. */
    fun deletableTypesFlow(): SharedFlow<DeletableType> = _deletableEvent

    /** Per query, what its list deletes, as last reported. */
    fun deletableTypeMap(): MutableMap<String, DeletableType?> = deletableTypes

    private companion object {
        const val PAGE_SIZE = 20
    }
}
