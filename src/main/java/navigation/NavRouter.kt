/*
 * Dispatches a ShortNav entry to one NavHandler action, chosen by its component string. navigate
 * is the only public entry point: it applies the PIN gate and then calls route. Details and player
 * entries open an asset by id. Assets, collections and discovery entries are wrapped in a
 * NavComponent and bundled for a NAV_ASSETS_CONTENT single-component screen. The remaining
 * component strings push a typed nav component through showNavComponent.
 */
package navigation

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.InboxComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation

/**
 * Dispatches [ShortNav] entries to the corresponding host action.
 */
object NavRouter {
    /**
     * These are compared exactly and case-sensitively against ShortNav.component. For pushed
     * screens they also become the NavComponent name.
     */
    private const val NAV_COMPONENT_LIVETV = "livetv"
    private const val NAV_COMPONENT_MORE = "more"
    private const val NAV_COMPONENT_INBOX = "inbox"
    private const val NAV_COMPONENT_TVGUIDE = "guide"
    private const val NAV_COMPONENT_REPLAY = "library"
    private const val NAV_COMPONENT_ONDEMAND = "vod"
    private const val NAV_COMPONENT_COLLECTIONS = "collections"
    private const val NAV_COMPONENT_DETAILS = "details"
    private const val NAV_COMPONENT_PLAYER = "player"
    private const val NAV_COMPONENT_DISCOVERY = "discovery"
    private const val NAV_COMPONENT_ASSETS = "assets"

    /**
     * This is a fixed component id for the library route; the vod route passes the handler's
     * topComponentId instead.
     */
    private const val COMPONENT_ID_REPLAY = "replay"

    /**
     * PIN protection is honoured only from this feature level upward.
     */
    private const val NAV_ASSET_PARENTAl_CONTROL_FEATURE_LEVEL = 2

    private fun route(handler: NavHandler, navAsset: ShortNav) {
        // The when has no else branch, so a null or unrecognised component string does nothing.
        when (navAsset.component) {
            NAV_COMPONENT_ASSETS -> openAssets(handler, navAsset)
            NAV_COMPONENT_COLLECTIONS -> openCollection(handler, navAsset)
            NAV_COMPONENT_DETAILS -> openDetails(handler, navAsset)
            NAV_COMPONENT_DISCOVERY -> openDiscovery(handler, navAsset)
            NAV_COMPONENT_INBOX -> openInbox(handler, navAsset)
            NAV_COMPONENT_LIVETV -> openLiveTv(handler, navAsset)
            NAV_COMPONENT_PLAYER -> openPlayer(handler, navAsset)
            NAV_COMPONENT_REPLAY -> openLibrary(handler, navAsset)
            NAV_COMPONENT_MORE -> openMore(handler, navAsset)
            NAV_COMPONENT_TVGUIDE -> openGuide(handler, navAsset)
            NAV_COMPONENT_ONDEMAND -> openVod(handler, navAsset)
        }
    }

    fun navigate(handler: NavHandler, navAsset: ShortNav, featureLevel: Int) {
        // A null pinProtected counts as unprotected. For example, featureLevel 1 with pinProtected
        // true routes straight away. Level 2 routes only inside requirePin's success callback.
        if (featureLevel >= NAV_ASSET_PARENTAl_CONTROL_FEATURE_LEVEL && navAsset.pinProtected == true) {
            handler.requirePin { route(handler, navAsset) }
        } else {
            route(handler, navAsset)
        }
    }

    /**
     * The fallback order is label, then componentTitle, then title. The result becomes the
     * screen's title argument.
     */
    private fun resolveLabel(navAsset: ShortNav): String? = navAsset.label ?: navAsset.componentTitle ?: navAsset.title

    private fun openAssets(handler: NavHandler, navAsset: ShortNav) {
        // The last argument is the raw label, not the resolveLabel fallback, so it may be null.
        val component = AssetsComponent(
            navAsset.source,
            navAsset.params?.name,
            navAsset.params?.group,
            navAsset.params?.sort,
            navAsset.params?.query,
            navAsset.label
        )

        showComponent(handler, navAsset, component)
    }

    private fun openCollection(handler: NavHandler, navAsset: ShortNav) {
        val component = CollectionComponent(
            navAsset.id,
            navAsset.source,
            navAsset.params?.name,
            navAsset.params?.group,
            navAsset.params?.sort,
            navAsset.label,
            navAsset.params?.initialGroup
        )

        showComponent(handler, navAsset, component)
    }

    private fun openDetails(handler: NavHandler, navAsset: ShortNav) {
        // If params or assetId is null, nothing happens.
        navAsset.params?.assetId?.let {
            handler.goToDetailsFromNavAsset(it)
        }
    }

    private fun openDiscovery(handler: NavHandler, navAsset: ShortNav) {
        // A missing params name becomes an empty string.
        val component = DiscoveryComponent(navAsset.source, navAsset.params?.name ?: "")

        showComponent(handler, navAsset, component)
    }

    private fun openInbox(handler: NavHandler, navAsset: ShortNav) {
        val component = InboxComponent()

        // Inbox, live TV, more and guide all push a component with no constructor arguments and a
        // null component id.
        pushComponent(handler, NavComponent(NAV_COMPONENT_INBOX, navAsset, component), ComponentType.INBOX, null)
    }

    private fun openLiveTv(handler: NavHandler, navAsset: ShortNav) {
        val component = LiveTvComponent()

        pushComponent(handler, NavComponent(NAV_COMPONENT_LIVETV, navAsset, component), ComponentType.LIVETV, null)
    }

    private fun openPlayer(handler: NavHandler, navAsset: ShortNav) {
        navAsset.params?.assetId?.let {
            // This is the same as the details route, except that autoPlay is true.
            handler.goToDetailsFromNavAsset(it, true)
        }
    }

    /**
     * This builds the same LibraryComponent, ComponentType and nav name as openVod; only the
     * component id passed to showNavComponent differs.
     */
    private fun openLibrary(handler: NavHandler, navAsset: ShortNav) {
        val component = LibraryComponent(
            navAsset.source, navAsset.params?.name ?: "", navAsset.params?.root ?: "",
            navAsset.label
                ?: ""
        )

        pushComponent(
            handler,
            NavComponent(NAV_COMPONENT_REPLAY, navAsset, component),
            ComponentType.LIBRARY,
            COMPONENT_ID_REPLAY
        )
    }

    private fun openMore(handler: NavHandler, navAsset: ShortNav) {
        val component = SettingsComponent()

        pushComponent(handler, NavComponent(NAV_COMPONENT_MORE, navAsset, component), ComponentType.MORE, null)
    }

    private fun openGuide(handler: NavHandler, navAsset: ShortNav) {
        val component = GuideComponent()

        pushComponent(handler, NavComponent(NAV_COMPONENT_TVGUIDE, navAsset, component), ComponentType.GUIDE, null)
    }

    private fun openVod(handler: NavHandler, navAsset: ShortNav) {
        // The component id here comes from the handler at call time, not from a constant.
        val component = LibraryComponent(
            navAsset.source, navAsset.params?.name ?: "", navAsset.params?.root ?: "",
            navAsset.label
                ?: ""
        )

        pushComponent(
            handler,
            NavComponent(NAV_COMPONENT_REPLAY, navAsset, component),
            ComponentType.LIBRARY,
            handler.topComponentId
        )
    }

    private fun showComponent(handler: NavHandler, navAsset: ShortNav, navigationComponent: UiNavigation) {
        // The NavComponent travels as the parcelable "current_navigation_component" argument. Its
        // selected menu title is the entry's internalTitle.
        val component = NavComponent(
            navAsset.componentTitle ?: "",
            navAsset.title,
            navAsset.label,
            null,
            navigationComponent,
            selectedMenuTitle = navAsset.internalTitle
        )

        // Every key here has to match what NavFragment reads from its arguments.
        val bundle = Bundle().apply {
            // This flag makes the hosting fragment hide its own toolbar and pass its title to the
            // discovery child.
            if (navigationComponent.type == ComponentType.DISCOVERY) {
                putBoolean("inner_discovery_with_toolbar", true)
            }
            putSerializable("nav_asset", navAsset)
            putString("nav_type", navAsset.component)
            putString("title_key", resolveLabel(navAsset))
            // page_id is set only when it is not blank; otherwise the receiving fragment forwards
            // an empty string.
            handler.pageId.takeIf { it.isNotBlank() }?.let { putString("page_id", it) }
            putParcelable("current_navigation_component", component)
        }

        handler.showSingleComponent(SingleComponentType.NAV_ASSETS_CONTENT, bundle)
    }

    /**
     * This delegates directly to the handler, passing an optional component id.
     */
    private fun pushComponent(
        handler: NavHandler,
        navComponent: NavigationComponent,
        type: ComponentType,
        componentId: String?
    ) {
        handler.showNavComponent(type, navComponent, componentId)
    }
}
