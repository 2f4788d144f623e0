/*
 * A vertical LinearLayout that shows one discovery row: an optional title section, a see-all
 * button and a RecyclerView of assets fed from a DiscoveryViewModel. Each bind resets the row's
 * state. It then builds a layout manager with snapping, then an AssetListAdapter, and then
 * observes the row query's asset state with the fragment's lifecycle owner. Each ViewState that
 * arrives either replaces the list, adds a placeholder, or strips placeholders or removes the row.
 * Horizontal rows page through RowScrollListener, while other rows request more after every
 * emission. On detach, scroll position is saved in the view model's nestedRecyclerViewState under
 * the adapter's serialisationId, and the next setupAdapter with that id restores it once.
 */
package app.norvator.tv.norvator.tvapi.discovery

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.assets.AssetListAdapter
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.seasonlabel.SeasonLabelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.isHorizontal
import app.ui.EndlessScrollListener
import app.ui.extensions.setButtonText
import discovery.DiscoveryViewModel
import app.ui.sizing.ItemSizeCalculator
import com.google.android.material.button.MaterialButton
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject
import snap.OffsetSnapHelper
import spacing.SpacingItemDecoration
import spacing.getScreenPadding
import util.getBrandColor
import util.getSafeSpaceMargin
import util.getSpaceHalf
import kotlinx.coroutines.flow.StateFlow

class DiscoveryRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var seriesVodSubtitleProvider: SeasonLabelProvider

    /**
     * Only the current value is read, in setupAdapter, so a new locale reaches the adapter only on
     * the next bind.
     */
    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    private val recyclerView: RecyclerView
    private val titleSectionContainer: View
    private val title: TextView
    private val seeAll: MaterialButton

    /**
     * A private copy of the last populated list plus any placeholders. Null means nothing has been
     * populated since the last bind, and that decides whether an empty or error state removes the
     * whole row.
     */
    private var currentAssets: ArrayList<ShortAsset>? = null
    private var discoveryRow: DiscoveryRow? = null
    private var adapter: AssetListAdapter? = null
    private var discoveryViewModel: DiscoveryViewModel? = null
    private var scrollListener: EndlessScrollListener? = null
    /**
     * Unregisters the observer added by the previous bind, so a reused view stops getting updates
     * for the row it showed before.
     */
    private var removeAssetsObserver: (() -> Unit)? = null
    /**
     * Held weakly so this view does not keep the click listener alive.
     */
    private var itemClickListener: WeakReference<DiscoveryRowAdapter.ItemClickListener>? = null

    init {
        ExApplication.appComponent.injectDiscoveryRowView(this)

        orientation = VERTICAL
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the layout params apply to the row itself.
        inflate(context, ResourceIds.viewDiscoveryRow, this).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        recyclerView = findViewById<RecyclerView>(ViewIds.discoveryRowRecycler).apply {
            // Keeps the inner list out of the parent's nested scrolling.
            isNestedScrollingEnabled = false
        }
        titleSectionContainer = findViewById<View>(ViewIds.discoveryRowTitleSection)
        title = findViewById<TextView>(ViewIds.discoveryRowTitle)
        seeAll = findViewById<MaterialButton>(ViewIds.discoveryRowSeeAll)
    }

    /**
     * Vertical styles get a grid whose span count is elementsPerRow truncated, so 3.6 gives 3
     * columns. Horizontal styles get a single non-reversed horizontal list.
     */
    private fun createLayoutManager(style: Style, elementsPerRow: Float): RecyclerView.LayoutManager {
        return when (style) {
            Style.VERTICAL, Style.CIRCLE_VERTICAL -> GridLayoutManager(context, elementsPerRow.toInt())
            Style.NAV_VERTICAL -> GridLayoutManager(context, elementsPerRow.toInt())
            Style.HORIZONTAL, Style.CIRCLE_HORIZONTAL -> LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    /**
     * Called from showPopulatedAssets when the data is deletable. It replaces the text and the
     * click listener set in bind with one that also passes deletableType. If discoveryRow is null,
     * the button is shown but keeps its old listener.
     */
    private fun showSeeAllButton(deletableType: DeletableType?) {
        seeAll.setButtonText(translator.translate("sg.ui.action.all"))

        seeAll.isVisible = true

        val currentDiscoveryRow = discoveryRow ?: return
        seeAll.setOnClickListener {
            itemClickListener?.get()?.onSeeAllButtonClick(currentDiscoveryRow, deletableType)
        }
    }

    /**
     * Appends one placeholder to the current list and resubmits it. Does nothing while
     * currentAssets is null, for example right after bind.
     */
    private fun showPlaceholderAssets() {
        currentAssets?.let { assets ->
            assets.addAll(List(1) { PlaceholderAsset() })
            adapter?.submitAssets(assets)
        }
    }

    private fun showPopulatedAssets(viewState: ViewState.Populated<NextAssetsModel>) {
        // Copied into a new ArrayList so later placeholder adds and removes only change this
        // view's list.
        currentAssets = ArrayList(viewState.data.assets)
        adapter?.apply {
            isSeriesGrouped = viewState.data.seriesGrouped
            playlist = viewState.data.playlist
            isDeletable = viewState.data.deletableType != null
            // Restoration stays PREVENT, as set in setupAdapter, until the list is submitted, so a
            // saved scroll position is not applied to an empty list.
            submitAssets(viewState.data.assets) {
                stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW
            }
        }
        val deletableType = (viewState as ViewState.Populated<NextAssetsModel>).data.deletableType
        // The button is only switched over when bind left it hidden and the data carries a
        // deletable type.
        if (!seeAll.isVisible && deletableType !== null) {
            showSeeAllButton(deletableType)
        }
        // Clears the loading flag so the endless listener can ask for the next page.
        this.scrollListener?.setLoading(false)
    }

    /**
     * Shows five placeholders without storing them in currentAssets, then starts the first load
     * with isInitialLoad set to true.
     */
    private fun showLoadingPlaceholders(discoveryViewModel: DiscoveryViewModel, query: String) {
        adapter?.submitAssets(List(5) { PlaceholderAsset() })
        discoveryViewModel.loadMoreAssets(query, true)
    }

    private fun setupAdapter(
        discoveryRowTitle: String,
        style: Style,
        clickAction: ClickAction,
        hideAssetTitle: Boolean,
        hideAssetSubtitle: Boolean,
        assetsItemSizeFinder: ItemSizeCalculator,
        getFeedPos: () -> Int,
        onNavAssetCallback: (ShortNav) -> Unit,
        renderType: RenderType,
    ) {
        adapter = AssetListAdapter(
            adapterType = style.adapterType,
            assetsItemSizeFinder = assetsItemSizeFinder,
            rowTitle = discoveryRowTitle,
            feedID = discoveryRowTitle,
            feedPos = getFeedPos,
            clickAction = clickAction,
            shouldHideAssetTitle = hideAssetTitle,
            shouldHideAssetSubtitle = hideAssetSubtitle,
            onNavAssetCallback = onNavAssetCallback,
            renderType = renderType,
            seriesVodSubtitleProvider = seriesVodSubtitleProvider,
            locale = preferredLocale.value,
        )
        adapter?.apply {
            // Blocks restoration of scroll state until showPopulatedAssets sets ALLOW.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
        }
        recyclerView.adapter = adapter
        // Restores a saved position only if the id is non-blank and has an entry. The entry is
        // removed, so it is applied once. The safe cast also covers GridLayoutManager, which
        // extends LinearLayoutManager.
        discoveryViewModel
            ?.takeIf {
                adapter?.serialisationId?.isNotBlank() == true
                        && it.nestedRecyclerViewState.containsKey(adapter?.serialisationId)
            }
            ?.run {
                val state = nestedRecyclerViewState[adapter?.serialisationId]
                nestedRecyclerViewState.remove(adapter?.serialisationId)
                state
            }
            ?.let { state ->
                (recyclerView.layoutManager as? LinearLayoutManager)?.onRestoreInstanceState(state)
            }
    }

    /**
     * True only when the row's observable exists and already holds a value.
     */
    private fun hasCachedAssets(discoveryViewModel: DiscoveryViewModel, query: String): Boolean {
        val existingAssets = discoveryViewModel.getDiscoveryAssets(query)
        return existingAssets?.value != null
    }

    private fun applyViewState(
        viewState: ViewState<NextAssetsModel>,
        removeDiscoveryRow: (DiscoveryRow) -> Unit,
        discoveryRow: DiscoveryRow
    ) {
        when (viewState) {
            is ViewState.Populated -> showPopulatedAssets(viewState)
            is ViewState.Loading -> {
                val assets = currentAssets
                // Adds a placeholder only when none is shown yet, so repeated Loading states do
                // not stack them.
                if (assets.isNullOrEmpty() || assets.none { it is PlaceholderAsset }) {
                    showPlaceholderAssets()
                }
            }
            is ViewState.Empty, is ViewState.NoResults, is ViewState.NorvatorError, is ViewState.ThrowableError -> {
                // Rows that already show assets only lose their placeholders
                if (currentAssets.isNullOrEmpty()) {
                    removeDiscoveryRow(discoveryRow)
                } else {
                    removePlaceholderAssets()
                }
            }
        }
    }

    private fun removePlaceholderAssets() {
        currentAssets?.let { assets ->
            val removed = assets.removeAll { asset -> asset is PlaceholderAsset }
            if (removed) adapter?.notifyItemRemoved(assets.size)
        }
    }

    /**
     * The fling listener is cleared first because attachToRecyclerView throws if one is already
     * set, and every bind attaches a new snap helper. Items snap to the start, offset by the
     * safe-space margin.
     */
    private fun setupLayoutManager(style: Style, elementsPerRow: Float) {
        val safeSpaceMargin = context.getSafeSpaceMargin()
        val snapHelper = OffsetSnapHelper(Gravity.START, safeSpaceMargin)
        recyclerView.layoutManager = createLayoutManager(style, elementsPerRow)
        recyclerView.onFlingListener = null
        snapHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Must run after setupLayoutManager, because RowScrollListener casts the manager. The old
     * listener is always removed, and only horizontal styles get a new one.
     */
    private fun attachScrollListener(discoveryViewModel: DiscoveryViewModel, discoveryRow: DiscoveryRow) {
        this.scrollListener?.run {
            recyclerView.removeOnScrollListener(this)
        }
        scrollListener = null
        if (!isHorizontal(discoveryRow.style)) return
        scrollListener = RowScrollListener(discoveryViewModel, discoveryRow, recyclerView.layoutManager)
            .also { recyclerView.addOnScrollListener(it) }
    }

    /**
     * Each call adds one more decoration. Half spacing is used when smallSpace is true, and the
     * safe-space margin otherwise.
     */
    fun addItemSpacing(smallSpace: Boolean) {
        val itemDecoration = if (smallSpace) {
            SpacingItemDecoration(
                context.getSpaceHalf(),
                context.getSpaceHalf(),
                topPadding = context.getScreenPadding(),
                recyclerView = recyclerView
            )
        } else {
            SpacingItemDecoration(
                context.getSafeSpaceMargin(),
                context.getSafeSpaceMargin(),
                topPadding = context.getScreenPadding(),
                recyclerView = recyclerView
            )
        }
        recyclerView.addItemDecoration(itemDecoration)
    }

    /**
     * The steps run in this order: reset state, set up the layout manager, header and adapter,
     * swap the observer, attach paging, then, unless assets are cached, show placeholders and
     * request the first page.
     */
    fun bind(
        discoveryRow: DiscoveryRow,
        discoveryViewModel: DiscoveryViewModel,
        fragmentViewLifecycleOwner: LifecycleOwner,
        itemClickListener: WeakReference<DiscoveryRowAdapter.ItemClickListener>,
        removeDiscoveryRow: (DiscoveryRow) -> Unit,
        getFeedPos: () -> Int,
        onNavAssetCallback: (ShortNav) -> Unit,
    ) {
        // Cleared so an error on the new row is not hidden by assets from the previously bound
        // row.
        currentAssets = null
        this.discoveryViewModel = discoveryViewModel
        this.discoveryRow = discoveryRow
        this.itemClickListener = itemClickListener

        val elementsPerRow = ItemSizeCalculator(discoveryRow.imageType, context, discoveryRow.renderType, discoveryRow.style)

        setupLayoutManager(discoveryRow.style, elementsPerRow.getScale())
        title.text = discoveryRow.title
        title.isVisible = discoveryRow.showTitle
        // Shown only when the "more" entry has a non-blank title and either a non-blank assetId or
        // same set to true.
        seeAll.isVisible = discoveryRow.discoveryRowMore?.title?.isNotBlank() == true && (
                discoveryRow.discoveryRowMore?.assetId.isNullOrBlank().not() || discoveryRow.discoveryRowMore?.same == true
                )

        seeAll.context.getBrandColor()?.let { colorRes ->
            seeAll.setTextColor(ContextCompat.getColor(seeAll.context, colorRes))
        }

        // Uses the translated label with its params when a label exists, and falls back to the
        // generic "more" text when the label or the whole "more" entry is null.
        seeAll.text = discoveryRow.discoveryRowMore?.run {
            label?.run { translator.translateWithParams(this, labelParams) }
        } ?: translator.translate("sg.ui.action.more")
        seeAll.setOnClickListener { itemClickListener.get()?.onSeeAllButtonClick(discoveryRow) }

        // Keeps the row at least one image tall while it is empty or loading.
        minimumHeight = elementsPerRow.getImageHeight()

        titleSectionContainer.isVisible = discoveryRow.renderType != RenderType.Text

        setupAdapter(discoveryRow.title, discoveryRow.style, discoveryRow.clickAction, discoveryRow.hideAssetTitle, discoveryRow.hideAssetSubtitle, elementsPerRow, getFeedPos, onNavAssetCallback, discoveryRow.renderType)
        removeAssetsObserver?.invoke()
        val assets = discoveryViewModel.getDiscoveryAssets(discoveryRow.query)

        val observer = Observer<ViewState<NextAssetsModel>> {
            applyViewState(it, removeDiscoveryRow, discoveryRow)
            // Non-horizontal rows have no scroll listener, so they ask for the next page after
            // every emitted state.
            if (!isHorizontal(discoveryRow.style)) discoveryViewModel.loadMoreAssets(discoveryRow.query, false)
        }
        assets?.observe(fragmentViewLifecycleOwner, observer)
        removeAssetsObserver = { assets?.removeObserver(observer) }
        attachScrollListener(discoveryViewModel, discoveryRow)
        // With a cached value, the observer just registered is already handed that value, so
        // placeholders and a fresh initial request are skipped.
        if (hasCachedAssets(discoveryViewModel, discoveryRow.query)) return
        showLoadingPlaceholders(discoveryViewModel, discoveryRow.query)
    }

    /**
     * The scroll position is saved only when the manager is a LinearLayoutManager and the adapter
     * has a non-blank serialisationId. The listener is removed so a detached row does not page.
     */
    override fun onDetachedFromWindow() {
        discoveryViewModel?.let { vm ->
            val state = (recyclerView.layoutManager as? LinearLayoutManager)?.onSaveInstanceState()
            if (state != null && !adapter?.serialisationId.isNullOrBlank()) {
                vm.nestedRecyclerViewState[adapter?.serialisationId.orEmpty()] = state
            }
        }
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding makes sure the listener detached in onDetachedFromWindow is
        // registered only once.
        scrollListener?.let {
            recyclerView.removeOnScrollListener(it)
            recyclerView.addOnScrollListener(it)
        }
    }

    companion object
}
