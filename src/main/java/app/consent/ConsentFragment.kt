/*
 * Shows one consent setting, chosen by the id passed in the fragment arguments, and lets the user
 * change it. newInstance stores the id, and onViewCreated registers an observer on the view
 * model's setting before handing it the id. Each emitted model refills the title, toggle and
 * description and then rebinds the toggle's listeners. A check change disables the toggle and
 * saves through the view model, while a setting with an opt-out confirm label also shows a consent
 * dialog on click, saves its result and opens notification settings.
 */
package app.consent

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.analytics.TrackableEvent
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.ConsentResult
import app.di.core.DialogUtils
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.launch
import io.reactivex.disposables.Disposable
import navigation.ConsentNavigator
import tv.norvator.norvator_components.FontImageView
import util.openNotificationSettings

class ConsentFragment  : Fragment(ResourceIds.fragmentConsent), TrackableEvent {

    /**
     * Created lazily on first access, with the store and factory supplied by the providers passed
     * here.
     */
    private val viewModel: GdprSettingViewModel by createViewModelLazy(GdprSettingViewModel::class,
            ViewModelStoreProvider(FragmentOwnerProvider(this)), factoryProducer = ViewModelFactoryProvider)
    /**
     * Set only while attached and only when the context implements ConsentNavigator; otherwise
     * null, so the navigation button does nothing.
     */
    private var navigator: ConsentNavigator? = null
    private var dialogDisposable: Disposable? = null
    /**
     * Held so the observer and bindModel can reach the switch; null until onViewCreated runs.
     */
    private var toggle : SwitchMaterial? = null

    companion object {

        private const val kConsentId = "consentId"

        /**
         * The id travels in the arguments bundle so it is kept when the fragment is re-created;
         * onViewCreated reads it back with requireArguments.
         */
        fun newInstance(consentId: String) = ConsentFragment()
                .apply { arguments = bundleOf(kConsentId to consentId) }

    }

    override fun getEventName() = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a context that does not implement ConsentNavigator leaves navigator null
        // instead of throwing.
        navigator = context as? ConsentNavigator
    }

    override fun onDetach() {
        super.onDetach()
        navigator = null
        dialogDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<FontImageView>(ViewIds.navigationButton).setOnClickListener { onNavigateClick(it) }
        toggle  = view.findViewById(ViewIds.consentToggle)

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed even if the
        // fragment lives on.
        viewModel.setting.observe(viewLifecycleOwner, { model ->
            view.findViewById<AppCompatTextView>(ViewIds.consentTitle)?.text = model.name

            toggle?.apply {
                // Clearing the listener first keeps the isChecked assignment below from reaching
                // onCheckedChanged and saving the value just loaded.
                setOnCheckedChangeListener(null)
                text = model.name
                isChecked = model.isAllowed
                // Example: id "messaging" with optIn false stays enabled, while any other setting
                // with optIn false is shown disabled.
                isEnabled = model.id == "messaging" || model.optIn
            }

            view.findViewById<TextView>(ViewIds.consentDescription).text = model.description

            // Listeners are attached only after the state above is set.
            bindModel(model)
        })
        // getString returns null if the key is absent.
        viewModel.consentId = requireArguments().getString(kConsentId)
    }

    private fun onNavigateClick(view: View) {
        navigator?.showSettingsFragment()
    }

    private fun bindModel(model: GdprSettingModel) {
        // Only settings with an opt-out confirm label get a click handler; the label is the key
        // given to buildConsentDataFor.
        model.optOutConfirmLabel?.let { descriptionKey ->
            toggle?.setOnClickListener { handleDescriptionClick(model, descriptionKey, it) }
        }
        toggle?.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChanged(model, buttonView, isChecked) }
    }

    private fun handleDescriptionClick(model: GdprSettingModel, descriptionKey: String, view: View) {
        // Runs in lifecycleScope, so the work is tied to the fragment's lifecycle.
        lifecycleScope.launch {
            val repository = DialogUtils
            // Any result other than ConsentResult.Allow is saved as not allowed.
            val allow = repository.showConsentDataDialog(requireActivity(), model.name, repository.buildConsentDataFor(descriptionKey)) == ConsentResult.Allow
            viewModel.saveConsentSetting(allow)
            // Notification settings open after saving, whatever the dialog returned.
            requireContext().openNotificationSettings()
        }
    }

    private fun onCheckedChanged(model: GdprSettingModel, button: CompoundButton, checked:Boolean) {
        // The messaging switch keeps the stored state, it is changed through the dialog only
        if (model.id == "messaging") button.isChecked = model.isAllowed
        else if (button.isEnabled) {
            // The switch stays disabled until a new model arrives and the observer sets isEnabled
            // again, which blocks repeated saves.
            button.isEnabled = false
            viewModel.saveConsentSetting(checked)
        }
    }

}
