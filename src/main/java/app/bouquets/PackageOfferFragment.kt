/*
 * Displays one purchasable package. It reads a service plan and a package model from the fragment
 * arguments, sets the toolbar title and action button text in the view model's language code, and
 * passes the package to the view model. The view model's channel flow fills a single tab or shows
 * an empty icon. Its content-state flow drives the progress bar and closes the screen when a
 * purchase reports Done. The action button either starts a purchase or, when sign-in is required,
 * opens a bottom sheet whose "logAction" result launches the TV API login or the signup flow.
 */
package app.bouquets

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.R
import app.analytics.AnalyticsTracker
import app.analytics.TrackableEvent
import app.di.core.AppComponentProvider
import app.di.core.BackStackUtils
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.di3.Translator
import helpers.findTextForLang
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.packages.PackageOfferTabModel
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.navbar.BackPressHandler
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import javax.inject.Inject
import kotlinx.coroutines.launch
import login.GenericActionsBottomSheetDialog as GenericActionsBottomSheet
import tv.norvator.norvator_components.FontImageView
import util.openSignup
import payment.BasePaymentManager
import java.lang.ref.WeakReference
import app.login2.TvApiLoginContract

class PackageOfferFragment : Fragment(R.layout.fragment_package_offer), BackPressHandler, TrackableEvent {

    @Inject
    lateinit var translator: Translator
    private lateinit var toolbar: TopComponentToolbar
    /**
     * Created lazily on first access, which happens in onViewCreated through getLangCode.
     */
    private val viewModel: PackageOfferViewModel by createViewModelLazy(
        PackageOfferViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProvider
    )

    /**
     * Registered at construction time, as the activity result API requires before the fragment
     * starts; only a true result closes the screen.
     */
    private val loginViaTvapi = registerForActivityResult(TvApiLoginContract()) { onLoginResult(it) }
    /**
     * Assigned in onViewCreated before bindPackageData reads it; reading it earlier throws.
     */
    private lateinit var langCode: String
    private lateinit var tabLayout: TabLayout
    private lateinit var offerViewPager: ViewPager2
    private lateinit var actionButton: MaterialButton
    private lateinit var emptyIcon: FontImageView
    private lateinit var progressbar: ContentLoadingProgressBar

    /**
     * Resolved again on every access instead of being injected.
     */
    private val analytics: AnalyticsTracker
        get() = AppComponentProvider.getAnalyticsTracker()

    /**
     * If the package data argument is missing or is not a PackagesModel, run is skipped and the
     * elvis branch presses back, but the button below is still bound.
     */
    private fun bindPackageData() {
        val packageOffer = requireArguments().getSerializable(KEY_OFFER) as? ServicePlan
        val packageData = requireArguments().getSerializable(KEY_PACKAGE_DATA) as? PackagesModel
        packageData?.run {
            setToolbarTitle(
                packageData.packageData.packageName
                    ?.findTextForLang(langCode)?.text
            )
            viewModel.setPackage(this)
        } ?: requireActivity().onBackPressed()

        val actionLabel = packageOffer?.actionLabel
            ?.findTextForLang(langCode)?.text
        actionButton.text = actionLabel
        // A plan with no label for langCode, or a blank one, hides the button, for example when no
        // translation matches.
        actionButton.isGone = actionLabel.isNullOrBlank()
        actionButton.setOnClickListener { v ->
            if (!viewModel.isSignInRequired()) {
                // A click with no plan argument does nothing.
                if (packageOffer != null) {
                    // Analytics needs the package data, but the purchase starts even without it.
                    packageData?.packageData?.let {
                        analytics.trackPlanSelected(
                            it.packageId,
                            packageOffer.productID,
                            getEventName()
                        )
                    }

                    startPurchase(packageOffer)
                }
            } else {
                // The user's choice in this sheet comes back through the "logAction" listener set
                // up in onViewCreated.
                GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SignInRequired).show(
                    parentFragmentManager,
                    null
                )
            }
        }
    }

    /**
     * Builds exactly one tab, labelled from a translation key. Each call replaces the adapter and
     * attaches a new mediator.
     */
    private fun populateOffers(list : List<ShortChannel>) {
        val allChannels = PackageOfferTabModel(translator["sg.ui.channels.all"], list)
        val channels = listOf(allChannels)
        offerViewPager.adapter = PackageOfferTabAdapter(channels)
        TabLayoutMediator(tabLayout, offerViewPager) { tab, position ->
            tab.text = channels[position].tabName
        }.attach()
    }

    private fun observeViewModel() {
        val channels = viewModel.channels
        // launchWhenResumed pauses collection while the view is not resumed. A null or empty list
        // only shows the empty icon and leaves any existing tabs in place.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            channels.collect {
                if (!it.isNullOrEmpty()) populateOffers(it)
                else emptyIcon.visibility = View.VISIBLE
            }
        }

        val contentState = viewModel.contentState
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            contentState.collect {
               when(it) {
                   is BasePaymentManager.ContentEvent.Loading -> progressbar.show()
                   is BasePaymentManager.ContentEvent.Done -> {
                       progressbar.hide()
                       // A finished purchase removes this fragment from the back stack.
                       BackStackUtils.popBackStack(this@PackageOfferFragment)
                   }
                   else -> {
                       progressbar.hide()
                   }
               }
            }
        }

    }

    /**
     * Also wires the toolbar back arrow, so this runs only when package data is present.
     */
    private fun setToolbarTitle(it: String?) {
        toolbar.setupNavigation(onBackAction = {
            requireActivity().onBackPressed()
        })
        toolbar.setTitle(it)
    }

    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        tabLayout = view.findViewById(R.id.tab_layout)
        offerViewPager = view.findViewById(R.id.offer_view_pager)
        actionButton = view.findViewById(R.id.plan_choose)
        emptyIcon = view.findViewById(R.id.empty_icon_view)
        progressbar = view.findViewById(R.id.progressbar)
        // Hidden until a Loading event calls show.
        progressbar.visibility = View.GONE
    }

    private fun onLoginResult(result: Boolean) {
        if (result) {
            BackStackUtils.popBackStack(this)
        }
    }

    private fun startPurchase(selectedOffer: ServicePlan) {
        // The activity is passed only weakly, so the view model does not keep it reachable.
        viewModel.purchase(WeakReference(requireActivity()), selectedOffer)
    }

    override fun getEventName(): String =
        "package_content"


    /**
     * Injection must come first because populateOffers uses translator. langCode must be set
     * before bindPackageData, and views must be bound before either the observers or the argument
     * binding touch them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ExApplication.injector.injectPackageOfferFragment(this)
        super.onViewCreated(view, savedInstanceState)
        langCode = viewModel.getLangCode()
        bindViews(view)
        observeViewModel()
        bindPackageData()
        viewModel.init(requireActivity().application)

        // Registered on parentFragmentManager, the same manager the sign-in sheet is shown with,
        // and scoped to this fragment's lifecycle.
        parentFragmentManager.setFragmentResultListener(
            "logAction",
            this
        ) { _, bundle ->
            val authFn = when (bundle.getSerializable("logActionResponse")) {
                GenericActionsBottomSheet.LogAction.REGISTER -> AuthenticationFunction.Register
                GenericActionsBottomSheet.LogAction.SIGN_IN_TVAPI -> AuthenticationFunction.Login
                // Signup takes the provisioning path instead of the login contract, so it yields
                // null and skips the launch.
                GenericActionsBottomSheet.LogAction.SIGNUP -> {
                    completeProvisioning()
                    null
                }
                else -> null
            }
            // The login event is tracked only when the tracker maps a name for the function, but
            // the login launches either way.
            authFn?.let {
                val name = analytics.getAuthActionName(it)
                if (name != null) analytics.trackLoginSelected(name, getEventName())
                loginViaTvapi.launch(authFn)
            }
        }
    }

    private fun completeProvisioning() {
        lifecycleScope.launch {
            context?.run {
                val provision = viewModel.loadProvision()
                openSignup(provision)
            }
        }
    }

    /**
     * Argument keys that bindPackageData reads as serializables.
     */
    companion object {
        const val KEY_OFFER = "packageOffer"
        const val KEY_PACKAGE_DATA = "packageData"
    }

}
