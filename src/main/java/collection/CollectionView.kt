/*
 * Shows one tab's content in a RecyclerView, fed from one of two sources: if the tab has a
 * collection row with a query, a ProgramPagingAdapter gets paging data for that query; otherwise a
 * LiveTvAdapter gets the tab's channels LiveData, filtered by the tab. bindTab sets the lateinit
 * state the other members use, and it first removes the observers left by the previous tab, so a
 * recycled view follows only the tab it now shows. The view model holds the shared state: paging
 * data per query, empty-state LiveData per key, and saved layout states keyed by tab position.
 * Those states are written on detach and used up on the next bind. scrollToItem suspends until the
 * current adapter has data, then scrolls.
 */
package collection

import android.annotation.SuppressLint
import app.di3.Translator
import android.content.Context
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ViewState
import res.DimenRes
import diff.DiffCallbacks
import app.helpers.bindScopeToView
import app.helpers.takeFirst
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import app.di.factory.ListType
import app.di.factory.isMobile
import livetv.LiveTvAdapter
import livetv.LiveTvAdapter.AssetCallback
import app.di.ResourceIds
import app.di.ViewIds
import app.ui.sizing.ItemSizeCalculator
import spacing.SpacingItemDecoration
import app.tabs.TabModel
import util.getSafeSpaceMargin
import util.getSpace
import util.getSpaceDouble
import util.getSpaceQuadruple
import app.ui.extensions.ViewUtils

@SuppressLint("ViewConstructor")
class CollectionView(context : Context) : FrameLayout(context) {

    /**
     * Completed by the first Populated state from the tab's channels, even when filtering leaves
     * it empty. Later complete calls have no effect, so it stays completed until the view is bound
     * to another tab.
     */
    private var dataLoaded = CompletableDeferred<Unit>(null)
    private lateinit var lifecycleOwner : LifecycleOwner
    private lateinit var viewModel: LiveTvViewModel
    private lateinit var pagingAdapter: ProgramPagingAdapter
    private var liveTvAdapter : LiveTvAdapter? = null
    /**
     * Pixel width read once at construction; only the grid span count uses it.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels
    /**
     * True while a delayed reload of that query is scheduled, so repeated onQuery calls during the
     * pause add nothing; each paging emission sets it back to false.
     */
    private val pendingQuery = HashMap<String, Boolean>()
    /**
     * The collection of the current query, so a new load or cancelLoad can stop it.
     */
    private var jobForCancel: Job? = null
    /**
     * Position of the bound tab, -1 until bindTab runs; serialisationId derives from it.
     */
    private var tabId = -1
    /** Stops what this row follows of the tab it shows; a recycled row is bound to another tab. */
    private val tabObservers = mutableListOf<() -> Unit>()

    @Inject
    lateinit var translator: Translator

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var emptyView: TextView

    /**
     * Key for saved layout state; it is empty before a bind, and save and restore both skip blank
     * keys.
     */
    private val serialisationId: String
        get() = if (tabId >= 0) "$tabId" else ""

    init {
        // Inflates the collection layout into this frame and looks up its three child views.
        inflate(context, ResourceIds.collectionView, this).also { ViewUtils.prepareView(it) }.run {
            recyclerView = findViewById(ViewIds.recyclerView)
            progressBar = findViewById(ViewIds.progressBar)
            emptyView = findViewById(ViewIds.emptyView)
        }
    }

    /**
     * The paging adapter is attached before loading starts, so submitted pages land in the adapter
     * on screen; a null query loads nothing.
     */
    private fun bindRow(row: CollectionRow) {
        recyclerView.adapter = pagingAdapter

        row.query?.let { startQueryLoad(it) }
    }

    private fun startQueryLoad(query: String) {
        jobForCancel?.cancel()
        jobForCancel = lifecycleOwner.lifecycleScope.launch {
            // collectLatest drops work on an older PagingData when a newer one arrives; each
            // emission clears the pending flag and hides the spinner.
            viewModel.getPagingData(query).collectLatest {
                pendingQuery[query] = false
                progressBar.visibility = View.GONE
                pagingAdapter.submitData(it)
            }
        }
    }
    private fun createGridLayoutManager(imageType: AdapterImageType): GridLayoutManager {
        // toInt truncates the computed scale, e.g. 4.7 gives 4 columns. Items of view type 3 or 5
        // then take a whole row, while other items and positions not in the live TV list take one
        // cell.
        val spanCount = ItemSizeCalculator.computeScale(screenWidth, imageType).toInt()
        return GridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return liveTvAdapter?.getListItems()
                        ?.getOrNull(position)
                        ?.takeIf { it.viewType == 3 || it.viewType == 5 }
                        ?.let { spanCount }
                        ?: 1
                }
            }
        }
    }
    private fun computeItemSize(adapterType: ListType, assetsItemSizeFinder: ItemSizeCalculator): Int {
        // Size mode 1 selects the fixed dimension; any other mode uses the calculator's width.
        return if (viewModel.getItemSizeMode(adapterType, assetsItemSizeFinder) == 1) {
            context.resources.getDimensionPixelSize(DimenRes.fixedItemSize)
        } else {
            assetsItemSizeFinder.getItemWidth()
        }
    }
    private fun createLayoutManager(adapterType: ListType, imageType: AdapterImageType): LinearLayoutManager {
        return when (adapterType) {
            // GridLayoutManager extends LinearLayoutManager, so both branches fit the return type.
            ListType.GRID -> createGridLayoutManager(imageType)
            else -> createLinearLayoutManager(adapterType)
        }
    }
    private fun createLinearLayoutManager(adapterType: ListType): LinearLayoutManager {
        // Only LINEAR_LIVE_TV scrolls vertically; every other non-grid type scrolls horizontally.
        return if (adapterType == ListType.LINEAR_LIVE_TV) {
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        } else {
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }
    private fun createLiveTvAdapter(adapterType: ListType): LiveTvAdapter {
        // The image type is fixed to LANDSCAPE here; the imageType given to bindTab only affects
        // the grid span count.
        val finder = ItemSizeCalculator(AdapterImageType.LANDSCAPE, context)
        return LiveTvAdapter(
            adapterType,
            translator,
            computeItemSize(adapterType, finder),
            AdapterImageType.LANDSCAPE,
            finder.getItemWidth(RenderType.Regular),
            finder.getImageHeight()
        )
    }
    private fun createPagingAdapter(
        callback: AssetCallback,
        adapterType: ListType,
        onQuery: (String) -> Unit
    ): ProgramPagingAdapter {
        val finder = ItemSizeCalculator(AdapterImageType.LANDSCAPE, context)

        return ProgramPagingAdapter(
            DiffCallbacks,
            callback,
            adapterType,
            onQuery,
            computeItemSize(adapterType, finder),
            AdapterImageType.LANDSCAPE,
        finder.getItemWidth(RenderType.Regular),
        finder.getImageHeight()
        )
    }

    /**
     * Ties the observer to lifecycleOwner and also records a remover, so the next bindTab can
     * detach it even while that owner is still alive.
     */
    private fun <T> LiveData<T>.observeForTab(observer: Observer<T>) {
        observe(lifecycleOwner, observer)
        tabObservers += { removeObserver(observer) }
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        progressBar.visibility = View.GONE
    }

    /**
     * Replaces any paging adapter with a fresh LiveTvAdapter, then follows the tab's channels.
     */
    private fun observeTabData(
        tab: TabModel,
        callback: AssetCallback,
        adapterType: ListType
    ) {
        liveTvAdapter = createLiveTvAdapter(adapterType)
        recyclerView.adapter = liveTvAdapter
        liveTvAdapter?.attachCallback(callback)
        // A scroll waits for this tab's channels, not for those of the tab shown before.
        dataLoaded = CompletableDeferred()

        tab.channels?.observeForTab(
            Observer { viewState ->
                var populated = false

                val state = if (viewState is ViewState.Populated) {
                    populated = true

                    // Populated data goes through the tab's filter. An empty result is shown as
                    // Empty but still counts as populated, so a waiting scroll resumes. Other
                    // states pass through unchanged.
                    val items = tab.filter(viewState.data)

                    if (items.isNotEmpty()) ViewState.Populated(items)
                    else ViewState.Empty()

                } else viewState

                liveTvAdapter?.submitState(state)

                if (populated) {
                    dataLoaded.complete(Unit)
                }
            }
        )
    }

    private fun configureRecyclerView(adapterType: ListType, imageType: AdapterImageType) {
        val layoutManager = createLayoutManager(adapterType, imageType)
        val safeSpaceMargin = context.getSafeSpaceMargin()
        // Mobile list types get quadruple spacing and top padding; other types get 0 for both.
        val spaceQuadruple = if (adapterType.isMobile()) context.getSpaceQuadruple() else 0
        val space = if (adapterType.isMobile()) context.getSpace() else 0
        val itemDecoration = SpacingItemDecoration(
            safeSpaceMargin,
            spaceQuadruple,
            topPadding = space,
            recyclerView = recyclerView
        )

        // All old decorations are removed first, so spacing does not pile up each time the view is
        // rebound.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(itemDecoration)
    }

    override fun onDetachedFromWindow() {
        (recyclerView.layoutManager as? LinearLayoutManager)?.let { manager ->
            manager.onSaveInstanceState()?.let { parcelable ->
                if (serialisationId.isNotBlank())
                    viewModel.getSavedStates()[serialisationId] = parcelable
            }
        }
        super.onDetachedFromWindow()
    }

    fun bindTab(
        position: Int,
        tabModel: TabModel,
        imageType: AdapterImageType,
        callback: AssetCallback,
        viewModelStoreOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        adapterType: ListType
    ) {
        tabId = position
        // Runs the removers from the previous tab before new observers are added.
        tabObservers.forEach { it() }
        tabObservers.clear()
        // Injection must come before the translator is used two lines below.
        ExApplication.getAppComponent().injectCollectionView(this)

        this.lifecycleOwner = lifecycleOwner
        emptyView.text = translator.translate("sg.ui.library.no_data")
        progressBar.visibility = View.VISIBLE
        // The view model is scoped to viewModelStoreOwner, so views bound to the same owner share
        // its saved states and queries.
        viewModel = ViewModelProvider(viewModelStoreOwner, ExApplication.getViewModelFactory())[LiveTvViewModel::class.java]

        configureRecyclerView(adapterType, imageType)

        val row = tabModel.collectionRow

        // A row with a null query yields null here, so the run block also executes and its
        // LiveTvAdapter replaces the paging adapter that bindRow attached.
        val observeKey = when {
            row != null -> {
                pagingAdapter = createPagingAdapter(callback, adapterType) { _ ->
                    // Reloads the row's query after a short pause, unless a reload is already pending
                    row.query?.let { query ->
                        if (pendingQuery[query] != true) {
                            pendingQuery[query] = true
                            this.bindScopeToView().launch {
                                // The 2 s pause merges onQuery calls; then the query is reset, the
                                // list is cleared, the spinner is shown, and loading restarts.
                                delay(2_000)
                                viewModel.resetQuery(query)
                                pagingAdapter.submitData(PagingData.empty())
                                progressBar.visibility = View.VISIBLE
                                startQueryLoad(query)
                            }
                        }
                    }
                }
                bindRow(row)
                row.query
            }
            else -> null
        } ?: run {
            observeTabData(tabModel, callback, adapterType)
            tabModel.title
        }
        // Seeds the empty state from the current value (false if there is none) before observing
        // later changes.
        updateEmptyState(viewModel.getEmptyState(observeKey)?.value ?: false)

        viewModel.getEmptyState(observeKey)?.observeForTab(Observer(::updateEmptyState))

        if (serialisationId.isNotBlank()) {
            if (viewModel.getSavedStates().containsKey(serialisationId)) {
                // The saved state is removed once read, so it restores only one bind.
                val state = viewModel.getSavedStates()[serialisationId] as Parcelable?
                viewModel.getSavedStates().remove(serialisationId)

                (recyclerView.layoutManager as? LinearLayoutManager)?.let { manager ->
                    manager.onRestoreInstanceState(state)
                }
            }
        }
    }

    suspend fun scrollToItem(channelId: String, programId: String) {
        val index = when (val adapter = recyclerView.adapter) {
            is ProgramPagingAdapter -> {
                // Waits until nothing is being prepended before reading the snapshot
                pagingAdapter.loadStateFlow.filter { it.prepend is LoadState.NotLoading }.takeFirst()
                adapter.snapshot().items.indexOfFirst { it.id == programId }
            }

            is LiveTvAdapter -> {
                // Suspends until the first Populated state of the current tab; with no such state
                // it never resumes.
                dataLoaded.await()
                    adapter.getChannels().indexOfFirst {
                        it.channelAsset.id == channelId
                    }
            }
            else -> return
        }

        // An id that is not found leaves the scroll position unchanged.
        if (index == -1) return

        (recyclerView.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(index, context.getSpaceDouble())
    }

    /**
     * Stops only the running query collection; pending reload flags and scheduled reloads are left
     * as they are.
     */
    fun cancelLoad() {
        jobForCancel?.cancel()
    }
}
