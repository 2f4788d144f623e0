/*
 * Implements the parental-control settings screen: a switch that turns the feature on or off, a
 * PIN-change entry, and an age-guidance entry that are visible only while the feature is on. Each
 * action launches a PIN activity through an activity-result contract. The PinContractData sent
 * with it carries a doOnResult callback that comes back in the result, and handlePinResult runs
 * the follow-up only on success. The view model's pcEnabled drives the switch and the entry
 * visibility, and parentalAge drives the guidance subtitle through pgMap.
 */
package app.parentalcontrol

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.ViewModelFactoryProvider
import app.di.core.observeNonNull
import norvaren.NorvaRenContract
import norvaren.PinAction
import norvaren.PinContractData
import norvaren.PinOutcome
import norvaren.PinResultData
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.ui.navbar.BackPressHandler
import activity.base.BaseFragment
import kotlinx.coroutines.launch

class ParentalControlFragment : BaseFragment(),
    BackPressHandler {

    private val pcViewModel: ParentalControlViewModel by viewModels(
        factoryProducer = { ViewModelFactoryProvider.factory })

    lateinit var parentalControlSwitch: SettingsItemView
    lateinit var changePinView: SettingsItemView
    lateinit var setValleNorView: SettingsItemView
    lateinit var progressbar: ContentLoadingProgressBar

    override val titleText: String by lazy { translator.translate("sg.ui.account.parentalcontrol") }

    override val contentLayoutRes: Int = ResourceIds.fragment_parental_control

    override fun getEventName() = "parentalcontrol_page"

    /**
     * Registered as a property initializer so the contract is registered while the fragment is
     * being created, before it starts, as the Activity Result API requires.
     */
    private val pinContract = registerForActivityResult(NorvaRenContract(), ::onPinActivityResult)

    /**
     * Invokes the callback that travelled with the launch request, so each launch site decides its
     * own follow-up.
     */
    private fun onPinActivityResult(result: PinResultData) = result.doOnResult(result.pinResult)

    // Runs the action only when the PIN was verified or changed; otherwise hides the loading indicator.
    private fun handlePinResult(pinResult: PinOutcome, doAfterCheck: () -> Unit) {
        when (pinResult) {
            PinOutcome.SUCCESSFUL_VERIFICATION, PinOutcome.SUCCESSFUL_CHANGE -> doAfterCheck()
            else -> setLoading(false)
        }
    }

    /**
     * Views must be bound before observeState, because the observers write to them. The refresh
     * comes last, so its emission reaches observers that are already attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        observeState()
        setupViews()
        pgMap = pcViewModel.getGuidanceRatings()
        pcViewModel.refreshParentalState()
    }

    private fun bindViews(view: View) {
        parentalControlSwitch = view.findViewById(ViewIds.parental_control_switch)
        changePinView = view.findViewById(ViewIds.change_pin)
        setValleNorView = view.findViewById(ViewIds.set_parental_guidance)
        progressbar = view.findViewById(ViewIds.progressbar)

        // Stays hidden until pcEnabled emits true.
        changePinView.visibility = View.GONE
        setValleNorView.visibility = View.GONE

        bindTitles()
    }

    private fun bindTitles() {
        parentalControlSwitch.setTitle(translator.translate("sg.ui.account.parentalcontrol"))
        changePinView.setTitle(translator.translate("sg.ui.parentalcontrol.pin.change"))
        setValleNorView.setTitle(translator.translate("sg.ui.vallenor.title"))
        // Applies the current value once, so the subtitle is set before the resumed-only collector
        // starts.
        lifecycleScope.launch {
            applyAgeRating(pcViewModel.parentalAge.value)
        }
    }

    private fun observeState() {
        // Also hides the progress bar that the switch listener shows while a toggle is pending.
        observeNonNull(pcViewModel.pcEnabled) { pcEnabled ->
            parentalControlSwitch.setSwitchState(pcEnabled)
            changePinView.isVisible = pcEnabled
            setValleNorView.isVisible = pcEnabled
            setLoading(false)
        }

        // Collection is suspended whenever the fragment is not resumed, for example while the PIN
        // activity is in front.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            pcViewModel.parentalAge.collect { applyAgeRating(it) }
        }
    }

    private fun setupViews() {
        setupParentalControlSwitch()
        setupChangePinView()
        setupValleNorView()
    }

    private fun setupParentalControlSwitch() {
        parentalControlSwitch.setOnCheckedChangeListener { button, isPcEnabled ->
            if(pcViewModel.isPcEnabledValue == isPcEnabled) return@setOnCheckedChangeListener
            setLoading(true)
            pinContract.launch(
                PinContractData(
                    withoutAnyConditions = true,
                    pinAction = PinAction.VERIFY,
                    doOnResult = { pinResult ->
                        handlePinResult(pinResult) {
                            // The switch only moves to the new state when pcEnabled emits it.
                            updateParentalEnabled(isPcEnabled)
                        }
                    })
            )
            // Keep the previous state until the PIN is verified
            button.isChecked = !isPcEnabled
        }
    }

    /**
     * Does not show the progress bar first, yet the success path hides it anyway.
     */
    private fun setupChangePinView() = changePinView.setOnClickListener {
        appAnalytics.eventAccess("norvaren_page")
        pinContract.launch(
            PinContractData(
                pinAction = PinAction.CHANGE,
                doOnResult = { pinResult ->
                    handlePinResult(pinResult) {
                        setLoading(false)
                    }
                })
        )
    }

    private fun setupValleNorView() = setValleNorView.setOnClickListener {
        pinContract.launch(
            PinContractData(
                pinAction = PinAction.VERIFY,
                doOnResult = { pinResult ->
                    handlePinResult(pinResult) {
                        appAnalytics.eventAccess("vallenor_page")
                        startFragment(SingleComponentType.PARENTAL_GUIDANCE)
                        setLoading(false)
                    }
                })
        )
    }

    /**
     * Maps parentalAge values to display labels and is filled in onViewCreated.
     */
    private var pgMap: Map<Int, String> = mutableMapOf()

    private fun updateParentalEnabled(enable: Boolean) = pcViewModel.setParentalControl(enable)

    private fun setLoading(isLoading: Boolean) {
        progressbar.isVisible = isLoading
    }

    private fun applyAgeRating(ageInt: Int?) {
        // A null age, or an age with no entry in the map, shows the disabled label instead.
        val ageRating =
            pgMap[ageInt] ?: translator.translate("sg.ui.action.disabled")

        setValleNorView.setSubtitle(ageRating)
    }

}
