/*
 * Builds and commits fragment transactions that move the TV UI between pages inside the single
 * ViewIds.fragmentContainer. Most show methods first make or reuse a fragment and stamp its
 * arguments with an analytics page_id through setPageIdArgument. They then replace or add the
 * fragment in a transaction that is committed only while the FragmentManager is not destroyed.
 * Component ids and filter queries serve as tags and back-stack names, so findFragmentByTag and
 * BackStackUtils can reuse or return to an existing page. openAsset instead logs a discovery click
 * when a row title is given and hands off to the Context openAsset extension.
 */
package app.norvator.tv.norvator.tvapi

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.di.core.BackStackUtils
import app.injection.OfflineDownloadsFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.components.DownloadComponent
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import extensions.setSharedElementName
import extensions.sharedElementName
import app.ui.navbar.NavigationFragment
import app.di.ViewIds
import util.SharedElementTransition
import util.getFragmentLabel
import util.openAsset

object ComponentNavigator {

    /**
     * The explicit analyticsPageId wins over this manager's getFragmentLabel; a null or blank
     * result leaves any existing page_id untouched. Example: "home" stores "home", while null with
     * a blank label stores nothing.
     */
    private fun FragmentManager.setPageIdArgument(fragment: Fragment, analyticsPageId: String? = null) {
        val arguments = (fragment.arguments ?: Bundle())

        val currentPageId = (analyticsPageId ?: getFragmentLabel())?.takeIf { it.isNotBlank() }
        currentPageId?.let { arguments.putString("page_id", it) }

        // Writing the bundle back matters when the fragment had no arguments and a new bundle was
        // created above.
        fragment.arguments = arguments
    }

    fun openAsset(
        context: Context,
        pageId: String,
        shortAsset: ShortAsset,
        rowTitle: String? = null,
        autoPlay: Boolean = false,
        playlist: String? = null,
        feedPos: Int? = null,
        assetPos: Int? = null,
        feedID: String? = null,
        isRestart: Boolean = false,
    ) {
        // The click event is sent only for a non-null rowTitle, which fills the event's feedID
        // field; the feedID parameter goes only to context.openAsset, and positions are passed as
        // strings or null.
        rowTitle?.let {
            ExApplication.getAppComponent().getAnalyticsTracker().eventDiscoveryAssetClicked(
                pageId = pageId,
                feedID = it,
                title = shortAsset.title,
                feedPos = feedPos?.toString(),
                assetPos = assetPos?.toString()
            )
        }
        context.openAsset(
            shortAsset,
            playAsset = autoPlay,
            playlist = playlist,
            feedPos = feedPos,
            assetPos = assetPos,
            feedID = feedID,
            isRestart = isRestart
        )
    }

    fun FragmentManager.showBottomComponent(
        bottomComponent: NavigationComponent,
        selectedTopComponentId: String? = null,
        analyticsPageId: String? = null
    ) {
        // If the bottom page is already shown or is in the back stack, clearing the back stack
        // returns to it; selectedTopComponentId and analyticsPageId are then not applied.
        if (findFragmentByTag(bottomComponent.id) != null || BackStackUtils.isInBackStack(
                this,
                bottomComponent.id
            )
        ) {
            BackStackUtils.clearBackStack(this)
        } else {
            val componentFragment = ComponentFragment.newInstance(
                bottomComponent,
                selectedTopComponentId = selectedTopComponentId
            )
            setPageIdArgument(componentFragment, analyticsPageId)
            with(beginTransaction()) {
                // The component id tag is what the check above finds next time, and with no
                // back-stack entry the bottom page becomes the new root.
                replace(ViewIds.fragmentContainer, componentFragment, bottomComponent.id)
                if (!isDestroyed) {
                    commit()
                }
            }
        }
    }

    fun FragmentManager.showFullscreenComponent(
        fullscreenComponent: FullscreenComponent,
        arguments: Bundle?,
        sharedViews: List<View> = emptyList(),
        targetFragment: Fragment? = null,
        requestCode: Int = 0
    ) {
        // A fragment already tagged with this id is reused and the given arguments are not applied
        // to it; otherwise a new fullscreen ComponentFragment receives them.
        val fragment = findFragmentByTag(fullscreenComponent.id)
            ?: ComponentFragment.newFullscreenInstance(fullscreenComponent, arguments)

        // With the defaults, this sets a null target and request code 0.
        fragment.setTargetFragment(targetFragment, requestCode)
        setPageIdArgument(fragment)

        with(beginTransaction()) {
            // The first fragment in an empty manager is not stacked, so Back never returns to an
            // empty container; later ones are.
            if (fragments.isNotEmpty()) {
                addToBackStack(null)
            }

            // Only views that carry a shared element name join the transition; the others are
            // skipped.
            sharedViews.forEach { view ->
                view.sharedElementName()?.let { addSharedElement(view, it) }
            }

            replace(ViewIds.fragmentContainer, fragment)
            if (!isDestroyed) {
                commit()
            }
        }
    }

    fun FragmentManager.showNavigationComponent(
        component: NavigationComponent,
        selectedTopComponentId: String? = null,
        topComponent: NavigationComponent? = null,
        topComponents: List<NavigationComponent>? = null,
        forceUpdate: Boolean = false
    ) {

        val existingFragment = findFragmentByTag(component.id)
        // An entry stacked under a page it opened (such as its search) comes back by clearing the
        // back stack, as in showBottomComponent.
        if (existingFragment != null && !forceUpdate && backStackEntryCount > 0) return BackStackUtils.clearBackStack(this)

        // Without forceUpdate, the fragment under this tag is taken to be a NavigationFragment and
        // is refreshed and reused rather than rebuilt.
        val navigationFragment = if (existingFragment != null && !forceUpdate) {
            (existingFragment as NavigationFragment).also { it.refresh() }
        } else {
            val fragment = NavigationFragment(
                component,
                selectedTopComponentId,
                topComponent,
                topComponents
            )
            setPageIdArgument(fragment)
            fragment
        }

        with(beginTransaction()) {
            // As primary navigation fragment, its child fragment manager gets back presses before
            // this manager does.
            setPrimaryNavigationFragment(navigationFragment)
            replace(ViewIds.fragmentContainer, navigationFragment, component.id)
            if (!isDestroyed) {
                commit()
            }
        }
    }

    fun FragmentManager.showDownloads(title: String? = null, arguments: Bundle? = null) {
        val fragment = OfflineDownloadsFragment()
        setPageIdArgument(fragment)

        // The caller's arguments are merged last, so they override page_id, the fullscreen flag or
        // the navigation component if they carry the same keys; title falls back to
        // "sg.ui.download".
        val bundle = (fragment.arguments ?: Bundle()).apply {
            putBoolean("key_is_fullscreen", true)
            putParcelable(
                "current_navigation_component",
                NavComponent(
                    "download",
                    "My Downloads",
                    title ?: "sg.ui.download",
                    null,
                    DownloadComponent()
                )
            )
            arguments?.let { putAll(it) }
        }
        fragment.arguments = bundle

        with(beginTransaction()) {
            // Downloads are always stacked, so Back returns to the page that opened them.
            addToBackStack(null)
            replace(ViewIds.fragmentContainer, fragment)
            if (!isDestroyed) {
                commit()
            }
        }
    }

    fun showFilterComponents(
        fragmentManager: FragmentManager,
        topComponent: NavigationComponent,
        topComponents: List<NavigationComponent>,
        currentFilterComponent: FilterComponent,
        filterComponents: List<FilterComponent>,
        secondFilterComponent: FilterComponent?,
        allSecondFilterComponents: List<FilterComponent>?
    ) {

        // The second filter's query, when present, names the page; it is used both to look up a
        // fragment to reuse and as the replace tag, so each filter pair maps to one fragment.
        val filterTag = secondFilterComponent?.query ?: currentFilterComponent.query
        val filterFragment =
            fragmentManager.findFragmentByTag(filterTag)
                ?: ComponentFragment.newFilterInstance(
                    topComponent = topComponent,
                    topComponentStack = topComponents,
                    currentFilterComponent = currentFilterComponent,
                    allCurrentFilterComponents = filterComponents,
                    secondFilterComponent = secondFilterComponent,
                    allSecondFilterComponents = allSecondFilterComponents
                )

        fragmentManager.setPageIdArgument(filterFragment)

        with(fragmentManager.beginTransaction()) {
            // Fades are set for enter, exit and both pop directions.
            setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            addToBackStack(null)
            replace(
                ViewIds.fragmentContainer,
                filterFragment,
                secondFilterComponent?.query ?: currentFilterComponent.query
            )
            if (!fragmentManager.isDestroyed) {
                commit()
            }
        }
    }

    fun FragmentManager.addTopComponent(
        topComponent: NavigationComponent,
        sharedViews: List<View> = emptyList(),
    ) {
        val arguments = bundleOf("arrow" to true)
        // The fragment is built with an empty top stack, search disabled and an "arrow" argument
        // set to true.
        val componentFragment = ComponentFragment.newInstance(
            component = topComponent,
            topComponentStack = emptyList(),
            additionalArguments = arguments,
            disableSearch = true
        )

        setPageIdArgument(componentFragment)

        with(beginTransaction()) {
            // Existing fragments are hidden, not removed, so they keep their state, and popping
            // this entry shows them again; with no fragments there is nothing to return to, so
            // nothing is stacked.
            if (fragments.isNotEmpty()) {
                fragments.forEach { hide(it) }
                addToBackStack(null)
            }

            sharedViews.forEach { view ->
                view.sharedElementName()?.let { addSharedElement(view, it) }
            }

            add(ViewIds.fragmentContainer, componentFragment)
            if (!isDestroyed) {
                commit()
            }
        }
    }

    fun showTopComponent(
        fragmentManager: FragmentManager,
        topComponent: NavigationComponent,
        sharedElement: View?,
        topComponents: List<NavigationComponent>
    ) {
        val topComponentFragment = ComponentFragment.newInstance(
            component = topComponent,
            topComponentStack = topComponents
        )
        fragmentManager.setPageIdArgument(topComponentFragment)

        // popBackStack with flags 0 removes everything above the entry named with this id and
        // keeps that entry, so the page comes back and the fragment built above is not used.
        if (BackStackUtils.isInBackStack(fragmentManager, topComponent.id)) {
            fragmentManager.popBackStack(topComponent.id, 0)
            return
        }

        // A top component without a parent replaces the current top page instead of stacking on
        // it. Example: home → A → B, both without parents, leaves home → B.
        if (BackStackUtils.hasFragment(BackStackUtils.topFragment(fragmentManager)) && !topComponent.hasParentComponent) {
            fragmentManager.popBackStack()
        }

        with(fragmentManager.beginTransaction()) {
            setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            if (sharedElement != null) {
                // The view's transition name is set to the component id so it matches the name
                // given to addSharedElement.
                topComponentFragment.sharedElementEnterTransition =
                    SharedElementTransition(sharedElement.context)
                sharedElement.setSharedElementName(topComponent.id)

                addSharedElement(sharedElement, topComponent.id)
            }
            // The entry is named with the component id, the name that popBackStack above uses to
            // return here.
            addToBackStack(topComponent.id)
            replace(ViewIds.fragmentContainer, topComponentFragment, topComponent.id)
            if (!fragmentManager.isDestroyed) {
                commit()
            }
        }
    }
}
