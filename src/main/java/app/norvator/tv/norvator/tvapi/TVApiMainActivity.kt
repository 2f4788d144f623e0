/*
 * Hosts the main screen: a bottom navigation bar built from the device profile, a fragment
 * container for the chosen component, and a cast bottom sheet whose height drives MotionLayout
 * transitions. Each populated navBarState from NavBarViewModel rebuilds the bar when the component
 * list or the member-icon flag changes. The same state then selects a tab or a pending component,
 * adds the start component once and dispatches any deep link. Requests also arrive as extras on
 * the activity's own intent ("component_type", "component_id", "force_update"). Those extras are
 * read once and removed, so a request is acted on only once. baseController.selectedItemId holds
 * the selected tab, and the bar is brought back in line with it after back stack changes.
 */
package app.norvator.tv.norvator.tvapi

import app.account.TvApiSettingsFragment
import ads2.AdBannerView
import app.analytics.TrackableEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.setPadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.deeplink.AuthenticationDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.ContentDeepLinkAction
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.StartComponent
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.library.collection.bindLabel
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import playback.BaseViewBinder
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.di.ComponentHolder
import core.R
import display.dpToPx
import app.di.core.DialogUtils
import app.di.core.ViewModelFactoryProvider
import app.di.core.ActivityViewModelStoreProvider
import extensions.getBottomSheetCallback
import extensions.isAtRoot
import app.di.core.makeTransitionOptions
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.navbar.BackPressHandler
import app.ui.navbar.BaseActivity
import navbar.NavBarState
import app.ui.navbar.NavBarViewModel
import app.ui.navbar.NavigationFragment
import app.ui.navbar.TvApiFilterView
import navigation.NavHandler
import navigation.NavRouter
import norvaren.PinAction
import norvaren.PinContractData
import util.ImmersiveModeHelper
import util.clearDeepLinkAction
import util.getDeepLinkAction
import util.getScreenLabel
import util.openAsset
import util.openSignup
import util.putDeepLinkAction
import com.google.android.material.R as MaterialR
import common.R as CommonR
import design.R as DesignR

/**
 * Shows fragments through ComponentNavigator on supportFragmentManager. Bottom-bar item ids are
 * the indexes of the components in deviceProfile.ui.ui, so an item id can be used directly as a
 * list index.
 */
class TVApiMainActivity : BaseActivity(), TrackableEvent, NavHandler {

    private lateinit var navigation: BottomNavigationView
    private lateinit var motionLayout: MotionLayout
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var castView: CastView

    var bannerView: AdBannerView? = null
        private set

    /**
     * Set on the first populated state, even when the profile has no start component, so a start
     * component is added at most once per activity instance.
     */
    private var startComponentHandled = false
    /**
     * Compared with the incoming component list to decide whether the menu must be rebuilt.
     * Because it starts empty, an empty first list with the member-icon flag false causes no
     * rebuild.
     */
    private var previousBottomNavBarDataList: List<NavigationComponent> = emptyList()

    private var previousShowMemberIconState = false

    /**
     * Null until the first expand or collapse. It lets expandCastView and collapseCastView skip
     * setting the same transition twice.
     */
    private var currentCastViewAnimationState: CastViewAnimationState? = null

    private enum class CastViewAnimationState {
        START, END
    }

    /**
     * Scoped to the activity's view model store and exposed as baseController further down.
     */
    private val activityViewModel: NavBarViewModel by ViewModelLazy(
        NavBarViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider
    )

    /**
     * Kept so selectNavItemSilently can put the listener back after detaching it.
     */
    private var onNavigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener? = null

    /**
     * Tracks only the icon load for the "more" item, so a menu rebuild cancels the previous load
     * before starting a new one.
     */
    private var avatarJob: Job? = null
    /**
     * Keyed by component id joined with the item index. For example, id "home" at index 0 gives
     * "home0". Cleared on each menu rebuild and filled again by showBadgeCount.
     */
    internal val badgeDrawableMap = hashMapOf<String, BadgeDrawable>()

    companion object {
        // Slide offset of the cast sheet at or above which the expanded transition is selected.
        private const val HALF_EXPANDED = .5f

        // SINGLE_TOP lets a running instance receive this through onNewIntent. The component is
        // sent both as an extra, read by handleOpenComponentIntent, and as an OpenFragment deep
        // link, read by handleDeepLink.
        fun createIntent(context: Context, component: ComponentType): Intent {
            return Intent(context, TVApiMainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                action = "action_open_component"
                putExtra("key_component", component)
                putDeepLinkAction(ContentDeepLinkAction.OpenFragment(component))
            }
        }
    }

    /**
     * onReset switches to the expanded transition and bind attaches the cast dialog to the view.
     */
    private val castViewCallback = object : BaseViewBinder() {
        override fun onReset() {
            expandCastView()
        }

        override fun onRecycle() {

        }

        override fun bind(view: View) {
            attachCastDialog()
        }
    }

    private fun setupCastView() {
        // Checked on every slide. At offset 0.6 with state START or null, the expand transition is
        // set. A later slide to 0.7 is skipped because the state is already END.
        castView.setup(this, castViewCallback) { slideOffset ->
            if (slideOffset >= HALF_EXPANDED && currentCastViewAnimationState != CastViewAnimationState.END)
                expandCastView()
        }
        // castViewSheetCallback is declared below, but property initializers run at construction,
        // so it is set before onCreate calls this.
        castView.addBottomSheetCallback(castViewSheetCallback)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        super.onCreate(savedInstanceState)

        handleOpenComponentIntent(intent)

        ImmersiveModeHelper.makeStatusBarTransparent(this)
        fragmentContainer = findViewById(R.id.fragmentContainer)
        motionLayout = findViewById(R.id.motionLayout)
        castView = findViewById(R.id.castView)
        navigation = findViewById(R.id.navigation)
        bannerView = findViewById(R.id.adBanner)
        castView = findViewById(R.id.castView)
        castView = findViewById(R.id.castView)
        castView = findViewById(R.id.castView)

        // LiveData observers tied to this activity deliver only once it is started, after the
        // views above are bound.
        observeProfileState()
        observeViewModel()
        setupCastView()
        showUpdateIfNeeded()
        observeBackStack()
        updateDebugLabel()
        // Each login event, collected only while resumed, may show the consent popup.
        val loginStateChanges = sessionHandler.logInEvent
        lifecycleScope.launchWhenResumed {
            loginStateChanges.collect { showGdprConsent() }
        }
        ComponentHolder.getInstance().inject(this)
    }

    /**
     * getIntent() is not replaced by the new intent, so its extras are copied in at 197. That is
     * where handleComponentTypeExtra reads them. handleDeepLink is given the new intent directly.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleOpenComponentIntent(intent)
        handleDeepLink(intent)
        // A component asked for by a link (a genre's Library) opens here as at a start
        if (intent.hasExtra("component_type")) {
            this.intent.putExtras(intent)
            // Opens the component at once only when a populated state exists. Otherwise the extras
            // stay on the intent until the next populated state reaches handleComponentTypeExtra.
            refreshFromViewState()
        }
    }

    /**
     * A null intent or another action does nothing. The serialized extra is checked as
     * SingleComponentType first and then as ComponentType. Any other value is ignored.
     */
    private fun handleOpenComponentIntent(intent: Intent?) {
        intent ?: return
        if (intent.action == "action_open_component") {
            val component = intent.getSerializableExtra("key_component")
            when (component) {
                is SingleComponentType -> {
                    showSingleComponent(component, intent.extras)
                }
                is ComponentType -> {
                    openComponentType(component)
                }
            }
        }
    }

    /**
     * Read-and-clear, so a force flag applies to a single navigation. Later reads return false
     * until the flag is put back, as selectTopComponent does.
     */
    private fun consumeForceUpdateFlag(): Boolean {
        val forceUpdate = intent.getBooleanExtra("force_update", false)
        intent.removeExtra("force_update")
        return forceUpdate
    }

    private fun observeProfileState() {
        // The progress indicator is hidden for every state, including errors.
        baseController.navBarState.observe(this) { viewState ->
            hideProgress()
            when (viewState) {
                is ViewState.Populated -> {
                    val deviceProfile = viewState.data.deviceProfile
                    val showMemberIcon = viewState.data.showMemberIcon
                    // The menu is rebuilt only when the component list or the member-icon flag
                    // changes. Otherwise the current items, badges and listener are kept.
                    if (previousBottomNavBarDataList != deviceProfile.ui.ui ||
                        showMemberIcon != previousShowMemberIconState
                    ) {
                        // Entries come back only through showBadgeCount when the items are rebuilt below.
                        badgeDrawableMap.clear()
                        previousBottomNavBarDataList = deviceProfile.ui.ui
                        previousShowMemberIconState = showMemberIcon
                        // Items are added only while the menu is below maxItemCount. Each item
                        // gets its list index as id and order. With 7 components and a maximum of
                        // 5, indexes 0 to 4 get items and 5 and 6 are left out.
                        navigation.menu.clear()
                        deviceProfile.ui.ui.forEachIndexed { index, component ->
                            if (navigation.menu.size() != navigation.maxItemCount) {
                                navigation.menu.add(
                                    Menu.NONE,
                                    index,
                                    index,
                                    component.translatedLabel ?: component.title
                                )
                            }
                        }
                        // Runs after the items exist but before the new listener is installed.
                        syncNavWithFragment(deviceProfile)
                        updateBottomNavItems(deviceProfile.ui.ui, showMemberIcon)
                        // An expanded cast sheet is collapsed before switching tabs. The
                        // component_id extra is read but not removed here, while the force flag is
                        // consumed.
                        val listener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
                            if (castView.isExpanded()) {
                                castView.collapse()
                            }
                            selectNavComponent(
                                deviceProfile,
                                item.itemId,
                                intent.getStringExtra("component_id"),
                                consumeForceUpdateFlag()
                            )
                        }
                        navigation.setOnNavigationItemSelectedListener(listener)
                        // Stores the same listener for the silent reselection in
                        // selectNavItemSilently.
                        setNavigationItemListener(listener)
                    }
                    // With nothing on the back stack and no pending component request, the stored
                    // tab is shown again. Otherwise the pending component_type extra is opened.
                    if (supportFragmentManager.isAtRoot() && !intent.hasExtra("component_type")) {
                        selectNavComponent(
                            deviceProfile,
                            baseController.selectedItemId,
                            null
                        )
                    } else {
                        handleComponentTypeExtra(deviceProfile)
                    }
                    // Runs on every populated state. handleDeepLink clears the action, so a deep
                    // link is acted on once.
                    // The start component first, so that a linked screen opens over it.
                    handleStartComponent(deviceProfile.ui)
                    handleDeepLink()
                }
                is ViewState.NorvatorError -> {
                    // Error states are only logged. The menu and the shown fragment stay as they
                    // were.
                    Log.d(
                        "TVApiMain",
                        "NorvatorError: ${viewState.norvatorError}"
                    )
                }
                is ViewState.ThrowableError -> {
                    Log.d(
                        "TVApiMain",
                        "ThrowableError: ${viewState.throwable}"
                    )
                }
                else -> Unit
            }
        }
    }

    private fun refreshFromViewState() {
        (baseController.navBarState.value as? ViewState.Populated<NavBarState>)?.let {
            handleComponentTypeExtra(it.data.deviceProfile)
        }
    }

    /**
     * Both extras are removed before opening, so a later state emission does not open the same
     * component again.
     */
    private fun handleComponentTypeExtra(deviceProfile: DeviceProfile) {
        if (intent.hasExtra("component_type")) {
            val component =
                intent.getSerializableExtra("component_type") as ComponentType
            val componentId = intent.getStringExtra("component_id")
            intent.removeExtra("component_id")
            intent.removeExtra("component_type")
            openComponent(deviceProfile, component, componentId, consumeForceUpdateFlag())
        }
    }

    /**
     * menuItemId is used as an index into the component list, so item 2 shows ui[2]. Returns false
     * for an empty list and leaves selectedItemId unchanged.
     */
    private fun selectNavComponent(
        deviceProfile: DeviceProfile,
        menuItemId: Int,
        topComponentId: String?,
        forceUpdate: Boolean = false
    ): Boolean {
        val componentsList = deviceProfile.ui.ui
        if (componentsList != null && componentsList.isNotEmpty()) {
            val component = deviceProfile.ui.ui[menuItemId]
            with(ComponentNavigator) {
                supportFragmentManager.showNavigationComponent(
                    component,
                    topComponentId,
                    forceUpdate = forceUpdate
                )
            }
            // Saved for restoring the tab in observeProfileState and for the back-stack sync in
            // observeBackStack.
            baseController.selectedItemId = menuItemId
            return true
        }
        return false
    }

    private fun openComponentType(type: ComponentType) {
        (baseController.navBarState.value as? ViewState.Populated<NavBarState>)?.let {
            openComponent(it.data.deviceProfile, type, forceUpdate = true)
        }

    }

    /**
     * Searches in two passes. The first looks for a bottom-level component; its index must also be
     * a menu item, since getNavigationItem gives null past the added items. The second scans each
     * bottom component's topNavigation for an entry whose main component has the wanted type; a
     * null or blank componentId matches any entry. For example, type X found at topNavigation[2]
     * of ui[1] opens that entry under item 1. Returns false when nothing matches, which lets
     * showNavComponent fall back to a separate activity.
     */
    private fun openComponent(
        dp: DeviceProfile,
        componentType: ComponentType,
        componentId: String? = null,
        forceUpdate: Boolean = false
    ): Boolean {
        val location = dp.ui.indexOfComponent(componentType, componentId)
        val menuItem = getNavigationItem(location)
        if (location >= 0 && menuItem != null) {
            selectTopComponent(dp, menuItem, componentId, forceUpdate)
            // Silent, so the listener does not run selectNavComponent a second time for the same
            // choice.
            selectNavItemSilently(navigation, location)
            return true
        }
        dp.ui.ui.forEachIndexed { menuLocation, componentData ->
            val menu = getNavigationItem(menuLocation)
            val componentLocation =
                componentData.topNavigation
                    .indexOfFirst {
                        it.mainComponent.type == componentType &&
                                (componentId == null || componentId.isBlank() || it.id == componentId)
                    }
            if (componentLocation >= 0 && menu != null) {
                selectTopComponent(dp, menu, componentData.topNavigation[componentLocation].id, forceUpdate)
                selectNavItemSilently(navigation, menuLocation)
                return true
            }
        }
        return false
    }

    /**
     * Gives null for negative indexes and for components that got no menu item.
     */
    private fun getNavigationItem(componentIndex: Int): MenuItem? {
        return if (componentIndex in 0 until navigation.menu.size()) {
            navigation.menu.getItem(componentIndex)
        } else null
    }

    /**
     * If topComponentId names an entry in this component's topNavigation, that entry is shown
     * directly. Otherwise the force flag is passed through the intent, and setting selectedItemId
     * fires the item listener, which reads it back with consumeForceUpdateFlag.
     */
    private fun selectTopComponent(
        deviceProfile: DeviceProfile,
        menuItem: MenuItem,
        topComponentId: String?,
        forceUpdate: Boolean
    ) {
        val navComponent = deviceProfile.ui.ui[menuItem.itemId]
        navComponent.topNavigation.find {
            it.id == topComponentId
        }?.let {
            with(ComponentNavigator) {
                supportFragmentManager.showNavigationComponent(
                    navComponent,
                    null,
                    it,
                    navComponent.topNavigation,
                    forceUpdate
                )
            }
            return
        }
        intent.putExtra("force_update", forceUpdate)
        navigation.selectedItemId = menuItem.itemId
    }

    override fun onResume() {
        super.onResume()
        zenvotoHelper.refresh()
    }

    /**
     * Opens the downloads screen with the translated title.
     */
    private fun openDownloadScreen(): Job = lifecycleScope.launch {
        with(ComponentNavigator) {
            supportFragmentManager.showDownloads(translator.translate("sg.ui.nav.btn.download"))
        }
    }

    /**
     * Chooses the login flow from the authentication API. SAPI starts LoginActivity. TVAPI opens
     * signup for SimpleSignup and otherwise starts TvApiLoginActivity without clearing the
     * activities above. Any other value does nothing.
     */
    private fun startAuthentication(authenticationFunction: AuthenticationFunction): Job = lifecycleScope.launch {
        when (baseController.getAuthenticationApi()) {
            AuthenticationApi.SAPI -> LoginActivity.startLogin(this@TVApiMainActivity, 0, true)
            AuthenticationApi.TVAPI -> {
                if (authenticationFunction == AuthenticationFunction.SimpleSignup) {
                    openSignup(baseController.getProvision())
                } else {
                    TvApiLoginActivity.start(this@TVApiMainActivity, authenticationFunction, clearTop = false)
                }
            }
            else -> Unit
        }
    }

    /**
     * Looks the channel up by its name and opens it without autoplay. Nothing happens if the
     * channel is not found.
     */
    private fun openReminder(reminder: ContentDeepLinkAction.OpenReminder): Job = lifecycleScope.launch {
        val channel = baseController.fetchChannelByName(reminder.channelName)
        channel?.let {
            openAsset(it, false)
        }
    }

    override fun goToDetailsFromNavAsset(assetId: String, autoPlay: Boolean) {
        fetchAsset(assetId) { asset ->
            openAsset(asset, autoPlay)
        }
    }

    /**
     * A ShortNav result is routed through NavRouter with the feature level. Any other asset opens
     * its details with the link's autoplay and bookmark flags.
     */
    private fun openAssetDeepLink(action: ContentDeepLinkAction.OpenAsset) {
        fetchAsset(action.shortAssetId) {
            if (it is ShortNav) {
                NavRouter.navigate(
                    this@TVApiMainActivity,
                    it,
                    baseController.featureLevel
                )
            } else {
                openAsset(
                    it,
                    playAsset = action.autoPlay,
                    addBookmark = action.bookmark
                )
            }
        }
    }

    private fun openWebPage(deepLinkUrl: String) {
        WebPageActivity.startWebPage(
            context = this,
            url = deepLinkUrl
        )
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces the whole task, so back cannot return to this
     * screen.
     */
    internal fun openForceUpdateScreen() {
        val intent = Intent(this, ForceUpdateActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Runs in lifecycleScope, so the fetch is cancelled with the activity. proceed is not called
     * when the fetch gives null.
     */
    fun fetchAsset(assetId: String, proceed: (ShortAsset) -> Unit) {
        lifecycleScope.launch {
            val asset = baseController.fetchAsset(assetId)

            asset?.let { proceed(it) }
        }
    }

    /**
     * The filter view is found by tag under the content root. If none is attached, nothing is
     * hidden.
     */
    private fun dismissFilterView() {
        val anchor = window.findViewById<ViewGroup>(android.R.id.content)
        val filterView = anchor.findViewWithTag<View>("TvApiFilterView") as? TvApiFilterView
        filterView?.hide()
    }

    /**
     * False when no tagged filter view exists, so back handling falls through to the next case.
     */
    private fun isFilterViewVisible(): Boolean {
        val anchor = window.findViewById<ViewGroup>(android.R.id.content)
        val filterView = anchor.findViewWithTag<View>("TvApiFilterView") as? TvApiFilterView
        return filterView?.visibility == View.VISIBLE
    }


    /**
     * Each collector runs only while the activity is resumed and suspends otherwise.
     */
    private fun observeViewModel() {
        observeNavigationEvents()
        val purchaseEvent = baseController.purchaseEvent
        lifecycleScope.launchWhenResumed {
            ErrorFlowCollector(purchaseEvent, this@TVApiMainActivity)
        }
        val showForcedUpdate = baseController.showForcedUpdate
        lifecycleScope.launchWhenResumed {
            showForcedUpdate.collect { openForceUpdateScreen() }
        }
        val badgeEvent = baseController.badgeEvent
        lifecycleScope.launchWhenResumed {
            // One count is applied to every stored badge. A count of 0 hides them all, and a count
            // of 3 shows 3 on each.
            badgeEvent.collect { count ->
                badgeDrawableMap.values.forEach { badge ->
                    badge.setVisible(count > 0)
                    badge.setNumber(count)
                }
            }
        }
    }

    /**
     * Only the "more" item goes through bindIcon with the extra true argument, and its job
     * replaces any earlier one. Other items get their fallback icon. All icons use the
     * nav_icon_tint color list.
     */
    private fun loadNavigationIcon(icon: ImageView, component: NavigationComponent) {
        if (component.id == "more") {
            avatarJob?.cancel()
            avatarJob =
                lifecycleScope.launchWhenCreated {
                    baseController.componentIconProvider.bindIcon(
                        icon,
                        component,
                        true,
                        ContextCompat.getColorStateList(this@TVApiMainActivity, R.color.nav_icon_tint)
                    )
                }
        } else {
            lifecycleScope.launchWhenCreated {
                baseController.componentIconProvider.bindFallbackIcon(
                    icon,
                    component,
                    ContextCompat.getColorStateList(this@TVApiMainActivity, R.color.nav_icon_tint)
                )
            }
        }
    }

    /**
     * A count below 1 returns before any badge is created or stored, so no entry is added to the
     * map. With a maximum of 2 characters, a count of 12 is shown as "9+".
     */
    internal suspend fun showBadgeCount(componentIdAndLocation: String, index: Int) {
        val count = baseController.fetchZenvotoBadgeCount()
        if (count < 1) return
        val badge = navigation.getOrCreateBadge(index).apply {
            setVisible(true)
            setMaxCharacterCount(2)
            setBadgeTextColor(ContextCompat.getColor(this@TVApiMainActivity, DesignR.color.badge_text))
            setBackgroundColor(ContextCompat.getColor(this@TVApiMainActivity, DesignR.color.badge_background))
            setNumber(count)
        }
        badgeDrawableMap[componentIdAndLocation] = badge
    }

    /**
     * Bottom padding equals the sheet's peek height only while casting is connected, so content is
     * not hidden under the collapsed sheet. With clipToPadding off, content can still draw into
     * that area.
     */
    private fun applyCastPadding(state: Int) {
        val container = findViewById<ViewGroup>(R.id.fragmentContainer)
        val castPeekHeight = if (castView.isConnected()) castView.peekHeight else 0
        container.setPadding(
            container.paddingLeft,
            container.paddingTop,
            container.paddingRight,
            castPeekHeight
        )
        container.clipToPadding = false
        // Only a move into the collapsed state switches the transition back, and only when it is
        // not already START.
        if (state == BottomSheetBehavior.STATE_COLLAPSED && currentCastViewAnimationState != CastViewAnimationState.START) {
            collapseCastView()
        }
    }

    private fun expandCastView() {
        motionLayout.setTransition(R.id.transition_start, R.id.transition_end)
        currentCastViewAnimationState = CastViewAnimationState.END
    }

    /**
     * The collapse replaces whatever transition was active. The visible child fragment of the
     * container fragment is therefore asked again to pick the fullscreen or windowed transition.
     */
    private fun collapseCastView() {
        motionLayout.setTransition(R.id.transition_end, R.id.transition_start)
        currentCastViewAnimationState = CastViewAnimationState.START
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.childFragmentManager?.fragments?.firstOrNull { it.isVisible }
        currentFragment?.let { updateMotionForFragment(it) }
    }

    /**
     * Selects which direction of the fullscreen and windowed transition pair is active.
     */
    private fun setMotionFullscreen(isFullscreen: Boolean) {
        if (isFullscreen) {
            motionLayout.setTransition(R.id.transition_fullscreen, R.id.transition_windowed)
        } else {
            motionLayout.setTransition(R.id.transition_windowed, R.id.transition_fullscreen)
        }
    }

    /**
     * Whether the dialog shows depends only on isSettingEnabled.
     */
    private fun showUpdateIfNeeded() {
        if (baseController.isSettingEnabled()) {
            showUpdateDialog()
        }
    }

    /** Tells the user a newer version is out; the dialog can be dismissed, OK opens the update screen. */
    private fun showUpdateDialog() {
        DialogUtils.showDialog(this, title = "", message = "sg.ui.message.forced_update", shouldTranslate = true) { openForceUpdateScreen() }
    }

    /**
     * Defaults to the activity's own intent. The action is cleared after dispatch for every type,
     * including unknown ones. The launched jobs in the asset, reminder and download cases run
     * after the clear.
     */
    private fun handleDeepLink(intent: Intent? = getIntent()) {
        when (val deepLinkItem = intent?.getDeepLinkAction()) {
            is AuthenticationDeepLinkAction -> startAuthentication(deepLinkItem.authenticationFunction)
            is ContentDeepLinkAction.OpenAsset -> openAssetDeepLink(deepLinkItem)
            is ContentDeepLinkAction.OpenFragment -> openComponentType(deepLinkItem.componentType)
            is ContentDeepLinkAction.OpenReminder -> openReminder(deepLinkItem)
            is ContentDeepLinkAction.OpenDownload -> openDownloadScreen()
            is ContentDeepLinkAction.OpenWebView -> openWebPage(deepLinkItem.url)
            else -> Unit
        }
        intent?.clearDeepLinkAction()
    }

    /**
     * Fullscreen motion is set before the start component is added on top of the tab content.
     */
    private fun handleStartComponent(ui: UiStructure) {
        if (startComponentHandled) return
        startComponentHandled = true
        val navComponent = ui.startComponent ?: return
        setMotionFullscreen(true)
        with(ComponentNavigator) {
            supportFragmentManager.addTopComponent(navComponent)
        }
    }

    override val baseController: NavBarViewModel
        get() = activityViewModel

    /**
     * Back goes through a fixed order: collapse an expanded cast sheet, hide a visible filter
     * view, then let an analytics fragment with tracking enabled swallow it. After that, a
     * non-home bottom or start component returns to home, home sends the task to the background,
     * and anything else gets the default behavior.
     */
    public override fun onBackPressed() {
        if (castView.isExpanded()) {
            castView.collapse()
            return
        }
        if (isFilterViewVisible()) {
            dismissFilterView()
            return
        }
        // A NavigationFragment in the container is unwrapped to its current child, so the checks
        // below see the shown component.
        val fragment = when (
            val currentFragment =
                supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        ) {
            is NavigationFragment -> currentFragment.currentFragment
            else -> currentFragment
        }
        if (fragment is AnalyticsFragment && fragment.isEventTrackingEnabled) {
            return
        }
        when {
            (fragment is ComponentFragment<*> && (fragment.navigationComponent is BottomComponent || fragment.navigationComponent is StartComponent) && fragment.navigationComponent.id != "home") -> {
                if (fragment.navigationComponent is StartComponent) {
                    setMotionFullscreen(false)
                }
                // Replaces the activity intent and drops its earlier extras. The home request is
                // then opened with force_update and removed by handleComponentTypeExtra.
                intent = Intent().apply {
                    putExtra("component_type", ComponentType.DISCOVERY)
                    putExtra("component_id", "home")
                    putExtra("force_update", true)
                }
                refreshFromViewState()
            }
            (fragment is ComponentFragment<*> && fragment.navigationComponent.id == "home") -> {
                moveTaskToBack(true)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    override val pageId: String get() = getScreenLabel()

    override fun getEventName(): String {
        return ""
    }

    /**
     * Launches PIN verification, and onSuccess is handed over inside PinResultHandler.
     */
    override fun requirePin(onSuccess: () -> Unit) {
        norvaRenContract.launch(
            PinContractData(
                pinAction = PinAction.VERIFY,
                doOnResult = PinResultHandler(onSuccess)
            )
        )
    }

    fun setNavigationItemListener(listener: BottomNavigationView.OnNavigationItemSelectedListener?) {
        onNavigationItemSelectedListener = listener
    }

    override val topComponentId: String get() {
        return baseController.pageId
    }

    private val castViewSheetCallback = getBottomSheetCallback { _, newState ->
        if (fragmentContainer.childCount == 0) return@getBottomSheetCallback
        applyCastPadding(newState)
    }

    /**
     * The label is always bound, but it is visible only while debug mode is enabled. A layout
     * without the view skips this.
     */
    fun updateDebugLabel() {
        findViewById<TextView>(R.id.debug_label)?.apply {
            bindLabel(
                AssetLabel(
                    "Debug mode",
                    ContextCompat.getColor(
                        this@TVApiMainActivity,
                        R.color.debug_label_color
                    ), "debug_mode"
                )
            )
            visibility = if (!baseController.isDebugModeEnabled) View.GONE else View.VISIBLE
        }
    }

    /**
     * The fullscreen component is named by the enum constant's name, and the extras are passed
     * along as arguments.
     */
    override fun showSingleComponent(singleComponentType: SingleComponentType, arguments: Bundle?) {
        with(ComponentNavigator) {
            supportFragmentManager.showFullscreenComponent(
                FullscreenComponent(singleComponentType.name),
                arguments
            )
        }
    }

    /**
     * With no state yet, this does nothing. A populated state tries to open the component inside
     * the tabs with force_update. If that fails, the component is shown in
     * TVApiSingleComponentActivity with transition options. Any other state shows a translated
     * error snackbar.
     */
    override fun showNavComponent(type: ComponentType, navigationComponent: NavigationComponent, topComponentId: String?) {
        when(val navBarState = baseController.navBarState.value) {
            null -> return
            is ViewState.Populated -> {
                val opened = openComponent(navBarState.data.deviceProfile, type, topComponentId, true)
                if(!opened)
                {
                    val intent = Intent(this, TVApiSingleComponentActivity::class.java)
                    intent.putExtra("key_component_extra", navigationComponent as Parcelable)
                    startActivity(intent, makeTransitionOptions()?.toBundle())
                }
            }
            else -> {
                DialogUtils.showSnackbar(fragmentContainer, translator.translate("sg.ui.error.unknown"))
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An OK result for code 3 resets the bar to item 0 and then restarts the app. An OK result
        // for code 2 only restarts. Every other result is passed on to each fragment by hand.
        // super is called in all three cases.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            navigation.selectedItemId = 0
            ExApplication.restartApp(this)
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ExApplication.restartApp(this)
        } else {
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onFragmentViewReady(fm: FragmentManager, fragment: Fragment, view: View) {
        super.onFragmentViewReady(fm, fragment, view)
        // Every fragment view that becomes ready sets the fullscreen or windowed transition again.
        updateMotionForFragment(fragment)
    }

    /**
     * Bottom sheet dialogs leave the transition as it is. Other fragments are fullscreen only if
     * they are a BackPressHandler that reports fullscreen, and windowed otherwise.
     */
    fun updateMotionForFragment(fragment: Fragment) {
        when (fragment) {
            is BottomSheetDialogFragment -> return
            else -> setMotionFullscreen((fragment is BackPressHandler && fragment.isFullscreen()))
        }
    }

    /**
     * Styles the item views inside Material's menu view, found by their Material ids. The loop
     * covers only the created item views, and a missing component skips its item. Each icon is
     * forced to 24 by 20 dp.
     */
    private fun updateBottomNavItems(
        navComponents: List<NavigationComponent>,
        showMemberIcon: Boolean
    ) {
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView

        for (i in 0 until menuView.childCount) {
            val iconView = navComponents.getOrNull(i) ?: continue
            val itemView = menuView.getChildAt(i) as BottomNavigationItemView
            val labelView =
                itemView.findViewById<TextView>(MaterialR.id.navigation_bar_item_large_label_view)
            var iconDrawableImage =
                itemView.findViewById<ImageView>(MaterialR.id.navigation_bar_item_icon_view)
            iconDrawableImage.layoutParams.height =
                dpToPx(20, iconDrawableImage.context)
            iconDrawableImage.layoutParams.width =
                dpToPx(24, iconDrawableImage.context)
            iconDrawableImage.scaleType = ImageView.ScaleType.FIT_XY

            if (navComponents.size > i) {
                // When the component's icon equals this value and showMemberIcon is set, both
                // labels shrink to size 0 and the icon is styled as an avatar.
                if (iconView.icon == "e91c" && showMemberIcon) {
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0F)
                    itemView.findViewById<TextView>(MaterialR.id.navigation_bar_item_small_label_view)
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 0F)
                    iconDrawableImage = styleMemberIcon(iconDrawableImage)
                } else {

                    // Every other item gets a plain background, no label padding, and a 13sp label
                    // cut with an ellipsis at the end.
                    iconDrawableImage.background = ColorDrawable(
                        ContextCompat.getColor(
                            this@TVApiMainActivity,
                            DesignR.color.nav_item_background
                        )
                    )
                    labelView.setPadding(0, 0, 0, 0)
                    labelView.ellipsize = TextUtils.TruncateAt.END
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
                }
            }

            loadNavigationIcon(iconDrawableImage, iconView)
            lifecycleScope.launchWhenResumed {
                // Each badge request waits until the activity is resumed. The key is the component
                // id joined with the index, as used in badgeDrawableMap.
                showBadgeCount(iconView.id + i, i)
            }
        }
    }

    /**
     * Clears any tint so the avatar keeps its own colors, then pads the view and sizes it square
     * to avatar_size. Returns the same view it was given.
     */
    private fun styleMemberIcon(iconDrawableImage: ImageView): ImageView {
        var iconDrawableImage1 = iconDrawableImage
        iconDrawableImage1.setBackgroundResource(DesignR.drawable.fragment_item_profile_background)
        if (iconDrawableImage1.drawable != null) {
            DrawableCompat.setTintList(iconDrawableImage1.drawable, null)
        }
        iconDrawableImage1.setPadding(
            baseContext.resources
                .getDimensionPixelSize(CommonR.dimen.margin_min2)
        )
        val layoutParams = iconDrawableImage1.layoutParams
        layoutParams.width = baseContext.resources
            .getDimensionPixelSize(DesignR.dimen.avatar_size)
        layoutParams.height = layoutParams.width
        return iconDrawableImage1
    }

    private fun observeNavigationEvents() {
        // Emissions that arrive while the activity is not resumed are ignored here.
        baseController.consent.observe(this) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                lifecycleScope.launch { showGdprConsent() }
        }
    }

    /**
     * Reset in the finally block below, so an exception or cancellation during the popup does not
     * block later prompts.
     */
    private var consentShowing = false

    /** The consent popup, only while consent is still needed and not while it already shows. */
    private suspend fun showGdprConsent() {
        if (consentShowing) return
        consentShowing = true
        try {
            if (baseController.isConsentNeeded()) GdprConsentCoroutine(this)
        } finally {
            consentShowing = false
        }
    }

    // Changes the selected item without notifying the item selected listener
    private fun selectNavItemSilently(bottomNav: BottomNavigationView, itemId: Int) {
        // Detaches the listener so that changing selectedItemId does not trigger a new fragment
        // transaction, then reattaches the stored listener.
        bottomNav.setOnNavigationItemSelectedListener(null)
        bottomNav.selectedItemId = itemId
        bottomNav.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
    }

    private fun observeBackStack() {
        // While a NavigationFragment is in the container, a back stack change re-selects the
        // stored tab when the bar differs from it. Setting selectedItemId goes through the item
        // listener.
        supportFragmentManager.addOnBackStackChangedListener {
            val navHostFragment =
                supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            if (navHostFragment is NavigationFragment) {
                if (navigation.selectedItemId != baseController.selectedItemId) {
                    navigation.selectedItemId = baseController.selectedItemId
                }
            }
        }
    }

    /**
     * If the shown fragment is a bottom component, its list index becomes the selected tab. An
     * index outside the list changes nothing. A settings fragment that is not a bottom component
     * keeps the stored tab, reselected without the listener.
     */
    private fun syncNavWithFragment(deviceProfile: DeviceProfile) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        val currentFragment = if (fragment is NavigationFragment) fragment.currentFragment else fragment
        if (currentFragment is ComponentFragment<*> && currentFragment.navigationComponent is BottomComponent) {
            val component = currentFragment.navigationComponent
            val selectedItemId =
                deviceProfile.ui.indexOfComponent(component.mainComponent.type, component.id)
                    .takeIf { it in deviceProfile.ui.ui.indices }

            selectedItemId?.let {
                baseController.selectedItemId = it
                navigation.selectedItemId = baseController.selectedItemId
            }
            return
        }

        if (currentFragment is ComponentFragment<*> && currentFragment is TvApiSettingsFragment
            && currentFragment.navigationComponent !is BottomComponent
        ) {
            selectNavItemSilently(navigation, baseController.selectedItemId)
        }
    }
}
