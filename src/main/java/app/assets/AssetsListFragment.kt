/*
 * Shows a grid of assets whose source is an AssetsComponent, loaded either by query or by asset
 * id, with paging on scroll, placeholder cards while loading, an empty state and multi-select
 * deletion. `onCreateView` creates a fresh view model and starts the first load. `onViewCreated`
 * then builds the adapter, subscribes to `viewState`, attaches paging and adjusts layout, in that
 * order. All pages are collected in `currentAssetsList`: loading adds placeholders to it, each
 * populated state swaps them for real items, and the adapter is always resubmitted from it.
 */
package app.assets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.di.core.ItemTouchBlocker
import app.di3.translate
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.ui.EndlessScrollListener
import app.ui.sizing.ItemSizeCalculator
import navigation.NavHandler
import navigation.NavRouter
import spacing.SpacingItemDecoration
import spacing.getScreenPadding
import util.getSafeSpaceMargin
import util.getSpaceQuadruple
import res.DimenRes
import io.reactivex.MaybeEmitter

class AssetsListFragment : ComponentFragment<AssetsComponent>(),
    ComponentFragment.AssetsFragmentCallbacks {

    private var recycler_view: RecyclerView? = null
    private var assetAdapter: AssetListAdapter? = null
    private var empty_view: TextView? = null

    private var scrollListener: EndlessScrollListener? = null
    private var onDetachSub: MaybeEmitter<Boolean>? = null

    private lateinit var tvApiAssetsViewModel: AssetsViewModel
    /**
     * Shared by every branch below: loaded pages in arrival order, followed by up to three
     * placeholders while a load is pending.
     */
    private val currentAssetsList = ArrayList<ShortAsset>()
    private var assetComponent: AssetsComponent? = null

    /**
     * The top margin changes only when the navigation component is a NavComponent and the
     * component has no asset; the recycler's layout params must be margin params or the cast
     * throws.
     */
    private fun adjustRecyclerMargin() {
        (navigationComponent() as? NavComponent)?.apply {
            if (assetComponent?.asset == null) {
                recycler_view?.apply {
                    val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    marginLayoutParams.topMargin = requireContext().resources.getDimensionPixelSize(DimenRes.nav_top_margin)
                    layoutParams = marginLayoutParams
                }
            }
        }
    }

    private fun initViewModel() {
        // Clearing the store makes the `get` below build a new AssetsViewModel on every view
        // creation instead of reusing the previous one.
        viewModelStore.clear()
        currentAssetsList.clear()
        // With no component this returns before `tvApiAssetsViewModel` is assigned, yet
        // `setupAdapter` reads it.
        assetComponent = loadAssetComponent() ?: return
        val viewModel = ViewModelProvider(this, ExApplication.viewModelFactory).get(
            AssetsViewModel::class.java
        )
        // The result is null only when the component has no query, because the let on `query`
        // short-circuits; only then is the first load made by asset id.
        val isNotCached = assetComponent?.let {
            it.query?.let { query -> viewModel.loadByQuery(query, isFirstLoad = true) }
        }

        if (isNotCached == null) assetComponent?.asset?.let { asset -> viewModel.loadById(asset.id, true) }
        tvApiAssetsViewModel = viewModel
    }

    private fun attachScrollListener() {
        val layoutManager = recycler_view?.layoutManager as? GridLayoutManager ?: return
        // Query-based components page by query; otherwise the asset id is used, and with neither
        // nothing loads.
        scrollListener = object : EndlessScrollListener(layoutManager, 2) {
            override fun onLoadMore() {
                val assetComponent = assetComponent

                assetComponent?.query?.let { query ->
                    removePlaceholders(tvApiAssetsViewModel.loadByQuery(query, false))
                } ?: assetComponent?.asset?.id?.let { id ->
                    removePlaceholders(tvApiAssetsViewModel.loadById(id, false))
                }
            }
        }.also {
            recycler_view?.addOnScrollListener(it)
        }
    }

    private fun observeViewState() {
        tvApiAssetsViewModel.viewState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is ViewState.Populated -> {
                    empty_view?.visibility = View.GONE
                    toolbar?.showContent()
                    // Placeholders are dropped before the new page is appended, so with 20 items
                    // and 3 placeholders, a page of 20 leaves 40 real items.
                    currentAssetsList.removeIf { it is PlaceholderAsset }
                    currentAssetsList.addAll(state.data.assets)
                    assetAdapter?.submitAssets(currentAssetsList)
                }

                is ViewState.Loading -> {
                    empty_view?.visibility = View.GONE
                    // Repeated Loading emissions are ignored while placeholders exist, so at most
                    // three are shown.
                    if (!currentAssetsList.any { it is PlaceholderAsset }) {
                        // placeholders were not attached before
                        currentAssetsList.addAll(List(3) { PlaceholderAsset() })
                        assetAdapter?.submitAssets(currentAssetsList)
                    }
                    // Returning skips the empty state and keeps the toolbar and the list as they
                    // are.
                    return@Observer
                }

                else -> showEmptyState()
            }
        })
    }

    private fun setupAdapter(navAsset: ShortAsset?) {
        val orientation = if (navAsset == null) {
            AdapterImageType.PORTRAIT
        } else {
            AdapterImageType.LANDSCAPE
        }

        // A non-null `seeMoreOrientation` overrides the default, which is portrait without a nav
        // asset and landscape with one.
        val imageType = assetComponent?.seeMoreOrientation?.let { AdapterImageType.fromString(it) }
            ?: orientation

        val screenWidth = requireContext().resources.displayMetrics.widthPixels

        assetAdapter = AssetListAdapter(
            adapterType = AdapterType.GRID,
            assetsItemSizeFinder = ItemSizeCalculator(imageType, requireContext(), screenWidth = screenWidth),
            rowTitle = translator.translate(assetComponent?.label) { "" },
            isSportEventRenderType = navAsset != null,
            onNavAssetCallback = { navAsset -> (activity as? NavHandler)?.let { NavRouter.navigate(it, navAsset, tvApiAssetsViewModel.navRequestCode) } },
            onCheckBoxClick = { setDeleteEnabled(!assetAdapter?.checkStateMap.orEmpty().any { it.value }) },
            seriesVodSubtitleProvider = tvApiAssetsViewModel.seasonLabelProvider,
            onModeChanged = { setEditMode(false); setDeleteEnabled(!assetAdapter?.checkStateMap.orEmpty().any { it.value }) }
        )

        val ctx = requireContext()
        recycler_view?.apply {
            addItemDecoration(SpacingItemDecoration(
                    ctx.getSafeSpaceMargin(),
                    ctx.getSpaceQuadruple(),
                    ctx.getScreenPadding(),
                    recyclerView = this
            ))
            itemAnimator = null

            // The column count is the computed scale truncated to an integer, so for example 3.8
            // gives 3 columns.
            val computeColumnCount = ItemSizeCalculator.computeScale(screenWidth, imageType).toInt()
            layoutManager = GridLayoutManager(ctx, computeColumnCount)
            setHasFixedSize(true)
            adapter = assetAdapter
            addOnItemTouchListener(ItemTouchBlocker())
        }
    }

    private fun setupToolbar() {
        toolbar?.apply {
            // The back action is added only for components tied to an asset.
            val assetId = assetComponent?.asset
            if (assetId != null) {
                setBackAction(char = "e953", onClickCallback = { onBackClicked(it) })
            }
        }
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun deleteAssets(assetList: List<ShortAsset>, deletable: DeletableType) {
        setEditMode(false)

        // After the delete completes, paging restarts from the first page and the list reloads
        // from empty.
        performDelete(assetList, deletable) {
            scrollListener?.resetPaging()
            reloadAssets()
            setRefreshing(true)
        }
    }

    private fun reloadAssets() {
        currentAssetsList.clear()
        // Setting Loading on an empty list makes the observer add fresh placeholders before the
        // reload starts; only query-based components are reloaded here.
        tvApiAssetsViewModel.viewState.value = ViewState.Loading()
        assetComponent?.query?.let {
            tvApiAssetsViewModel.loadByQuery(it, true)
        }
    }

    private fun showEmptyState() {
        empty_view?.apply {
            toolbar?.hideContent()
            assetAdapter?.submitAssets(listOf())
            visibility = View.VISIBLE
            text = translator.translate("sg.ui.error.no_content")
        }
    }

    /**
     * The argument comes from the view model's load call. When it is false, the adapter gets a
     * copy without placeholders. `currentAssetsList` keeps them until the next Populated state
     * removes them.
     */
    private fun removePlaceholders(isLoadingMore: Boolean) {
        if (!isLoadingMore && currentAssetsList.any { it is PlaceholderAsset }) {
            val list = assetAdapter ?: return
            list.submitAssets(currentAssetsList.filter { it !is PlaceholderAsset })
        }
    }

    override fun isListEmpty() = currentAssetsList.isEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initViewModel()
        return inflater.inflate(ResourceIds.fragment_assets_list, container, false)
    }

    override fun onDestroyView() {
        onDetachSub?.onSuccess(true)
        // Detaching the adapter keeps the RecyclerView from holding it after the view is gone.
        recycler_view?.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        empty_view = view.findViewById(ViewIds.empty_view)
        recycler_view = view.findViewById(ViewIds.recycler_view)

        setupAdapter(assetComponent?.asset)
        observeViewState()
        attachScrollListener()
        adjustRecyclerMargin()
        setupToolbar()
    }

    override fun deleteSelected() {
        // Keeps only ids whose check state is true.
        val items = assetAdapter?.checkStateMap
            ?.filterValues { value -> value }
            ?.keys

        // Nothing checked just leaves edit mode without asking for confirmation.
        if (items.isNullOrEmpty()) {
            setEditMode(false)
            return
        }

        val itemsToDelete = currentAssetsList.filter { asset -> items.contains(asset.id) }
        // The confirmation dialog is shown only when a deletable type is set, and deletion runs
        // only after the user confirms.
        deletableType?.let { deletableType ->
            DialogUtils.showConfirmDeleteDialog(requireActivity()) { deleteAssets(itemsToDelete, deletableType) }
        }
    }

    override fun getSelectedItems() = assetAdapter?.checkStateMap

    override fun updateAssets() {
        assetAdapter?.checkAll(currentAssetsList)
    }

    override fun setViewMode(mode: ComponentFragment.ListMode) {
        assetAdapter?.submitAssetsWithMode(currentAssetsList, mode)
    }

    override fun refreshAssets() {
        assetAdapter?.submitAssetsClearingChecks(currentAssetsList)
    }

    override fun setSelectedItems(map: HashMap<String, Boolean>) {
        assetAdapter?.checkStateMap = map
    }

    companion object
}
