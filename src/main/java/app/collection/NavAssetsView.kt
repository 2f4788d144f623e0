/*
 * Shows one collection row as a paged grid of assets, with a progress bar and an empty message
 * driven by the query's view state. bind fetches the CollectionViewModel from the given store
 * owner, builds a filter component from the row and, if the row has a query, runs bindQuery.
 * bindQuery registers listeners on the view model, and observeQuery then rebuilds the grid and
 * observes the query's LiveData. A coroutine collector rebinds the current query when its
 * deletable type is emitted.
 */
package app.collection

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.helpers.bindScopeToView
import app.seasonlabel.SeasonLabelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.getDeletableTypeForReminder
import app.norvator.tv.norvator.tvapi.library.collection.CollectionPagedAdapter
import app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel
import app.ui.extensions.matchParent
import app.ui.sizing.ItemSizeCalculator
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import spacing.SpacingItemDecoration
import spacing.getScreenPadding
import util.getHalfSafeSpaceMargin
import util.getSpaceQuadruple

class NavAssetsView(context: Context) : FrameLayout(context) {

    @Inject
    lateinit var seriesVodSubtitleProvider: SeasonLabelProvider

    private lateinit var collectionViewModel: CollectionViewModel

    private lateinit var filterComponent: LibraryFilterComponent

    @Inject
    lateinit var translator: Translator

    private lateinit var lifecycleOwner: LifecycleOwner

    private lateinit var progress_bar: ContentLoadingProgressBar

    private lateinit var recycler_view: RecyclerView

    private lateinit var emptyView: TextView

    /**
     * Injection must come first because the translator is read at the end of this block.
     */
    init {
        ExApplication.appComponent().injectNavAssetsView(this)

        inflate(context, ResourceIds.view_nav_assets, this).matchParent()

        progress_bar = findViewById(ViewIds.progress_bar)
        recycler_view = findViewById(ViewIds.recycler_view)
        emptyView = findViewById(ViewIds.empty_view)

        emptyView.text = translator.translate("sg.ui.library.no_data")
    }

    /**
     * Replaced on each setupGrid call; the listeners from bindQuery read this field when they
     * fire, so they update whichever adapter is current.
     */
    private var pagedAdapter: CollectionPagedAdapter? = null

    /**
     * Kept so a later bind can cancel the earlier collector instead of running two.
     */
    private var deletableTypesJob: Job? = null

    private fun createFilterComponent(collectionRow: CollectionRow, imageType: AdapterImageType): LibraryFilterComponent =
        LibraryFilterComponent(
            title = collectionRow.title,
            subtitle = collectionRow.rowTitle,
            query = collectionRow.query,
            queryParams = collectionRow.queryParams,
            imageType = imageType
        )

    /**
     * A type is acted on only when it equals the map entry for the current query, so emissions for
     * other queries are ignored, and a row without a query ignores all of them.
     */
    private fun observeDeletableTypes() {
        deletableTypesJob?.cancel()
        deletableTypesJob = bindScopeToView().launch {
            collectionViewModel.deletableTypesFlow().collect { type ->
                // Rebind when the deletable type of the current query changes
                val query = filterComponent.query ?: return@collect
                if (collectionViewModel.deletableTypeMap()[query] == type) {
                    bindQuery(query)
                }
            }
        }
    }

    private fun setupGrid() {
        val imageType = filterComponent.imageType ?: AdapterImageType.PORTRAIT

        val displayWidth = context.resources.displayMetrics.widthPixels

        val rows = ItemSizeCalculator.computeScale(displayWidth, imageType)

        // The scale is truncated by toInt() into the span count, so a value of 4.7 gives four
        // columns.
        recycler_view.layoutManager = GridLayoutManager(context, rows.toInt())

        val spaceMargin: Int = context.getHalfSafeSpaceMargin()
        val screenMargins: Int = context.getScreenPadding()
        val itemTopMargin: Int = context.getSpaceQuadruple()

        val layoutMargin = SpacingItemDecoration(
            spaceMargin,
            itemTopMargin,
            topPadding = screenMargins,
            recyclerView = recycler_view
        )

        // setupGrid runs on every bind of a recycled view, so all old decorations are removed
        // first; otherwise the spacing would be added again each time.
        while (recycler_view.itemDecorationCount > 0) {
            recycler_view.removeItemDecorationAt(0)
        }
        recycler_view.addItemDecoration(layoutMargin)

        val adapterType = AdapterType.GRID

        val itemSizeCalculator =
            ItemSizeCalculator(imageType, context, screenWidth = displayWidth)

        // A fresh adapter holds no list, so data reaches it only through a later submitPagedList.
        val adapter = CollectionPagedAdapter(imageType, adapterType, itemSizeCalculator, seriesVodSubtitleProvider)
        recycler_view.adapter = adapter

        pagedAdapter = adapter

    }

    private fun observeQuery(query: String) {
        // The grid and adapter are built before observing, so lists delivered on subscription go
        // to the new adapter.
        setupGrid()
        collectionViewModel.getGroupedEvent(query)?.observe(lifecycleOwner) { observePagedList(query, it) }
        collectionViewModel.getItems(query)?.observe(lifecycleOwner) { updateViewState(it) }
    }

    private fun observePagedList(query: String, loading: Boolean) {
        // Removing first leaves one observer on the collection LiveData, however many grouped
        // events arrive.
        collectionViewModel.getCollection(query)?.removeObservers(lifecycleOwner)
        collectionViewModel.getCollection(query)?.observe(lifecycleOwner) { submitPagedList(it) }
    }

    private fun submitPagedList(it: PagedList<ShortAsset>) {
        pagedAdapter?.submitList(it)
    }

    private fun updateViewState(viewState: ViewState<*>) {
        when (viewState) {
            is ViewState.ThrowableError -> Log.w(TAG, viewState.throwable)
            is ViewState.NorvatorError -> Log.w(TAG, viewState.norvatorError.message)
            else -> {}
        }
        // Errors are logged and, like any state other than Empty or Loading, hide both the empty
        // text and the progress bar.
        emptyView.visibility = if (viewState is ViewState.Empty) View.VISIBLE else View.GONE
        progress_bar.visibility = if (viewState is ViewState.Loading) View.VISIBLE else View.GONE
    }

    /**
     * Can run more than once for the same query, from bind and from the deletable-type collector,
     * so observers are removed before observeQuery adds new ones. The deletable listener is stored
     * under the query key, replacing an earlier one. A null type is recorded as the query's
     * reminder default, and the adapter is then marked not deletable.
     */
    private fun bindQuery(query: String) {
        // Remove previous observers
        collectionViewModel.getGroupedEvent(query)?.removeObservers(lifecycleOwner)
        collectionViewModel.getItems(query)?.removeObservers(lifecycleOwner)
        // Register filter changes
        collectionViewModel.initialize(filterComponent, forcePrimary = true)
        // Register listener for series grouping changes
        collectionViewModel.addSeriesGroupedListener {
            pagedAdapter?.isSeriesGrouped = it
        }

        // Register listener for playlist changes
        collectionViewModel.addPlaylistListener { pagedAdapter?.playlist = it }
        // Register listener for deletableType changes
        collectionViewModel.deletableListeners[query] = {
            val map = collectionViewModel.deletableTypeMap()
            map[query] = it ?: query.getDeletableTypeForReminder()
            pagedAdapter?.isDeletable = (it != null)
        }
        observeQuery(query)
    }

    /**
     * Called by the row adapter for each position. Observers of the old query are removed with the
     * previous lifecycle owner, so this.lifecycleOwner is replaced only afterwards.
     */
    fun bind(collectionRow: CollectionRow,
             imageType: AdapterImageType,
             viewModelStoreOwner: ViewModelStoreOwner,
             lifecycleOwner: LifecycleOwner) {

        // The row this view showed before stops updating it.
        if (::filterComponent.isInitialized) filterComponent.query?.let { old ->
            listOf(collectionViewModel.getGroupedEvent(old), collectionViewModel.getItems(old), collectionViewModel.getCollection(old))
                .forEach { it?.removeObservers(this.lifecycleOwner) }
        }
        this.lifecycleOwner = lifecycleOwner

        observeDeletableTypes()

        // Rows bound with the same store owner get the same CollectionViewModel instance.
        collectionViewModel = ViewModelProvider(viewModelStoreOwner, ExApplication.viewModelFactory())
            .get(CollectionViewModel::class.java)

        filterComponent = createFilterComponent(collectionRow, imageType)

        // A row without a query binds nothing and shows no grid.
        filterComponent.query?.let { bindQuery(it) } ?: run {
            // Clearing both keeps a previous row's adapter from being shown or updated.
            pagedAdapter = null
            recycler_view.adapter = null
        }
    }

    companion object {
        private const val TAG = "NavAssetsView"
    }
}
