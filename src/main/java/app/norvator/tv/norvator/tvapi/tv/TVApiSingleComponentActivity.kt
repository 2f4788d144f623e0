/*
 * Shows one navigation component from the launching intent as a full-screen fragment, with a cast
 * sheet along the bottom. onCreate puts the fragment in the container first, then wires the cast
 * view, whose sheet callback pads the container so content clears the mini controller. Back
 * collapses an expanded cast sheet, or finishes with a result saying whether the fragment's
 * content changed, plus any deletable passed in. Fragment navigation requests swap in another
 * navigation component in the same container, hand fullscreen components to ComponentNavigator, or
 * fetch an asset through the view model before opening it.
 */
package app.norvator.tv.norvator.tvapi.tv

import app.analytics.TrackableEvent
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.getDeletable
import app.norvator.tv.norvator.model.tvapi.putDeletable
import app.norvator.tv.norvator.tvapi.AnalyticsFragment
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.di.core.ActivityViewModelStoreProvider
import extensions.getBottomSheetCallback
import app.di.core.ViewModelFactoryProvider
import kotlinx.coroutines.launch
import navigation.NavHandler
import norvaren.PinAction
import norvaren.PinContractData
import norvaren.PinOutcome
import playback.BaseViewBinder
import app.di.factory.ShortAssetRepository
import app.di.ResourceIds
import app.di.ViewIds
import app.ui.StoreViewModel
import app.ui.navbar.BaseActivity
import util.ImmersiveModeHelper
import util.getScreenLabel
import util.openAsset

/**
 * Activity containing a single TV API component in full screen.
 */
class TVApiSingleComponentActivity : BaseActivity(), TrackableEvent, NavHandler {

    /**
     * Reads through to the activity-scoped view model, where showNavigationComponent stores the id
     * of each component it shows.
     */
    override val topComponentId: String
        get() = activityViewModel.topComponentId

    val activityViewModel: ShortAssetRepository by ViewModelLazy(
        ShortAssetRepository::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider
    )

    override val baseController: StoreViewModel
        get() = activityViewModel

    private lateinit var castView: CastView
    /**
     * Set only by showNavigationComponent; showNavComponent passes no deletable, so navigating
     * inside this activity clears it and finishWithResult then leaves it out of the result.
     */
    private var currentDeletableType: DeletableType? = null

    private val castViewId = ViewIds.castView

    /**
     * Binding the cast view expands the sheet to full controls.
     */
    private val castViewCallback = object : BaseViewBinder() {
        override fun bind(view: View) {
            openCastControls()
        }

        private fun openCastControls() {
            castView.expand()
        }

        override fun onRecycle() {}
    }

    /**
     * Both callback arguments are ignored, so every sheet change recomputes the padding.
     */
    private val castViewSheetCallback: BottomSheetBehavior.BottomSheetCallback = getBottomSheetCallback { _, _ ->
        updateContentPadding()
    }

    // Keeps the component content above the collapsed cast sheet
    private fun updateContentPadding() {
        val container: ViewGroup = findViewById(ViewIds.componentContainer)
        // For example, with the mini controller shown and a peek height of 120 px, the bottom
        // padding becomes 120; otherwise it drops to 0.
        val peekHeight = if (castView.isMiniControllerShown()) castView.peekHeight else 0
        container.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight, peekHeight)
        // Lets scrolling content draw into the padded strip instead of being cut off above it.
        container.clipToPadding = false
    }

    override fun onBackPressed() {
        if (castView.isExpanded()) {
            castView.collapse()
        } else {
            when (val fragment = supportFragmentManager.findFragmentById(ViewIds.componentContainer)) {
                is AnalyticsFragment -> {
                    // An AnalyticsFragment with event tracking enabled makes back do nothing here.
                    // A fragment that is not a ComponentFragment reports no change.
                    if (!fragment.isEventTrackingEnabled) finishWithResult((fragment as? ComponentFragment<*>)?.hasContentChanged() ?: false)
                }

                else -> finishWithResult((fragment as? ComponentFragment<*>)?.hasContentChanged() ?: false)
            }
        }
    }

    private fun finishWithResult(hasContentChanged: Boolean) {
        val resultIntent = Intent()
        // The caller reads this key to decide whether to reload.
        resultIntent.putExtra("refresh_needed", hasContentChanged)
        currentDeletableType?.let {
            resultIntent.putDeletable(it)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        postponeEnterTransition()
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already inflated.
        setContentView(ResourceIds.singleComponentLayout)
        super.onCreate(savedInstanceState)
        ImmersiveModeHelper.makeStatusBarTransparent(this)
        // Without the component extra the activity finishes. finish() does not return, so the cast
        // setup below still runs.
        intent.getParcelableExtra<NavigationComponent>("key_component_extra")?.let {
            showNavigationComponent(it, intent.getDeletable())
        } ?: finish()
        castView = findViewById(castViewId)
        castView.setup(this, castViewCallback)
        castView.addBottomSheetCallback(castViewSheetCallback)
        startPostponedEnterTransition()
        hideProgress()
    }

    private fun showNavigationComponent(navigationComponent: NavigationComponent, deletableParcelType: DeletableType? = null) {
        currentDeletableType = deletableParcelType
        activityViewModel.topComponentId = navigationComponent.id
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ComponentFragment.newInstance(componentType = navigationComponent.mainComponent.type)
        val args = Bundle()
        // Only DISCOVERY components get the toolbar flag.
        if (navigationComponent.mainComponent.type == ComponentType.DISCOVERY) {
            args.putBoolean("inner_discovery_with_toolbar", true)
        }
        args.putParcelable("current_navigation_component", navigationComponent)
        deletableParcelType?.let {
            args.putDeletable(it)
        }
        fragment.arguments = args
        transaction.replace(ViewIds.componentContainer, fragment)
        // The commit is skipped once the activity is destroyed, because the fragment manager
        // cannot take transactions then.
        if (!isDestroyed) {
            transaction.commit()
        }
    }

    override fun showSingleComponent(singleComponentType: SingleComponentType, arguments: Bundle?) {
        with(ComponentNavigator) {
            supportFragmentManager.showFullscreenComponent(
                fullscreenComponent = FullscreenComponent(singleComponentType.name),
                arguments = arguments
            )
        }
    }

    /**
     * The type and topComponentId arguments are unused; the top id comes from
     * navigationComponent.id instead.
     */
    override fun showNavComponent(
        type: ComponentType,
        navigationComponent: NavigationComponent,
        topComponentId: String?,
    ) {
        showNavigationComponent(navigationComponent)
    }

    override fun goToDetailsFromNavAsset(assetId: String, autoPlay: Boolean) {
        // The lookup runs in lifecycleScope, so it is cancelled with the activity. A null asset
        // opens nothing.
        lifecycleScope.launch {
            activityViewModel.getShortAsset(assetId)?.let {
                this@TVApiSingleComponentActivity.openAsset(it, autoPlay)
            }
        }
    }

    override fun requirePin(onSuccess: () -> Unit) {
        // onSuccess runs only on SUCCESSFUL_VERIFICATION. Any other outcome is dropped silently.
        norvaRenContract.launch(PinContractData(PinAction.VERIFY) { result ->
            if (result == PinOutcome.SUCCESSFUL_VERIFICATION) {
                onSuccess()
            }
        })
    }

    override fun getEventName(): String = ""
    /**
     * Recomputed from getScreenLabel on every read.
     */
    override val pageId: String
        get() = getScreenLabel()
}
