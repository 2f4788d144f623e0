package app.norvator.tv.norvator.tvapi

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ads2.AdBannerView
import app.analytics.AnalyticsTracker
import app.account.TvApiSettingsFragment
import app.assets.AssetsListFragment
import app.collection.CollectionsFragment
import app.di.ViewIds
import app.di.player.ShortsFragment
import app.di.presenter.InboxFragment
import app.di3.Translator
import app.injection.OfflineDownloadsFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.StartComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryFragment
import app.norvator.tv.norvator.tvapi.library.collection.LibraryFilterFragment
import app.norvator.tv.norvator.tvapi.tv.LiveTvFragment
import app.bouquets.PackageOfferFragment
import app.ui.collection.SearchFragment
import app.ui.navbar.BackPressHandler
import app.ui.navbar.NavBarViewModel
import app.ui.navbar.NavigationFragment
import app.vallenor.ValleNorFragment
import features.AppConfigProvider
import guide.ui.GuideFragment
import library.LibraryFragment
import navigation.NavFragment

/**
 * A screen of the TV API navigation: it shows one [NavigationComponent] (argument
 * "current_navigation_component") whose main component is a [T]. It owns the screen's toolbar
 * (the view with id "toolbar" in the subclass layout), its tabs (the top components), the library
 * filters and the edit mode of deletable lists ([AssetsFragmentCallbacks]).
 */
abstract class ComponentFragment<T : UiNavigation> : AnalyticsFragment(), BackPressHandler {

    /** The list mode of deletable lists: NORMAL shows the items, EDIT lets the user select them. */
    enum class ListMode { NORMAL, EDIT }

    /**
     * Lists that can be edited from the toolbar. The two sets of names are the same actions; each
     * list implements one set and the other reaches it.
     */
    interface AssetsFragmentCallbacks {
        fun isListEmpty(): Boolean
        fun getSelectedItems(): HashMap<String, Boolean>?

        fun onDeleteClick() { deleteSelected() }
        fun onSelectAll() { updateAssets() }
        fun setListMode(mode: ListMode) { setViewMode(mode) }
        fun onClearSelection() { refreshAssets() }
        fun onSelectionRestored(map: HashMap<String, Boolean>) { setSelectedItems(map) }

        fun deleteSelected() { onDeleteClick() }
        fun updateAssets() { onSelectAll() }
        fun setViewMode(mode: ListMode) { setListMode(mode) }
        fun refreshAssets() { onClearSelection() }
        fun setSelectedItems(map: HashMap<String, Boolean>) { onSelectionRestored(map) }
    }

    /** The screen's toolbar, found in the subclass layout; null when the layout has none. */
    var toolbar: TopComponentToolbar? = null
        private set

    private var appBarLayout: View? = null
    private var editMode = false
    private var contentChanged = false
    private var deleteAction: View? = null
    private var selectAllAction: View? = null
    private var filters: List<FilterComponent> = emptyList()
    private var overriddenTopComponents: List<NavigationComponent>? = null

    /** The navigation entry this screen shows. */
    val navigationComponent: NavigationComponent
        get() = requireArguments().getParcelable<NavigationComponent>(KEY_NAVIGATION_COMPONENT)
            ?: throw IllegalStateException("$javaClass needs a $KEY_NAVIGATION_COMPONENT argument")

    /** What the entry shows. */
    @Suppress("UNCHECKED_CAST")
    @get:JvmName("componentValue")
    val component: T
        get() = navigationComponent.mainComponent as T

    fun getNavigation(): NavigationComponent = navigationComponent
    fun navigationComponent(): NavigationComponent = navigationComponent
    fun args(): NavigationComponent = navigationComponent
    fun component(): T = component
    fun getComponent(): T = component
    fun navigation(): UiNavigation = navigationComponent.mainComponent

    fun translator(): Translator = translator
    fun appConfigProvider(): AppConfigProvider = flavorConstants
    fun getBaseController(): AnalyticsTracker = appAnalytics
    fun getPaginationListener(): AnalyticsTracker = appAnalytics

    /** The list type this screen deletes from (argument written by putDeletable), if any. */
    val deletableType: DeletableType?
        get() = arguments?.getString(KEY_DELETABLE)?.let { DeletableType.valueOf(it) }

    /** The asset list this screen shows, when it is one. */
    fun loadAssetComponent(): AssetsComponent? = navigationComponent.mainComponent as? AssetsComponent

    /** The library filter this screen shows (the second level wins). */
    fun getFilterComponent(): FilterComponent? =
        (arguments?.getSerializable(KEY_SECOND_FILTER) ?: arguments?.getSerializable(KEY_CURRENT_FILTER)) as? FilterComponent

    /** The toolbar title: the translated label of the entry, else its title. */
    open fun getTitle(): String =
        arguments?.getString(KEY_TOOLBAR_TITLE)
            ?: navigationComponent.translatedLabel
            ?: navigationComponent.label?.let { translator.translateIfAvailable(it) }
            ?: navigationComponent.title

    open fun getScreenName(): String = navigationComponent.id
    open fun getArgumentsMap(): Map<String, String>? = null

    /** True while the guide's filters are shown; the host then keeps back for them. */
    open val isGuideShowing: Boolean
        get() = false

    /** True once items were deleted here; the single-component host reports it to its caller. */
    fun hasContentChanged(): Boolean = contentChanged

    /** A screen of the bottom bar or the start screen (not one stacked above them). */
    fun isTopLevel(): Boolean =
        navigationComponent is BottomComponent || navigationComponent is StartComponent || parentFragment is NavigationFragment

    /** Shown inside another screen. */
    fun isNested(): Boolean = parentFragment != null && parentFragment !is NavigationFragment

    override fun isFullscreen(): Boolean = arguments?.getBoolean(KEY_FULLSCREEN) == true

    fun getToolbarView(): View? = toolbar
    fun headerView(): View? = appBarLayout ?: toolbar
    fun setAppBarLayout(view: View?) {
        appBarLayout = view
    }

    fun getBannerView(): AdBannerView? = (activity as? TVApiMainActivity)?.bannerView

    // ---- top components (tabs) ----

    /** The tabs of this screen: the stack it was opened with, else the entry's own tabs. */
    @Suppress("UNCHECKED_CAST")
    fun topComponents(): List<NavigationComponent>? =
        overriddenTopComponents
            ?: (arguments?.getSerializable(KEY_TOP_COMPONENT_STACK) as? List<NavigationComponent>)?.takeIf { it.isNotEmpty() }
            ?: navigationComponent.topNavigation.filter { it.location != ComponentLocation.TOP_RIGHT }.takeIf { it.isNotEmpty() }

    /** The selected tab, else the entry itself. */
    fun currentTopComponent(): NavigationComponent {
        val selectedId = arguments?.getString(KEY_SELECTED_TOP_COMPONENT)
        return topComponents()?.firstOrNull { it.id == selectedId } ?: navigationComponent
    }

    /** Replaces the tabs (e.g. the owners of a library) and shows them. */
    fun setTopComponents(components: List<TopComponent>) {
        overriddenTopComponents = components
        showTabs()
    }

    /** Opens the tab [id]: through the navigation host when there is one, else on this stack. */
    fun selectTopComponent(id: String) {
        val topComponents = topComponents() ?: return
        val topComponent = topComponents.firstOrNull { it.id == id } ?: return
        val host = parentFragment as? NavigationFragment
        if (host != null) {
            host.selectTopComponent(topComponent, topComponents)
        } else {
            ComponentNavigator.showTopComponent(parentFragmentManager, topComponent, null, topComponents)
        }
    }

    private fun showTabs() {
        val toolbar = toolbar ?: return
        if (parentFragment is NavigationFragment) return
        val tabs = topComponents() ?: return
        val selected = currentTopComponent()
        toolbar.setTabs(tabs.map { labelOf(it) }, tabs.indexOfFirst { it.id == selected.id }) { index ->
            tabs.getOrNull(index)?.takeIf { it.id != selected.id }?.let { selectTopComponent(it.id) }
        }
    }

    protected fun labelOf(component: NavigationComponent): String =
        component.translatedLabel ?: component.label?.let { translator.translateIfAvailable(it) } ?: component.title

    // ---- filters ----

    /**
     * Shows the filters of a library in the toolbar; [all] is the entry that stands for this
     * screen, so choosing it again does nothing.
     */
    fun setFilters(all: FilterComponent, filters: List<FilterComponent>, selected: FilterComponent?) {
        this.filters = filters
        val toolbar = toolbar ?: return
        val current = getFilterComponent() ?: selected ?: all
        toolbar.setTabs(filters.map { it.title.orEmpty() }, filters.indexOfFirst { it.query == current.query }.coerceAtLeast(0)) { index ->
            filters.getOrNull(index)?.takeIf { it.query != all.query && it.query != current.query }?.let { onFilterClicked(it, filters) }
        }
    }

    /** Drops the filters this screen showed, once its view is gone. */
    fun clearView() {
        filters = emptyList()
    }

    /** Opens the screen of one filter, with the others as its siblings. */
    fun onFilterClicked(filter: FilterComponent, filters: List<FilterComponent>) {
        ComponentNavigator.showFilterComponents(
            requireActivity().supportFragmentManager,
            currentTopComponent(),
            topComponents() ?: emptyList(),
            filter,
            filters,
            null,
            null
        )
    }

    // ---- edit mode of deletable lists ----

    fun setEditMode(enabled: Boolean = true) {
        val callbacks = this as? AssetsFragmentCallbacks ?: return
        editMode = enabled
        callbacks.setListMode(if (enabled) ListMode.EDIT else ListMode.NORMAL)
        if (!enabled) callbacks.onClearSelection()
        showEditActions()
    }

    /** The lists pass whether nothing is selected: Delete is then off. */
    fun setDeleteEnabled(nothingSelected: Boolean) {
        deleteAction?.isEnabled = !nothingSelected
    }

    fun setSelectAllEnabled(enabled: Boolean) {
        selectAllAction?.isEnabled = enabled
    }

    fun setNothingSelected(nothingSelected: Boolean) {
        setDeleteEnabled(nothingSelected)
    }

    /** Shows the progress of the list while it reloads. */
    fun setRefreshing(refreshing: Boolean) {
        if (refreshing) toolbar?.hideContent() else toolbar?.showContent()
    }

    /** A request started from this screen came back without a result: leave the screen. */
    fun handleCancel() {
        if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
    }

    /** Deletes [assets] from the list [deletable]; [onDone] runs once the server took it. */
    fun performDelete(assets: List<ShortAsset>, deletable: DeletableType, onDone: () -> Unit) {
        val viewModel = ViewModelProvider(requireActivity(), ExApplication.getViewModelFactory())[NavBarViewModel::class.java]
        viewModel.deleteAssets(assets, deletable) {
            contentChanged = true
            onDone()
        }
    }

    private fun showEditActions() {
        val toolbar = toolbar ?: return
        val callbacks = this as? AssetsFragmentCallbacks ?: return
        if (deletableType == null) return
        toolbar.hideMenu()
        showTopRightEntries(toolbar)
        deleteAction = null
        selectAllAction = null
        if (editMode) {
            selectAllAction = toolbar.addActionButton("sg.ui.action.select_all") { callbacks.onSelectAll() }
            deleteAction = toolbar.addActionButton("sg.ui.action.delete") { callbacks.onDeleteClick() }
            setNothingSelected(callbacks.getSelectedItems()?.none { it.value } ?: true)
        } else {
            toolbar.addActionButton("sg.ui.action.edit") { if (!callbacks.isListEmpty()) setEditMode(true) }
        }
    }

    /** Back leaves the edit mode first; true when this screen used the back press. */
    open fun onBackPressed(): Boolean {
        if (editMode) {
            setEditMode(false)
            return true
        }
        return false
    }

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isVisible && (isGuideShowing || onBackPressed())) return
            // Not used here: a screen stacked over the main screen is popped by the next handler;
            // else the press goes to the activity's own back handling.
            isEnabled = false
            if (requireActivity().supportFragmentManager.backStackEntryCount > 0) activity?.onBackPressedDispatcher?.onBackPressed() else activity?.onBackPressed()
            isEnabled = true
        }
    }

    // ---- lifecycle ----

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(ViewIds.toolbar)
        setupToolbar()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    }

    private fun setupToolbar() {
        val toolbar = toolbar ?: return
        if (arguments?.getBoolean(KEY_TOOLBAR_INVISIBILITY) == true) {
            toolbar.visibility = View.GONE
            return
        }
        toolbar.setTitle(getTitle())
        if (arguments?.getBoolean(KEY_ARROW) == true || !isTopLevel()) {
            toolbar.setNavigationIcon("e953") { activity?.onBackPressedDispatcher?.onBackPressed() }
        } else {
            toolbar.hideNavigationIcon()
        }
        showTabs()
        showTopRightEntries(toolbar)
        showEditActions()
    }

    /** The entry's top-right components (search) are toolbar actions that open their screen above this one. */
    private fun showTopRightEntries(toolbar: TopComponentToolbar) {
        if (arguments?.getBoolean(KEY_DISABLE_SEARCH) == true) return
        navigationComponent.topNavigation.filter { it.location == ComponentLocation.TOP_RIGHT }.forEach { entry ->
            toolbar.addActionButton(entry.label ?: entry.title) {
                with(ComponentNavigator) { requireActivity().supportFragmentManager.addTopComponent(entry) }
            }
        }
    }

    /** Restores the edit mode and the selection kept across recreation. */
    fun onComponentCreated(savedInstanceState: Bundle?) {
        val callbacks = this as? AssetsFragmentCallbacks ?: return
        if (savedInstanceState?.getBoolean(KEY_EDIT_MODE) == true) {
            setEditMode(true)
            @Suppress("UNCHECKED_CAST")
            (savedInstanceState.getSerializable(KEY_SELECTION) as? HashMap<String, Boolean>)?.let { callbacks.onSelectionRestored(it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_EDIT_MODE, editMode)
        (this as? AssetsFragmentCallbacks)?.getSelectedItems()?.let { outState.putSerializable(KEY_SELECTION, it) }
    }

    override fun onDestroyView() {
        toolbar = null
        appBarLayout = null
        deleteAction = null
        selectAllAction = null
        super.onDestroyView()
    }

    /** Picks the screen for each kind of component. */
    object ComponentFactory {
        fun create(type: ComponentType): ComponentFragment<*> = when (type) {
            ComponentType.DISCOVERY -> DiscoveryFragment()
            ComponentType.LIVETV -> LiveTvFragment()
            ComponentType.GUIDE -> GuideFragment()
            ComponentType.LIBRARY -> LibraryFragment()
            ComponentType.SEARCH -> SearchFragment()
            ComponentType.SETTINGS, ComponentType.MORE -> TvApiSettingsFragment()
            ComponentType.NPVR, ComponentType.PVR, ComponentType.COLLECTIONS -> CollectionsFragment()
            ComponentType.SHORTS -> ShortsFragment()
            ComponentType.DOWNLOAD -> OfflineDownloadsFragment()
            ComponentType.ASSETS -> AssetsListFragment()
            ComponentType.INBOX -> InboxFragment()
            ComponentType.CAST -> throw IllegalArgumentException("No screen in this app shows $type components")
        }
    }

    companion object {
        const val KEY_NAVIGATION_COMPONENT = "current_navigation_component"
        const val KEY_SELECTED_TOP_COMPONENT = "selected_top_component_id"
        const val KEY_TOP_COMPONENT_STACK = "top_component_stack"
        const val KEY_FULLSCREEN = "key_is_fullscreen"
        const val KEY_DISABLE_SEARCH = "disable_search"
        const val KEY_TOOLBAR_INVISIBILITY = "toolbar_invisibility"
        const val KEY_TOOLBAR_TITLE = "toolbar_title"
        const val KEY_ARROW = "arrow"
        const val KEY_CURRENT_FILTER = "current_filter_component"
        const val KEY_ALL_CURRENT_FILTERS = "all_current_filter_components"
        const val KEY_SECOND_FILTER = "second_filter_component"
        const val KEY_ALL_SECOND_FILTERS = "all_second_filter_components"
        private const val KEY_DELETABLE = "deletable_type"
        private const val KEY_EDIT_MODE = "key_edit_mode"
        private const val KEY_SELECTION = "key_selection"

        fun create(type: ComponentType): ComponentFragment<*> = ComponentFactory.create(type)

        /**
         * The screen of [component] (or, without one, of [componentType], the caller then sets the
         * arguments), with the tabs it was opened from.
         */
        fun newInstance(
            component: NavigationComponent? = null,
            selectedTopComponentId: String? = null,
            topComponentStack: List<NavigationComponent>? = null,
            additionalArguments: Bundle? = null,
            disableSearch: Boolean = false,
            componentType: ComponentType? = component?.mainComponent?.type,
        ): ComponentFragment<*> {
            val type = componentType ?: throw IllegalArgumentException("newInstance needs a component or a type")
            val fragment = create(type)
            if (component != null) {
                fragment.arguments = Bundle().apply {
                    putParcelable(KEY_NAVIGATION_COMPONENT, component)
                    selectedTopComponentId?.let { putString(KEY_SELECTED_TOP_COMPONENT, it) }
                    topComponentStack?.let { putSerializable(KEY_TOP_COMPONENT_STACK, ArrayList(it)) }
                    putBoolean(KEY_DISABLE_SEARCH, disableSearch)
                    additionalArguments?.let { putAll(it) }
                }
            }
            return fragment
        }

        /** A screen opened over everything, by its SingleComponentType name, with [arguments]. */
        fun newFullscreenInstance(component: FullscreenComponent, arguments: Bundle?): Fragment {
            val fragment: Fragment = when (SingleComponentType.valueOf(component.id)) {
                SingleComponentType.NAV_ASSETS_CONTENT -> NavFragment()
                SingleComponentType.PARENTAL_GUIDANCE -> ValleNorFragment()
                SingleComponentType.PACKAGE_OFFER -> PackageOfferFragment()
            }
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_FULLSCREEN, true)
                arguments?.let { putAll(it) }
            }
            return fragment
        }

        /** The screen of one library filter, under [topComponent]. */
        fun newFilterInstance(
            topComponent: NavigationComponent,
            topComponentStack: List<NavigationComponent>,
            currentFilterComponent: FilterComponent,
            allCurrentFilterComponents: List<FilterComponent>,
            secondFilterComponent: FilterComponent?,
            allSecondFilterComponents: List<FilterComponent>?,
        ): ComponentFragment<*> = LibraryFilterFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_NAVIGATION_COMPONENT, topComponent)
                putSerializable(KEY_TOP_COMPONENT_STACK, ArrayList(topComponentStack))
                putSerializable(KEY_CURRENT_FILTER, currentFilterComponent)
                putSerializable(KEY_ALL_CURRENT_FILTERS, ArrayList(allCurrentFilterComponents))
                secondFilterComponent?.let { putSerializable(KEY_SECOND_FILTER, it) }
                allSecondFilterComponents?.let { putSerializable(KEY_ALL_SECOND_FILTERS, ArrayList(it)) }
                putBoolean(KEY_ARROW, true)
            }
        }
    }
}
