/*
 * Shows a library screen as rows of collections in a RecyclerView, driven by LiveData from the
 * fragment's view model. The library is requested when the view is created. Once its rows arrive,
 * the row whose key matches the component's libraryRoot is chosen. If that collection is grouped
 * by owner, the fragment either follows one owner's collection (when the current top component is
 * not the root) or lists all owners as top components; otherwise it observes the collection's rows
 * directly. Each populated row set builds the adapter on first use, refreshes the filters and
 * applies any owner or filter name passed through the activity intent, which is cleared once read.
 */
package library

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.core.ViewModelFactoryProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.di.core.observeNonNull
import app.di.ResourceIds
import app.di.ViewIds
import spacing.SpacingItemDecoration
import java.util.Locale

class LibraryFragment : ComponentFragment<LibraryComponent>() {

    private var recyclerView: RecyclerView? = null
    /**
     * Built from the first populated row set that has a collection name and kept while the view
     * lives; cleared in onDestroyView, so the next view builds a new one.
     */
    private var collectionAdapter: LibraryCollectionAdapter? = null

    /**
     * Collection picked from the library rows by libraryRoot; it stays null when no row matches,
     * and then nothing further is observed.
     */
    private var currentLibraryCollection: LibraryCollection? = null

    /**
     * Scoped to this fragment and built by the shared factory, so it outlives a destroyed and
     * recreated view of the same fragment.
     */
    private val libraryViewModel: LiveTvViewModel by viewModels { ViewModelFactoryProvider.factory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The request is made on every view creation, before the layout is inflated; nothing is
        // requested when component() is null.
        loadLibrary()
        return inflater.inflate(ResourceIds.fragmentLibrary, container, false)
    }

    override fun onDestroyView() {
        // The adapter is detached before the view goes away and the field is cleared afterwards,
        // so showCollectionRows builds a fresh adapter for the next view.
        recyclerView?.adapter = null

        super.onDestroyView()
        collectionAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(ViewIds.libraryRecyclerView)
        // Must follow findViewById: populated data reaches setupRecyclerView only through this
        // field.
        observeLibraryRows()
    }

    private fun observeLibraryRows() {
        // Errors and empty states are only logged, so the list keeps whatever it showed before.
        observeNonNull(libraryViewModel.libraryRows()) {
            when (it) {
                is ViewState.Populated -> selectLibraryCollection(it.data)
                is ViewState.ThrowableError -> it.throwable.printStackTrace()
                is ViewState.NorvatorError -> Log.e("LIBRARY_FRAGMENT", it.norvatorError.message)
                is ViewState.Empty -> logEmptyResponse()
                else -> Unit
            }
        }
    }

    private fun selectLibraryCollection(libraryRows: List<CollectionRow>) {
        currentLibraryCollection = libraryRows.firstOrNull { it.key == component()?.libraryRoot }?.collection

        currentLibraryCollection?.let { applyCollection(it) }
    }

    private fun observeCollectionRows(libraryCollection: LibraryCollection?) {
        // The view model's selection is updated even for null; rows are observed only for a
        // non-null collection whose collectionRows() returns LiveData.
        libraryViewModel.setSelectedCollection(libraryCollection)
        libraryCollection?.let {
            libraryViewModel.collectionRows(libraryCollection.name)?.run {
                // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed.
                observe(viewLifecycleOwner) { viewState ->
                    when (viewState) {
                        is ViewState.Populated ->showCollectionRows(viewState.data, libraryCollection.name)
                        is ViewState.ThrowableError -> viewState.throwable.printStackTrace()
                        is ViewState.NorvatorError -> Log.e("LIBRARY_FRAGMENT", viewState.norvatorError.message)
                        is ViewState.Empty -> logEmptyResponse()
                        else -> Unit
                    }
                }
            }
        }
    }

    private fun applyCollection(libraryCollection: LibraryCollection) {
        // An absent component gives an empty root, which is then compared against the current top
        // component id.
        val libraryRoot = component()?.libraryRoot ?: ""

        // Grouped by owner when any grouping value contains "owner".
        if (libraryCollection.grouping?.any { it.value.contains(OWNER) } == true) {
            libraryViewModel.setGroupedByOwner(true)

            // A top component other than the library root is taken as an owner tab, so only that
            // owner's collection is followed; on the root tab all owners are listed.
            if (libraryRoot != currentTopComponent().id) {
                observeOwnerSelection(libraryCollection)
            } else {
                observeOwnerCollections(libraryCollection)
            }
        } else {
            observeCollectionRows(libraryCollection)
        }
    }

    private fun observeOwnerSelection(libraryCollection: LibraryCollection) {
        // Follows the collection of the owner whose id equals the current top component id.
        libraryViewModel.setOwnerSelectionEnabled(true)

        setViewModelCollection(libraryCollection)

        libraryViewModel.ownerCollections().observe(viewLifecycleOwner) {
            when (it) {
                is ViewState.Populated -> it.data
                    .firstOrNull { it.second.owner?:"" == currentTopComponent().id }?.let { ownerCollectionRows ->
                    (libraryViewModel.selectedOwner() as MutableLiveData<AssetOwner>).postValue(ownerCollectionRows.first)

                    // The matched owner is posted to selectedOwner, then that owner's own
                    // collection, not the grouped one, drives the rows. A null owner compares as
                    // "", and no match leaves the rows untouched.
                    observeCollectionRows(ownerCollectionRows.second.collection)
                }
                else -> Unit
            }
        }
    }

    private fun observeOwnerCollections(libraryCollection: LibraryCollection) {
        // Shows the grouped collection's rows, turns owner rows into top components and hands the
        // owner collections to the adapter.
        observeCollectionRows(libraryCollection)
        setViewModelCollection(libraryCollection)

        libraryViewModel.ownerRows().observe(viewLifecycleOwner) {
            when (it) {
                is ViewState.Populated -> setOwnerComponents(it.data)
                else -> Unit
            }
        }

        // If the adapter does not exist yet, these owner collections are picked up when it is
        // created.
        libraryViewModel.ownerCollections().observe(viewLifecycleOwner) {
            when (it) {
                is ViewState.Populated -> collectionAdapter?.setOwnerCollections(it.data)

                is ViewState.Empty -> logEmptyResponse()
                else -> Unit
            }
        }
    }

    private fun setOwnerComponents(ownerCollectionRows: List<CollectionRow>) {
        // Each owner row becomes a top component keyed by its owner id ("" when null), titled by
        // the row title and sharing the current top component's main component.
        setTopComponents(ownerCollectionRows.map {
            TopComponent(it.owner ?: "", it.title ?: "", it.title, null, currentTopComponent().mainComponent)
        })

        // Runs after setTopComponents so the intent's owner can be found among the new top
        // components.
        applySelectedOwnerFilter()
    }

    // Selects the owner passed through the activity intent once, then clears it.
    private fun applySelectedOwnerFilter() {
        if (!activity?.intent?.getStringExtra("selected_owner_filter").isNullOrBlank()) {
            val owner = activity?.intent?.getStringExtra("selected_owner_filter")

            // Overwritten with "" rather than removed; blank counts as unset, so later calls skip
            // it. The extra is consumed even when no top component matches.
            activity?.intent?.putExtra("selected_owner_filter", "")

            topComponents()?.firstOrNull { it.id == owner }?.let {
                selectTopComponent(it.id)
            }

        }
    }

    // Opens the filter a link passed through the activity intent (a genre's) once, then clears it.
    private fun applySelectedFilter(collectionRows: LibraryCollectionRows) {
        // Removed before matching, so later row sets cannot reapply it even if no filter matched.
        val name = activity?.intent?.getStringExtra("selected_filter")?.takeIf { it.isNotBlank() } ?: return
        activity?.intent?.removeExtra("selected_filter")
        // The list includes the "All" entry, so a name equal to its translated title selects it.
        val filters = buildFilterComponents(collectionRows).second
        filters.firstOrNull { it.title.equals(name, ignoreCase = true) }?.let { onFilterClicked(it, filters) }
    }

    private fun showCollectionRows(collectionRows: LibraryCollectionRows, collectionName: String?) {
        // Only the first call with a non-null name builds the adapter; later calls reuse it with
        // the name, image type and filter list taken from that first row set.
        if (collectionAdapter == null) {
            initCollectionAdapter(collectionRows, collectionName)
        }

        recyclerView?.run {
            setupRecyclerView(this)
        }

        updateFilters(collectionRows)
        // Filters are rebuilt from every row set, but this acts once because it removes its extra.
        applySelectedFilter(collectionRows)

        // Redraws every item, since the same adapter is reused across row sets.
        collectionAdapter?.notifyDataSetChanged()
    }

    private fun initCollectionAdapter(collectionRows: LibraryCollectionRows, collectionName: String?) {
        collectionName?.let {
            collectionAdapter = LibraryCollectionAdapter(
                translator(),
                collectionName,
                collectionRows.imageType,
                libraryViewModel,
                viewLifecycleOwner,
                libraryViewModel.contentProvider(),
                { libraryFilterComponent ->
                    onFilterClicked(libraryFilterComponent, buildFilterComponents(collectionRows).second)
                },
                {
                    // A clicked row without an owner is ignored.
                    it.second.owner?.let { owner ->
                        selectTopComponent(owner)
                        libraryViewModel.filterResults().postValue(ViewState.NoResults())
                    }
                }
            ).apply {
                (libraryViewModel.ownerCollections().value as? ViewState.Populated)?.data?.let {
                    setOwnerCollections(it)
                }
            }
        }
    }

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.run {
            // Each step is guarded so repeated calls keep one layout manager, reattach the adapter
            // only when it changed by identity, and add the spacing decoration once.
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(context)
            }
            setHasFixedSize(true)
            if (adapter !== collectionAdapter) {
                adapter = collectionAdapter
            }
            if (itemDecorationCount == 0) {
                addItemDecoration(SpacingItemDecoration(topPadding = 0, recyclerView = this))
            }
        }
    }

    private fun updateFilters(collectionRows: LibraryCollectionRows) {
        val (allFilterComponent, filterComponents) = buildFilterComponents(collectionRows)
        setFilters(allFilterComponent, filterComponents, libraryViewModel.selectedFilter())
    }

    private fun buildFilterComponents(collectionRows: LibraryCollectionRows, query: String = ""):
            Pair<LibraryFilterComponent, List<LibraryFilterComponent>> {
        // The All entry carries the caller's query ("" by default), no label or params, and a
        // portrait image type.
        val allFilterComponent = LibraryFilterComponent(
            translator().translate("sg.ui.action.all").capitalize(Locale.getDefault()),
            null,
            query,
            null,
            AdapterImageType.PORTRAIT
        )

        val filterComponents = collectionRows.collections.map { cr ->
            val newCr = if (cr.query.isNullOrBlank()) libraryViewModel.withDefaultQuery(cr, null) else cr
            LibraryFilterComponent(
                getRowLabel(newCr),
                newCr.label,
                newCr.query,
                newCr.queryParams,
                cr.imageType?: collectionRows.imageType
            )
        }.toMutableList().apply {
            // All is placed first, so the list holds one entry more than
            // collectionRows.collections.
            add(0, allFilterComponent)
        }

        return Pair(allFilterComponent, filterComponents)
    }

    // Without a title, the label is the query entry that follows the category key.
    private fun getRowLabel(collectionRow: CollectionRow): String {
        val query = collectionRow.query
        val title = collectionRow.title

        if (title.isNullOrBlank() && !query.isNullOrBlank()) {
            // Example: query "category,drama,sort" gives "drama"; "drama,category" gives ""
            // because nothing follows the key.
            val indexOfCategory = query.split(",").indexOf(CATEGORY_KEY)

            if (indexOfCategory + 1 in 0..query.split(",").lastIndex) {
                return query.split(",")[indexOfCategory + 1]
            } else {
                return ""
            }
        } else {
            // Reached when a title is set, or when title and query are both blank, in which case
            // the blank title, or "", is returned.
            return collectionRow.title ?: ""
        }
    }

    private fun logEmptyResponse() {
        Log.e("LIBRARY_FRAGMENT", "Empty response for library request.")
    }

    private fun loadLibrary() {
        component()?.run {
            libraryViewModel.requestLibrary(component()!!.libraryName)
        }
    }

    private fun setViewModelCollection(libraryCollection: LibraryCollection) {
        libraryViewModel.setLibraryCollection(libraryCollection)
    }

    companion object {
        /**
         * Marks the query entry that precedes a row's label.
         */
        private const val CATEGORY_KEY = "category"
        /**
         * Searched for in grouping values to detect owner grouping.
         */
        private const val OWNER = "owner"
    }
}
