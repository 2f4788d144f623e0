/*
 * Shows one library filter's assets as a grid and lists the filter rows offered by the view model.
 * `onCreateView` sets up `CollectionViewModel` before the view exists. `onViewCreated` then builds
 * the grid and the adapter, and only after that registers listeners that write into the adapter. A
 * grouped event for the query starts observing the paged collection, and each list it emits goes
 * to the adapter. The item state shows or hides the empty and loading views. When the view state
 * is populated, its rows become `LibraryFilterComponent`s handed to `setFilters`.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment

import res.R

import app.ui.DateLabelFormatter
import app.ui.sizing.ItemSizeCalculator

import spacing.SpacingItemDecoration
import spacing.getScreenPadding

import util.getSafeSpaceMargin
import util.getSpaceQuadruple

import java.text.SimpleDateFormat

import org.joda.time.LocalDate

class LibraryFilterFragment : ComponentFragment<LibraryComponent>() {

    companion object {
        private const val TAG = "TvApiLibraryFilter"

        /**
         * This pattern must match the whole label: four digits, a dash, two digits, a dash, two
         * digits.
         */
        private const val DATE_FORMAT_REGEX = "([0-9]{4})-([0-9]{2})-([0-9]{2})"
    }

    /**
     * Assigned in `initViewModel`, which `onCreateView` runs before any observer here is
     * registered.
     */
    private lateinit var collectionViewModel: CollectionViewModel
    /**
     * Assigned in `setupRecyclerView`. The listeners in `onViewCreated` write to it, so the grid
     * must be set up first.
     */
    private lateinit var pagedAdapter: CollectionPagedAdapter
    private var recyclerView: RecyclerView? = null

    /**
     * `matches` needs the full string to fit the pattern, so a date with extra text around it is
     * left as it is.
     */
    private fun isDateLabel(input: String): Boolean = DATE_FORMAT_REGEX.toRegex().matches(input)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is initialized before inflation so that it is ready when `onViewCreated`
        // observes it.
        initViewModel()
        return inflater.inflate(R.layout.frg_tvapi_library_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearView()
        // Detaching the adapter when the view is destroyed keeps the view from holding on to the
        // adapter and its paged list.
        recyclerView?.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rv = view.findViewById<RecyclerView>(R.id.sub_nav_rv)?.also { setupRecyclerView(it) }

        recyclerView = rv

        // update UI
        getFilterComponent()?.let { liveComponent ->
            liveComponent.query?.also { query ->
                collectionViewModel.addSeriesGroupedListener {
                    pagedAdapter.isSeriesGrouped = it
                }
                collectionViewModel.addPlaylistListener {
                    pagedAdapter.playlist = it
                }
                // Listeners are stored per query. A null list type marks the items as not
                // deletable.
                collectionViewModel.deletableListeners.set(query, { listType ->
                    pagedAdapter.isDeletable = (listType != null)
                })
                // The collection is observed only after the grouped event for this query emits.
                // The `supportsGroups` value is passed on but not used.
                collectionViewModel.getGroupedEvent(query)?.observe(viewLifecycleOwner) { supportsGroups ->
                    observeCollection(query, supportsGroups)
                }
            }
        }

        // screen-bound logic
        collectionViewModel.viewState.observe(viewLifecycleOwner) { handleViewState(it) }
        getFilterComponent()?.query?.also { query ->
            collectionViewModel.getItems(query)?.observe(viewLifecycleOwner) {
                when (it) {
                    is ViewState.ThrowableError -> Log.w(TAG, it.throwable)
                    is ViewState.NorvatorError -> Log.w(TAG, it.norvatorError.message)
                    else -> Unit
                }
                // The empty text is visible only for `Empty`, and the progress bar only for
                // `Loading`. Any other state hides both.
                view.findViewById<TextView>(R.id.empty_text)?.visibility = if (it is ViewState.Empty) View.VISIBLE else View.GONE
                view.findViewById<ContentLoadingProgressBar>(R.id.loading_progress)?.visibility = if (it is ViewState.Loading) View.VISIBLE else View.GONE
            }
        }
    }

    private fun setupRecyclerView(rv: RecyclerView) {
        // Only a `LibraryFilterComponent` configures the grid. For any other component, the
        // RecyclerView gets no layout manager and no adapter.
        val liveComponent = getFilterComponent() as? LibraryFilterComponent ?: return

        val screenWidth = requireContext().resources.displayMetrics.widthPixels
        // The scale from `computeScale` is cut down to a whole span count by `toInt()`. For
        // example, 3.7 gives 3 columns. A missing image type counts as `PORTRAIT`.
        val spanCount = ItemSizeCalculator.computeScale(screenWidth, liveComponent.imageType ?: AdapterImageType.PORTRAIT).toInt()
        rv.layoutManager = GridLayoutManager(context, spanCount)
        val context = requireContext()
        rv.addItemDecoration(
            SpacingItemDecoration(
                insideHorizontalPadding = context.getSafeSpaceMargin(),
                topPadding = context.getSpaceQuadruple(),
                horizontalPadding = context.getScreenPadding(),
                recyclerView = rv
            )
        )

        // The same default as the span count is used here, so the column count and the item sizes
        // are based on the same image type.
        val imageType = liveComponent.imageType ?: AdapterImageType.PORTRAIT

        pagedAdapter = CollectionPagedAdapter(
            imageType, AdapterType.GRID,
            ItemSizeCalculator(
                imageType, requireContext(),
                screenWidth = screenWidth
            ),
            collectionViewModel.seasonLabelProvider
        )
        rv.adapter = pagedAdapter
    }

    /**
     * Falls back to the navigation id when there is no component or it has no label.
     */
    override fun getTitle(): String = getFilterComponent()?.label ?: getNavigation().id

    private fun initViewModel() {
        val component = getFilterComponent() ?: return

        ViewModelProvider(
            this,
            ExApplication.getViewModelFactory()
        ).get(CollectionViewModel::class.java).also {
            // `ViewModelProvider(this, …)` scopes the view model to this fragment, and
            // `initialize` runs again each time the view is created.
            it.initialize(component, forcePrimary = true)
            collectionViewModel = it
        }
    }

    private fun observeCollection(query: String, @Suppress("UNUSED_PARAMETER") supportsGroups: Boolean) {
        // Each emitted list goes to `submitList`, and the adapter diffs it against the previous
        // list.
        collectionViewModel.getCollection(query)?.observe(viewLifecycleOwner) { submitPagedList(it) }
    }

    private fun submitPagedList(pagedList: PagedList<ShortAsset>) {
        pagedAdapter.submitList(pagedList)
    }

    /**
     * Each row gets a label: its first label parameter, or else its row title, or else an empty
     * string. A date-shaped label is rewritten as a relative day. All components use `PORTRAIT`,
     * whatever the row is.
     */
    private fun buildFilterComponents(collectionRows: List<CollectionRow>) = collectionRows.map { collectionRow ->
        val locale = collectionViewModel.locale
        LibraryFilterComponent(
            collectionRow.title,
            (collectionRow.labelParams?.firstOrNull() ?: collectionRow.rowTitle
            ?: "").let {
                if (isDateLabel(it)) {
                    // `SimpleDateFormat` parses with the view model's locale. If the result is
                    // null, the raw label is kept.
                    val date = SimpleDateFormat("yyyy-MM-dd", locale).parse(it)
                    if (date != null) {
                        DateLabelFormatter.formatRelativeDayWithDot(
                            LocalDate(date.time),
                            SimpleDateFormat("EEE. d MMM.", locale),
                            false
                        )
                    } else it
                } else it
            },
            collectionRow.query,
            collectionRow.queryParams,
            AdapterImageType.PORTRAIT
        )
    }.toMutableList()

    private fun handleViewState(viewState: ViewState<*>) {
        when (viewState) {
            is ViewState.Populated<*> -> (viewState.data as List<CollectionRow>)
                .let(this::buildFilterComponents)
                .also {
                    // The first built component is passed together with the whole list. The third
                    // argument is null.
                    setFilters(it[0], it, null)
                }
            is ViewState.ThrowableError -> Log.w(TAG, viewState.throwable)
            is ViewState.NorvatorError -> Log.w(TAG, viewState.norvatorError.message)
            else -> Unit
        }
    }
}
