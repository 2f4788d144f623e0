/*
 * Hosts one routed navigation entry as a child screen. Its arguments come from the bundle
 * NavRouter.showComponent builds. onViewCreated reads the ShortNav first, because showContent and
 * getEventName both depend on it. It then clears the toolbar background and calls showContent,
 * which turns the entry's component string into a ComponentType and creates a child fragment for
 * it. That child receives a fresh bundle and replaces the content container on the child back
 * stack.
 */
package navigation

import android.os.Bundle
import android.view.View
import app.analytics.TrackableEvent
import app.di.ResourceIds
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.ui.navbar.BackPressHandler
import activity.base.BaseFragment
import java.util.Locale

/*
* this fragment will take navAsset as an argument
* */
class NavFragment : BaseFragment(), BackPressHandler, TrackableEvent {
    /**
     * These argument keys must match the literal strings NavRouter.showComponent writes, or the
     * reads below find nothing.
     */
    companion object {
        private const val NAV_ASSET_KEY = "nav_asset"
        private const val NAV_TITLE_KEY = "title_key"
        private const val NAV_NAVIGATION_COMPONENT = "current_navigation_component"
        private const val INNER_DISCOVERY_KEY = "inner_discovery_with_toolbar"
    }

    private lateinit var navAsset: ShortNav

    override val contentLayoutRes: Int? by lazy { ResourceIds.fragmentNavContent }

    /**
     * Computed once on first access and run through the translator; if the title argument is
     * missing it falls back to an empty string.
     */
    override val titleText: String by lazy { requireArguments().getString(NAV_TITLE_KEY)?.let { translator.translate(it) } ?: "" }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readNavAsset()
        clearToolbarBackground()
        showContent()
    }

    private fun readNavAsset() {
        navAsset = requireArguments().getSerializable(NAV_ASSET_KEY) as ShortNav
    }

    private fun showContent() {
        // Enum valueOf needs an exact constant name and throws IllegalArgumentException otherwise;
        // for example "discovery" becomes "DISCOVERY". A null component leaves the type null, so
        // no child is created.
        val navAssetType = navAsset.component?.let { ComponentType.valueOf(it.uppercase(Locale.getDefault())) }

        val childFragment = navAssetType?.let { ComponentFragment.ComponentFactory.create(it) }

        val transaction = childFragmentManager.beginTransaction()
        val navigationComponent = arguments?.getParcelable<NavigationComponent>(NAV_NAVIGATION_COMPONENT)
        // getBoolean returns false for an absent key, so this is null only when there are no
        // arguments at all; the key and toolbar title are then forwarded with the value false.
        val innerHasDiscovery = arguments?.getBoolean(INNER_DISCOVERY_KEY)

        // If either the child or the parcelled component is missing, nothing is added to the
        // container, but the toolbar may still be hidden below.
        if (childFragment != null && navigationComponent != null) {
            val bundle = Bundle().apply {
                putParcelable(NAV_NAVIGATION_COMPONENT, navigationComponent)
                putString("page_id", arguments?.getString("page_id") ?: "")
                putString("current_page_id", navAsset.internalTitle)
                putBoolean("toolbar_invisibility", true)
                innerHasDiscovery?.let {
                    putBoolean(INNER_DISCOVERY_KEY, it)
                    putString("toolbar_title", titleText)
                }
                putBoolean("key_is_fullscreen", true)
            }
            childFragment.apply {
                arguments = bundle
            }
            // Adding the transaction to the child back stack lets popping it undo the replace.
            transaction.addToBackStack(null)
            transaction.replace(ViewIds.navContentContainer, childFragment)
            transaction.commit()
        }

        // When the inner discovery screen shows its own toolbar (it was told so through the
        // forwarded key and title), this fragment's toolbar is hidden so only one toolbar is
        // visible.
        if (innerHasDiscovery == true) toolbar.visibility = View.GONE
    }

    private fun clearToolbarBackground() {
        toolbar.background = null
    }

    /**
     * Uses the BackPressHandler default instead of the value inherited from BaseFragment.
     */
    override val isToolbarVisible: Boolean
        get() = super<BackPressHandler>.isToolbarVisible

    /**
     * Before onViewCreated has read the asset, this returns an empty name; after that it falls
     * back from internalTitle to componentTitle to title.
     */
    override fun getEventName(): String =
        if (::navAsset.isInitialized) navAsset.internalTitle ?: navAsset.componentTitle ?: navAsset.title else ""
}
