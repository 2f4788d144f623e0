/*
 * Shows a screen of discovery rows from a DiscoveryViewModel that is shared through the activity
 * and keyed by the navigation id. onCreateView reads the arguments, starts a load and starts the
 * flow observers. onViewCreated binds the views and maps each ViewState to the list or the empty
 * message. The "inner discovery" arguments choose between the parent toolbar, no toolbar, or a
 * custom toolbar drawn under hidden system bars; the fullscreen setup runs in onStart and is
 * undone in onStop. See-all clicks either navigate to a single asset or open a separate component
 * screen, and that screen's result is sent back to the view model.
 */
package app.norvator.tv.norvator.tvapi.discovery

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import ads2.AdBannerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.norvator.tv.norvator.model.discovery.isInvalidForExtendedRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.ui.navbar.BaseActivity
import theme.ColorRes2
import app.di.core.ItemTouchBlocker
import app.di.core.hideSystemBars
import app.di.core.makeTransitionOptions
import app.di.core.observeNonNull
import app.di.core.showSystemBars
import spacing.SpacingItemDecoration
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import navigation.NavFragment
import navigation.NavHandler
import navigation.NavRouter
import app.di.ResourceIds
import app.di.ViewIds
import singlecomponent.SingleComponentContract
import singlecomponent.SingleComponentRequest
import tv.norvator.norvator_components.FontImageView
import util.getColorCompat
import util.getScreenLabel
import util.getSpaceDouble
import util.lifecycleLazy
import util.resolveDimensionAttr
import discovery.DiscoveryViewModel
import views.applyInsetsListener
import app.ui.extensions.applyText as setTextSafely
import app.ui.extensions.updateMargins
import java.lang.ref.WeakReference

class DiscoveryFragment : ComponentFragment<DiscoveryComponent>(),
    DiscoveryRowAdapter.ItemClickListener {

    /**
     * The view model lives in the activity's store under the navigation id, so the same instance
     * is returned when this fragment's view or the fragment itself is created again for that
     * destination; it therefore carries scroll state and view state across recreations.
     */
    private val discoveryViewModel by lifecycleLazy {
        ViewModelProvider(
            requireActivity().viewModelStore,
            ExApplication.getViewModelFactory()
        ).get(getNavigation().id, DiscoveryViewModel::class.java)
    }

    /**
     * Both references are created on first use and only weakly hold the activity; callers must
     * handle get() returning null.
     */
    private val baseActivity by lazy { WeakReference(activity) }
    private val tvApiBaseActivity by lazy { WeakReference(baseActivity.get() as? BaseActivity) }

    private var adapter: DiscoveryRowAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: TextView? = null
    private var customToolbar: ConstraintLayout? = null
    private var toolbarDetailsTitle: TextView? = null
    private var navAssetTitle: String? = null

    /**
     * Top offset of the first row in pixels, set by applyWindowInsets as status bar inset plus
     * toolbar height; it stays null until fullscreen insets have been applied.
     */
    private var topInsent: Int? = null

    /**
     * Forwards the tracking URLs that a bound banner reports to the view model for prefetching.
     */
    private val bannerListener = AdBannerView.TrackingCallback { urls ->
        discoveryViewModel.prefetchAds(urls)
    }

    private val adapterCallback = object : DiscoveryTitleView.DiscoveryTitleCallback {
        // When the adapter reports the title row as visible the toolbar title is hidden, and the
        // other way round, so the title appears in exactly one place.
        override fun onVisibilityChanged(visible: Boolean) {
            setToolbarTitleVisible(!visible)
        }

        // Falls back from the inset-based offset to the theme's action bar height, then to 0. For
        // example, with no insets yet and a 56 px action bar this returns 56.
        override val feedPosition: Int get() {
            return topInsent
                ?: context?.resolveDimensionAttr(com.google.android.material.R.attr.actionBarSize)
                ?: 0
        }
    }

    private var isInnerDiscoverWithToolbar = false

    private fun setupRecyclerView() {
        // The adapter receives the view model rather than a row list, and this fragment and the
        // callback only through weak references.
        adapter = DiscoveryRowAdapter(
            discoveryViewModel,
            viewLifecycleOwner,
            WeakReference(this),
            WeakReference(adapterCallback)
        )
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            isNestedScrollingEnabled = true
            adapter = this@DiscoveryFragment.adapter
            addOnItemTouchListener(ItemTouchBlocker())
            // Adds the doubled spacing as top padding between rows through the item decoration.
            requireContext().getSpaceDouble()
                .let { spacing ->
                    addItemDecoration(
                        SpacingItemDecoration(
                            topPadding = spacing,
                            recyclerView = this
                        )
                    )
                }
            // The same listener object is reused on each new view, so its end-reached flag carries
            // over.
            addOnScrollListener(scrollListener)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator = null
        }
        // Restores the scroll position saved in onStop, then clears it so it is applied only once.
        discoveryViewModel.recyclerViewState?.let {
            (recyclerView?.layoutManager as? LinearLayoutManager)?.onRestoreInstanceState(it)
            discoveryViewModel.recyclerViewState = null
        }
    }

    /**
     * Rows come from the view model through the adapter; the list passed here is used only to size
     * the view cache.
     */
    private fun updateRows(discoveryRows: List<DiscoveryRow>) {
        updateToolbarTitle(discoveryViewModel.discoveryTitleRow, this.navAssetTitle)
        toolbarDetailsTitle?.run {
            // Prefers the title row's title and falls back to the "toolbar_title" argument.
            val title = discoveryViewModel.discoveryTitleRow?.title ?: this@DiscoveryFragment.navAssetTitle
            setTextSafely(title)
        }
        emptyView?.visibility = View.GONE
        // Sizing the cache to the row count keeps every off-screen row's view instead of recycling
        // it.
        recyclerView?.setItemViewCacheSize(discoveryRows.size)
        // Rebinds every row, since the adapter is given no finer change information.
        adapter?.notifyDataSetChanged()
    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(ViewIds.discovery_recycler_view)
        emptyView = view.findViewById(ViewIds.empty_view)
        setAppBarLayout(view.findViewById(ViewIds.app_bar_layout))
        customToolbar = view.findViewById(ViewIds.custom_toolbar)
        toolbarDetailsTitle = view.findViewById(ViewIds.toolbar_details_title)
        // The back button goes through the activity's back dispatcher, so any registered back
        // callbacks run first.
        view.findViewById<FontImageView>(ViewIds.toolbar_back_button)?.setOnClickListener(::onToolbarBackClicked)
        view.findViewById<FontImageView>(ViewIds.toolbar_cast_button)?.apply {
            setOnClickListener(::onTvApiActionClicked)
            // The icon loads in a coroutine tied to the view lifecycle, so it stops if the view is
            // destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                tvApiBaseActivity.get()?.componentIconProvider?.loadIcon(this@apply)
            }
        }
        setupRecyclerView()
    }

    /**
     * Reports the page as fully viewed when a scroll state change finds that the list cannot
     * scroll further down.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener(){
        private var scrollEndReached = false
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (!recyclerView.canScrollVertically(1)){
                // The flag is never reset, so tracking fires at most once for each fragment
                // instance.
                if (scrollEndReached) return
                scrollEndReached = true
                getPaginationListener().trackPageLeft(requireContext().getScreenLabel())
            }
        }
    }

    private fun hasInnerDiscoveryArg(): Boolean {
        // True only when the argument is present and set to true; a missing key counts as false.
        return arguments?.containsKey("inner_discovery") == true && arguments?.getBoolean("inner_discovery") == true
    }

    private fun hasInnerDiscoveryWithToolbarArg(): Boolean {
        return arguments?.containsKey("inner_discovery_with_toolbar") == true &&
                arguments?.getBoolean("inner_discovery_with_toolbar") == true
    }

    private fun observeAvod() {
        viewLifecycleOwner
            .lifecycleScope
            .launchWhenResumed {
                discoveryViewModel
                    .adsDataFlow
                    .collect { ads -> getBannerView()?.bind(ads, bannerListener) }
            }
    }

    private var observeDeletable: Job? = null
    /**
     * Cancels any earlier observation before starting a new one so that two collectors never run
     * together.
     */
    private fun observeQuery() {
        observeDeletable?.cancel()
        observeDeletable = discoveryViewModel.observeDeletableTypes(viewLifecycleOwner.lifecycleScope) {
            // The adapter field is read at each emission, so updates reach the adapter created
            // later in onViewCreated, and emissions before that are dropped.
            adapter?.notifyQueryChanged(it)
        }
    }

    private fun observeRefresh() {
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            discoveryViewModel
                .markersChanged
                .collect {
                    // The state is changed first; on the home screen the reload below only runs
                    // when the state is no longer Populated.
                    discoveryViewModel.showNoResults()
                    this@DiscoveryFragment.loadDiscoveryIfNeeded()
                }
        }
    }

    /**
     * Runs only in fullscreen mode, through the insets listener installed by
     * applyFullscreenWindows.
     */
    private fun applyWindowInsets(windowInsets: WindowInsetsCompat) {
        activity?.findViewById<View>(ViewIds.app_working_view)?.let { appWorkingView ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val toolbarHeight = baseActivity.get()
                ?.resolveDimensionAttr(com.google.android.material.R.attr.actionBarSize) ?: 0

            customToolbar?.updateLayoutParams<CoordinatorLayout.LayoutParams> {
                // With a 24 px status bar and a 56 px toolbar, both the custom toolbar height and
                // topInsent become 80.
                topInsent = insets.top + toolbarHeight
                height = insets.top + toolbarHeight
            }

            // Keeps content clear of the navigation bar, since the working view no longer fits
            // system windows.
            appWorkingView.updatePadding(bottom = insets.bottom)

            activity?.findViewById<CastView>(ViewIds.cast_view)?.apply {
                updateMargins(top = insets.top)
            }

            toolbarDetailsTitle?.run {
                updatePadding(top = insets.top)
            }

            // Binds the first row again so that it runs after topInsent has changed.
            adapter?.let { adapter ->
                if (adapter.itemCount > 0) adapter.notifyItemChanged(0)
            }
        }
    }

    /**
     * Does nothing when the navigation's main component is not a DiscoveryComponent.
     */
    private fun loadDiscoveryIfNeeded() {
        (getNavigation().mainComponent as? DiscoveryComponent)
            ?.let {
                // On the home screen, only load again if the content isn't populated yet.
                val isHomeScreen = getNavigation().id.lowercase() == "home".lowercase()
                if(isHomeScreen){
                    val viewState = discoveryViewModel.viewState.value
                    if(viewState !is ViewState.Populated){
                        discoveryViewModel
                            .loadDiscovery(it.discoveryName, this.navAssetTitle)
                    }
                }else{
                    // Screens other than home reload on every call, even when they already have
                    // content.
                    discoveryViewModel
                        .loadDiscovery(it.discoveryName, this.navAssetTitle)
                }
            }
    }

    private fun showEmptyError() {
        emptyView?.run {
            visibility = View.VISIBLE
            // Every non-loading failure and empty state shows this same translated message.
            text = translator().translate("sg.ui.error.no_content")
        }
    }

    private fun onToolbarBackClicked(view: View) {
        baseActivity.get()?.let {
            it.onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun onTvApiActionClicked(view: View) {
        tvApiBaseActivity.get()?.attachCastDialog()
    }

    private fun showCustomToolbar() {
        // This flag makes onStart switch to fullscreen windows, and updateToolbarTitle clears it
        // again.
        isInnerDiscoverWithToolbar = true
        getToolbarView()?.visibility = View.GONE
        customToolbar?.visibility = View.VISIBLE
    }

    private fun setToolbarTitleVisible(shouldShow: Boolean) {
        // skip if the title's visibility already matches and no fade-out is still running
        if (toolbarDetailsTitle?.isVisible == shouldShow && (!shouldShow || toolbarDetailsTitle?.alpha == 1f)) return

        // Showing fades from 0 to 1 and hiding fades from 1 to 0, over 200 ms in both cases.
        val fromAlpha = if (shouldShow) 0f else 1f
        val toAlpha = if (shouldShow) 1f else 0f

        toolbarDetailsTitle?.apply {
            alpha = fromAlpha
            // The view is made visible before a fade-out too, so the fade is seen; the end action
            // then sets the final visibility.
            isVisible = true

            animate()?.alpha(toAlpha)
                ?.setDuration(200L)
                ?.withEndAction { isVisible = shouldShow }
        }
    }

    /**
     * Runs in onViewCreated, before onStart, so the toolbar flag is already set when onStart
     * checks it.
     */
    private fun applyInnerDiscoveryVisibility(){
        if (hasInnerDiscoveryArg()) {
            getToolbarView()?.visibility = View.GONE
        }
        if (hasInnerDiscoveryWithToolbarArg()) {
            showCustomToolbar()
        }
    }

    /**
     * Only acts when the title row cannot act as an extended row; the screen then falls back to
     * the parent fragment's toolbar and normal system bars.
     */
    private fun updateToolbarTitle(discoveryTitleRow: DiscoveryTitleRow?, defaultTitle: String?) {
        if (discoveryTitleRow.isInvalidForExtendedRow()) {
            restoreSystemWindows()
            (parentFragment as? NavFragment)?.toolbar?.apply {
                this.setTitle(discoveryTitleRow?.title ?: defaultTitle)
                visibility = View.VISIBLE
            }
            isInnerDiscoverWithToolbar = false
            // The plain "inner_discovery" argument still hides the standard toolbar here.
            getToolbarView()?.visibility = if (hasInnerDiscoveryArg()) View.GONE else View.VISIBLE
            customToolbar?.visibility = View.GONE
        }
    }

    /**
     * Acts only when the working view was switched out of fitsSystemWindows, so repeated calls
     * after the first do nothing.
     */
    private fun restoreSystemWindows() {
        baseActivity.get()?.let { activity ->
            activity.findViewById<View>(ViewIds.app_working_view)?.let { appWorkingView ->
                if (!appWorkingView.fitsSystemWindows) {
                    activity.showSystemBars()
                    appWorkingView.fitsSystemWindows = true
                    // Removes the fullscreen insets listener before insets are applied again, so
                    // applyWindowInsets no longer runs for this view.
                    ViewCompat.setOnApplyWindowInsetsListener(appWorkingView, null)
                    ViewCompat.requestApplyInsets(appWorkingView)
                    appWorkingView.updatePadding(0,0,0,0)
                }
            }
        }
    }

    /**
     * Draws the content under hidden system bars and sizes the custom toolbar from the insets that
     * the listener then delivers.
     */
    private fun applyFullscreenWindows() {
        activity?.let { activity ->
            val appWorkingView = activity.findViewById<View>(ViewIds.app_working_view)
            appWorkingView?.fitsSystemWindows = false
            appWorkingView?.updatePadding(0,0,0,0)
            activity.hideSystemBars()
            activity.window.statusBarColor = activity.getColorCompat(ColorRes2.status_bar_color)
            appWorkingView?.let { ViewCompat.requestApplyInsets(it) }

            // The listener sits on an activity view that outlives this fragment's view, so it
            // holds the fragment only weakly.
            val fragmentRef = WeakReference(this)
            appWorkingView?.applyInsetsListener { _, windowInsets ->
                fragmentRef.get()?.applyWindowInsets(windowInsets)
            }
        }
    }

    private fun openAssetFromRowMore(discoveryRowMore: DiscoveryRowMore) {
        discoveryRowMore.assetId?.let { assetId ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Only a ShortNav result is routed, and only when the activity is a NavHandler;
                // other results are ignored.
                when (val asset = discoveryViewModel.fetchShortAsset(assetId)) {
                    is ShortNav -> {
                        (activity as? NavHandler)?.let { navHandler ->
                            NavRouter.navigate(
                                navHandler,
                                asset,
                                discoveryViewModel.featureLevel
                            )
                        }
                    }

                }
            }
        }
    }

    /**
     * Tracking runs for every click; what follows depends on the row's "more" data.
     */
    override fun onSeeAllButtonClick(discoveryRow: DiscoveryRow, deletableType: DeletableType?) {

        requireContext().getScreenLabel().let {
            ExApplication.getAppComponent().getAnalyticsTracker().trackSeeAllClick(it, discoveryRow.title)
        }

        // A non-blank asset id has priority and opens that single asset directly.
        if(discoveryRow.discoveryRowMore?.assetId?.isNotBlank() == true){
            discoveryRow.discoveryRowMore?.let { row ->
                openAssetFromRowMore(row)
            }
        } else {
            // With same set, the component opens without a deletable type; otherwise it opens only
            // when a deletable type was given, so a null type leads to no navigation.
            if(discoveryRow.discoveryRowMore?.same == true){
                viewLifecycleOwner.lifecycleScope.launch {
                    launchComponent(discoveryRow)
                }
            }else{
                deletableType?.let {
                    viewLifecycleOwner.lifecycleScope.launch {
                        launchComponent(row = discoveryRow, deletableType = deletableType)
                    }
                }
            }
        }
    }

    /**
     * Registered while the fragment is being constructed, as result launchers must be registered
     * before the fragment is created.
     */
    private val singleComponentActivityContract =
        registerForActivityResult(SingleComponentContract()) {
            // The view model is notified only when the launched screen reports changes and
            // supplies a deletable type.
            if (it.hasChanges) {
                it.deletableType?.let { type ->
                    discoveryViewModel.notifyDeletableType(type)
                }
            }
        }

    private suspend fun launchComponent(
        row: DiscoveryRow,
        deletableType: DeletableType? = null
    ) {
        val title = row.title

        val rowLabel = row.label
        // With no row label the title is used; with a label, its translation is used, falling back
        // to the title when translation returns null.
        val label = if (rowLabel == null) {
            row.title
        } else {
            translator().translateLabel(rowLabel, row.labelParams) ?: row.title
        }

        val assets = AssetsComponent(
            query = row.query,
            seeMoreOrientation = row.imageType.type
        )

        // The row title is used as both id and selected menu title of the launched component.
        val navComponent =
            NavComponent(
                id = title,
                selectedMenuTitle = title,
                title = label,
                label = "",
                component = assets
            )

        val singleComponent = SingleComponentRequest(
            component = navComponent,
            deletableType = deletableType
        )

        val activity = baseActivity.get()
        // When the activity is gone, the launch runs without transition options.
        val transitionOptions = if (activity != null) {
            activity.makeTransitionOptions()
        } else {
            null
        }
        singleComponentActivityContract.launch(singleComponent, transitionOptions)
    }

    /**
     * Must run before startObservers uses navAssetTitle in loads triggered by refresh events.
     */
    private fun readArgumentsAndLoad() {
        navAssetTitle = arguments?.getString("toolbar_title")
        loadDiscoveryIfNeeded()
        startObservers()
    }

    private fun startObservers() {
        observeAvod()
        observeRefresh()
        observeQuery()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Loading and observers start here, before the view exists; results that arrive before
        // onViewCreated are handled once the adapter and views are bound.
        readArgumentsAndLoad()
        return inflater.inflate(ResourceIds.fragment_discovery, container, false)
    }

    /**
     * The fragment can outlive its view, so every view reference is dropped and the deletable
     * observer is cancelled.
     */
    override fun onDestroyView() {
        recyclerView?.adapter = null
        adapter = null
        recyclerView = null
        emptyView = null
        setAppBarLayout(null)
        customToolbar = null
        toolbarDetailsTitle = null
        observeDeletable?.cancel()
        observeDeletable = null
        super.onDestroyView()
    }

    override fun onStart() {
        if (isInnerDiscoverWithToolbar) {
            applyFullscreenWindows()
        }
        super.onStart()
    }

    override fun onStop() {
        // Saves the scroll position in the view model so that setupRecyclerView can restore it on
        // the next view.
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            discoveryViewModel.recyclerViewState = layoutManager.onSaveInstanceState()
        }
        discoveryViewModel.viewState.removeObservers(this)
        discoveryViewModel.clearExpirables()
        // Returns the activity to normal system bars so that the next screen does not inherit
        // fullscreen mode.
        restoreSystemWindows()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        applyInnerDiscoveryVisibility()

        viewLifecycleOwner
            .observeNonNull(discoveryViewModel.viewState) { viewState ->
                when (viewState) {
                    is ViewState.Populated -> updateRows(viewState.data)
                    is ViewState.Loading -> emptyView?.visibility = View.GONE
                    is ViewState.ThrowableError -> {
                        showEmptyError()
                        viewState.throwable.printStackTrace()
                    }
                    is ViewState.NorvatorError -> {
                        showEmptyError()
                        Log.e("DISCOVERY", viewState.norvatorError.message)
                    }
                    is ViewState.Empty, is ViewState.NoResults -> showEmptyError()
                }

                // Only Loading hides the list; every other state, error states included, keeps it
                // visible.
                recyclerView?.visibility = if (viewState is ViewState.Loading) View.GONE else View.VISIBLE
            }
    }

    override fun onNavAssetClicked(navAssets: ShortNav) {
        baseActivity.get()?.let { activity ->
            (activity as? NavHandler)?.let { navHandler ->
                NavRouter.navigate(navHandler, navAssets, discoveryViewModel.featureLevel)
            }
        }
    }

    /**
     * The row is added through the view model in the view lifecycle scope, and the callback is
     * passed along for the adapter's refresh.
     */
    override fun onRowRefreshRequested(discoveryRow: DiscoveryRow, refreshItemCallback: () -> Unit) {
        discoveryViewModel.addDiscoveryRow(
            discoveryRow,
            refreshItemCallback,
            viewLifecycleOwner.lifecycleScope
        )
    }

    companion object

}
