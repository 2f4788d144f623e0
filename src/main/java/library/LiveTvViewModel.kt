/*
 * Holds the library screen's state as LiveData that the screens observe, with each load run in
 * viewModelScope and turned into a ViewState by toViewState. The library's rows are loaded by
 * name. The chosen collection's rows are loaded once per collection name and cached. The owner
 * rows and owner collections both come from one load made in setLibraryCollection. A selected
 * owner is set only by an Rx stream of picks, and only while owner selection is enabled. Flags
 * such as groupedByOwner and the selected collection must be set before the calls that read them.
 */
package library

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.seasonlabel.SeasonLabelProvider
import app.stopmarker.TvApiService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Library screen state: the library's rows, the rows of the chosen collection and, for libraries
 * grouped by owner, the owners with their rows and the owner picked.
 */
class LiveTvViewModel @Inject constructor(
    private val tvApiTransaction: TvApiService,
    private val seasonLabelProvider: SeasonLabelProvider
) : ViewModel() {

    /**
     * Each load replaces the whole value; there is no merging with the previous list.
     */
    private val libraryRows = MutableLiveData<ViewState<List<CollectionRow>>>()
    /**
     * Cache keyed by collection name; an entry is created once and never reloaded or removed.
     */
    private val collectionRows = HashMap<String, MutableLiveData<ViewState<LibraryCollectionRows>>>()
    private val ownerRows = MutableLiveData<ViewState<List<CollectionRow>>>()
    private val ownerCollections = MutableLiveData<ViewState<List<Pair<AssetOwner, CollectionRow>>>>()
    private val selectedOwner = MutableLiveData<AssetOwner>()
    private val filterResults = MutableLiveData<ViewState<LibraryCollectionRows>>()

    /** The owner picked in the owner row, as an owner and row pair. */
    val viewState = MutableLiveData<ViewState<Pair<AssetOwner, CollectionRow>>>()

    /**
     * The collection the owner data was last loaded for, used to skip repeated loads.
     */
    private var libraryCollection: LibraryCollection? = null
    private var selectedCollection: LibraryCollection? = null
    private var groupedByOwner = false
    private var ownerSelectionEnabled = false
    private var ownerFilter: Disposable? = null

    /**
     * A success whose data isEmpty judges empty becomes Empty rather than Populated, so observers
     * need not check for empty lists themselves.
     */
    private fun <T> Result<T>.toViewState(isEmpty: (T) -> Boolean): ViewState<T> = when (this) {
        is SuccessResult -> if (isEmpty(data)) ViewState.Empty() else ViewState.Populated(data)
        is ErrorResult -> ViewState.ThrowableError(throwable)
        is NorvatorErrorResult -> ViewState.NorvatorError(error)
    }

    fun libraryRows(): LiveData<ViewState<List<CollectionRow>>> = libraryRows

    fun requestLibrary(libraryName: String) {
        viewModelScope.launch {
            // Each call starts its own request; whichever result comes back last is the one left
            // in libraryRows.
            libraryRows.value = tvApiTransaction.libraryRows(libraryName).toViewState { it.isEmpty() }
        }
    }

    /** For a library grouped by owner, its rows become the owners to choose from. */
    fun setLibraryCollection(libraryCollection: LibraryCollection) {
        // Skips the load only when the collection is the same and ownerRows already holds a value
        // of any state, errors included; while a first load is still pending, a repeat call loads
        // again.
        if (this.libraryCollection == libraryCollection && ownerRows.value != null) return
        this.libraryCollection = libraryCollection
        viewModelScope.launch {
            // groupedByOwner is read when the result arrives, not when the call is made.
            val state = tvApiTransaction.libraryCollectionRows(libraryCollection).toViewState { it.collections.isEmpty() }
            // When grouped by owner, rows without an owner are dropped; otherwise every row is
            // kept.
            val rows = (state as? ViewState.Populated)?.data?.collections.orEmpty()
                .filter { !groupedByOwner || it.owner != null }
            // A populated result whose rows were all filtered out becomes Empty, and any state not
            // handled here also becomes Empty.
            ownerRows.value = when (state) {
                is ViewState.Populated -> if (rows.isEmpty()) ViewState.Empty() else ViewState.Populated(rows)
                is ViewState.ThrowableError -> ViewState.ThrowableError(state.throwable)
                is ViewState.NorvatorError -> ViewState.NorvatorError(state.norvatorError)
                else -> ViewState.Empty()
            }
            // Unlike ownerRows, errors show here as Empty. An owner's id is the row's owner, or ""
            // when the row has none, which can happen only when not grouped by owner.
            ownerCollections.value = if (rows.isEmpty()) ViewState.Empty() else ViewState.Populated(
                rows.map { AssetOwner(it.owner ?: "", it.title, null) to it }
            )
        }
    }

    /**
     * Read later by collectionRows and withDefaultQuery; it triggers no load itself.
     */
    fun setSelectedCollection(libraryCollection: LibraryCollection?) {
        selectedCollection = libraryCollection
    }

    /** Null when [name] is not the selected collection. Loaded once per collection. */
    fun collectionRows(name: String): LiveData<ViewState<LibraryCollectionRows>>? {
        // Example: with "movies" selected, collectionRows("series") returns null and loads
        // nothing.
        val collection = selectedCollection?.takeIf { it.name == name } ?: return null
        // The first call for a name starts at Loading and launches the request; later calls return
        // the same LiveData with whatever it holds.
        return collectionRows.getOrPut(name) {
            MutableLiveData<ViewState<LibraryCollectionRows>>(ViewState.Loading()).also { data ->
                viewModelScope.launch {
                    data.value = tvApiTransaction.libraryCollectionRows(collection).toViewState { it.collections.isEmpty() }
                }
            }
        }
    }

    fun setGroupedByOwner(groupedByOwner: Boolean) {
        this.groupedByOwner = groupedByOwner
    }

    fun setOwnerSelectionEnabled(enabled: Boolean) {
        ownerSelectionEnabled = enabled
    }

    fun ownerRows(): LiveData<ViewState<List<CollectionRow>>> = ownerRows

    fun ownerCollections(): LiveData<ViewState<List<Pair<AssetOwner, CollectionRow>>>> = ownerCollections

    fun selectedOwner(): LiveData<AssetOwner> = selectedOwner

    /**
     * Returned as mutable so that callers can write filter results into it.
     */
    fun filterResults(): MutableLiveData<ViewState<LibraryCollectionRows>> = filterResults

    fun contentProvider(): SeasonLabelProvider = seasonLabelProvider

    /** The row of the owner picked, as a filter; null while no owner is picked. */
    fun selectedFilter(): FilterComponent? {
        // Null also when owner collections are not populated or hold no owner with the picked id.
        val owner = selectedOwner.value ?: return null
        val row = (ownerCollections.value as? ViewState.Populated)?.data
            ?.firstOrNull { it.first.id == owner.id }?.second ?: return null
        return LibraryFilterComponent(row.title, row.label, row.query, row.queryParams, row.imageType)
    }

    /** A row without a query lists its collection, narrowed to [owner] when one is given. */
    fun withDefaultQuery(row: CollectionRow, owner: String?): CollectionRow {
        // The row's own collection name comes first, then the selected collection's; with neither,
        // the row is returned unchanged.
        val collectionName = row.collection?.name ?: selectedCollection?.name ?: return row
        // The query is replaced whatever it held. Example: "movies" and owner "x" give "movies/x";
        // a null owner gives "movies".
        return row.copy(query = listOfNotNull(collectionName, owner).joinToString("/"))
    }

    /** Each owner picked in the owner row becomes the selected owner while selection is enabled. */
    fun setOwnerFilter(ownerSelection: Observable<Pair<AssetOwner, CollectionRow>>) {
        // Only the latest stream drives the selection; the previous subscription is dropped first.
        ownerFilter?.dispose()
        // postValue lets the stream emit from any thread. Picks made while selection is disabled
        // are dropped, not kept for later.
        ownerFilter = ownerSelection.subscribe { pair ->
            if (ownerSelectionEnabled) {
                selectedOwner.postValue(pair.first)
                viewState.postValue(ViewState.Populated(pair))
            }
        }
    }

    /**
     * Ends the owner subscription together with the view model.
     */
    override fun onCleared() {
        ownerFilter?.dispose()
        super.onCleared()
    }
}
