/*
 * Shows the service plans of a package passed in the fragment arguments and lets the user open a
 * plan's offer, buy a plan or open the terms and privacy pages. In onViewCreated the fragment
 * injects its fields, binds views, reads the package argument and starts two collectors on the
 * view model: one rebuilds the plan list on each emission, the other drives the progress bar from
 * payment events. A purchase tap either shows a sign-in bottom sheet or starts a purchase through
 * the view model, depending on isBillingEnabled. The sheet answers through a fragment result
 * listener that may launch the login contract. A successful login or a finished payment clears the
 * back stack.
 */
package app.session2

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.TrackableEvent
import app.di.LayoutIds
import app.di.ViewIds
import app.di.core.AppComponentProvider
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.di.core.clearBackStack
import app.login2.TvApiLoginContract
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.ListDividerDecoration
import app.ui.navbar.BackPressHandler
import app.di.DrawableIds
import zenvoto.ZenvotoHelper
import kotlinx.coroutines.launch
import login.GenericActionsBottomSheetDialog as GenericActionsBottomSheet
import payment.BasePaymentManager
import util.openSignup
import util.openWebPage
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * getEventName supplies "package_selection", which serves as the screen name in every analytics
 * call made here.
 */
class PackageSelectionFragment : Fragment(LayoutIds.fragment_package_selection), BackPressHandler, TrackableEvent {

    /**
     * Filled by the explicit injection call in onViewCreated rather than by a constructor, so it
     * must not be read before that call.
     */
    @Inject
    lateinit var zenvotoHelper: ZenvotoHelper

    /**
     * Fetched from AppComponentProvider on each access instead of being stored.
     */
    private val analytics: AnalyticsTracker get() = AppComponentProvider.getAnalyticsTracker()

    private lateinit var plansRecyclerView: RecyclerView
    private lateinit var progressbar: ContentLoadingProgressBar
    /**
     * Null until the first plan list arrives, then replaced by a new adapter on every emission.
     */
    private var packageDetailsAdapter: PlanListAdapter? = null
    private val viewModel: PackagesViewModel by createViewModelLazy(
        PackagesViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProvider
    )
    /**
     * Assigned in onViewCreated before readPackageArguments, because the adapter built from the
     * plans flow reads it.
     */
    private lateinit var langCode: String
    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, which
     * activity result registration requires; the callback gets the login outcome.
     */
    private val loginViaTvapi =
        registerForActivityResult(TvApiLoginContract()) { success ->
            onLoginResult(success)
        }

    /**
     * requireArguments throws if there is no bundle, but a missing or wrongly typed package entry
     * instead closes the screen with a back press and skips loading and observation.
     */
    private fun readPackageArguments() {
        (requireArguments().getSerializable(KEY_PACKAGE_DATA) as? PackagesModel)?.also { packageDetail ->
            viewModel.loadPlans(packageDetail)
            observeState(packageDetail)
        } ?: run {
            requireActivity().onBackPressed()
        }
    }

    /**
     * getProvision is called inside the lifecycle coroutine; if the fragment has lost its context
     * by the time it returns, nothing is opened.
     */
    private fun loadProvision() {
        lifecycleScope.launch {
            context?.openSignup(viewModel.getProvision())
        }
    }


    /**
     * Both collectors are tied to the view lifecycle and run only while resumed, so they pause off
     * screen and end when the view is destroyed.
     */
    private fun observeState(packageDetail: PackagesModel) {
        val plans = viewModel.plans
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            plans.collect { setupPlansAdapter(packageDetail, it) }
        }

        // Loading shows the bar; Done hides it and clears the back stack; any other event only
        // hides it.
        val paymentState = viewModel.getPaymentState()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            paymentState.collect { event ->
                when (event) {
                    is BasePaymentManager.ContentEvent.Loading -> progressbar.show()
                    is BasePaymentManager.ContentEvent.Done -> {
                        progressbar.hide()
                        clearBackStack()
                    }

                    else -> progressbar.hide()
                }
            }
        }
    }

    /**
     * A fresh adapter is built per emission, so a previously selected plan is not carried over to
     * the new list.
     */
    private fun setupPlansAdapter(
        packageDetail: PackagesModel,
        plans: List<ServicePlan>
    ) {
        packageDetailsAdapter = PlanListAdapter(
            plans = plans,
            packageData = packageDetail.packageData,
            langCode = langCode,
            translator = viewModel.translator,
            callback = object : PlanListAdapter.PackageCallbacks {
                override fun onPlanDetailsClicked(selectedPlan: ServicePlan) {
                    analytics.trackPackageDetails(packageDetail.packageData.packageId)
                    showPackageOffer(packageDetail, selectedPlan)
                }

                override fun onActionClicked(selectedPlan: ServicePlan) {
                    // A visible progress bar marks a payment in progress, so further purchase taps
                    // are ignored until it hides.
                    if (progressbar.visibility == View.VISIBLE) return
                    analytics.trackPlanSelected(
                        packageDetail.packageData.packageId,
                        selectedPlan.productID,
                        getEventName()
                    )
                    handlePlanPurchase(selectedPlan)
                }

                override fun onPlanSelected(plan: ServicePlan) {
                    analytics.trackPackageSelected(
                        packageDetail.packageData.packageId,
                        plan.productID
                    )
                    // indexOf relies on equality; a plan not found in this list yields -1.
                    packageDetailsAdapter?.selectPlan(plans.indexOf(plan))
                }

                override fun onLegalLinkClicked(purchaseUrl: PlanFooterViewHolder.LegalLink) {
                    trackLegalLink(purchaseUrl)
                    openPurchaseUrl(purchaseUrl)
                }
            },
            locale = viewModel.preferredLocale.value,
            shouldShowTerms = viewModel.isIapTncAccepted,
            shouldShowPrivacy = viewModel.isPrivacyAccepted
        )
        plansRecyclerView.also {
            it.adapter = packageDetailsAdapter
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            // The divider is added only when the list has no decoration yet, so repeated plan
            // emissions do not stack dividers; no drawable means no divider.
            ContextCompat.getDrawable(it.context, DrawableIds.list_divider)?.let { drawable ->
                val dividerDecoration = ListDividerDecoration(drawable)
                dividerDecoration.setWithoutOneBeforeLastAndAfterFirst(true)
                if (it.itemDecorationCount == 0) it.addItemDecoration(dividerDecoration)
            }
            it.isVisible = true
        }
    }

    private fun bindViews(root: View) {
        plansRecyclerView = root.findViewById(ViewIds.plans_recycler_view)
        progressbar = root.findViewById(ViewIds.progress_bar)
        progressbar.isVisible = false
        root.findViewById<TopComponentToolbar>(ViewIds.toolbar).apply {
            // Tapping the toolbar's left icon behaves exactly like the system back press.
            setLeftIcon("e953") { onToolbarBack(it) }
        }
    }

    private fun onToolbarBack(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * A failed or cancelled login leaves the screen unchanged.
     */
    private fun onLoginResult(success: Boolean) {
        if (success) clearBackStack()
    }

    private fun showPackageOffer(
        packageDetail: PackagesModel,
        selectedPlan: ServicePlan
    ) {
        // The offer component receives both the package and the chosen plan under the same keys
        // this fragment uses for its own arguments.
        ComponentNavigator.run {
            parentFragmentManager.showFullscreenComponent(
                FullscreenComponent(SingleComponentType.PACKAGE_OFFER.name),
                bundleOf(
                    KEY_PACKAGE_DATA to packageDetail,
                    KEY_PACKAGE_OFFER to selectedPlan
                )
            )
        }
    }

    private fun openPurchaseUrl(purchaseUrl: PlanFooterViewHolder.LegalLink) {
        lifecycleScope.launch {
            // Each legal link maps to its own text from the view model; a null result opens
            // nothing, and the page title is the translated link key.
            val url = when (purchaseUrl) {
                PlanFooterViewHolder.LegalLink.TERMS -> viewModel.getIapTncText()
                PlanFooterViewHolder.LegalLink.PRIVACY -> viewModel.getPrivacyText()
            }
            url?.let {
                requireActivity().openWebPage(
                    viewModel.translator.translate(purchaseUrl.key),
                    url
                )
            }
        }
    }

    /**
     * With billing enabled the user is asked to sign in first; the sheet's choice returns through
     * the listener set in onViewCreated.
     */
    private fun handlePlanPurchase(selectedPlan: ServicePlan) {
        if (viewModel.isBillingEnabled) {
            GenericActionsBottomSheet(
                GenericActionsBottomSheet.Model.SignInRequired
            ).show(parentFragmentManager, null)
        } else {
            viewModel.purchasePlan(WeakReference(requireActivity()), selectedPlan)
        }
    }

    private fun trackLegalLink(purchaseUrl: PlanFooterViewHolder.LegalLink) {
        // Any link other than TERMS is reported as POLICY.
        val linkType = if (purchaseUrl == PlanFooterViewHolder.LegalLink.TERMS) {
            AnalyticsTracker.PageLinkType.TERMS
        } else {
            AnalyticsTracker.PageLinkType.POLICY
        }
        zenvotoHelper.trackPageView(linkType, getEventName())
        analytics.eventAccessWebPage(linkType, getEventName())
    }

    override fun getEventName(): String = "package_selection"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection runs before anything else here because zenvotoHelper is used in trackLegalLink
        // and would throw while still uninitialised.
        ExApplication.appComponent.injectPackageSelectionFragment(this)
        // Injection has already happened above, so later steps may use zenvotoHelper.
        super.onViewCreated(view, savedInstanceState)
        langCode = viewModel.languageCode
        bindViews(view)
        readPackageArguments()
        viewModel.initPaymentSdk(requireActivity())
        // The chosen action becomes an AuthenticationFunction. SIGNUP starts provision loading and
        // yields null, so no login is launched, and an unknown or missing value is ignored the
        // same way.
        setFragmentResultListener(REQUEST_KEY_LOG_ACTION) { _, bundle ->
            when (bundle.getSerializable(KEY_LOG_ACTION_RESPONSE)) {
                GenericActionsBottomSheet.LogAction.REGISTER -> AuthenticationFunction.Register
                GenericActionsBottomSheet.LogAction.SIGN_IN_TVAPI -> AuthenticationFunction.Login
                GenericActionsBottomSheet.LogAction.SIGNUP -> {loadProvision();null}
                else -> null
            }?.also {
                // Tracking happens only when the tracker can name the action, but the login is
                // launched either way.
                analytics.getAuthActionName(it)?.let { actionName ->
                    analytics.trackLoginSelected(
                        actionName,
                        getEventName()
                    )
                }
                loginViaTvapi.launch(it)
            }
        }
    }


    /**
     * KEY_PACKAGE_DATA is read in readPackageArguments and written in showPackageOffer, so both
     * screens share one argument key.
     */
    companion object {
        private const val REQUEST_KEY_LOG_ACTION = "logAction"
        private const val KEY_LOG_ACTION_RESPONSE = "logActionResponse"
        private const val KEY_PACKAGE_DATA = "packageData"
        private const val KEY_PACKAGE_OFFER = "packageOffer"
    }
}
