/*
 * Shows a form that changes one account field or the password, and rebuilds the form each time the
 * view model emits a response. While the fragment is attached, the Activity resizes for the
 * keyboard. The previous soft-input mode is kept in the arguments so it can be restored on detach.
 * Injection in onViewCreated has to run before the view model is used. Each submission can log a
 * screen event only once, and the outcome goes to the parent as a fragment result.
 */
package app.account.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope

import app.analytics.hasSentEvent
import app.analytics.markEventSent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.di.core.BackStackUtils
import app.di.core.hideKeyboard
import extensions.savedStateViewModels
import app.login2.passwordFieldCount
import login.BaseLoginViewModel
import login.LoginViewModelFactory
import app.login.ui.LoginBaseFragment
import app.ui.navbar.BackPressHandler
import app.di.LayoutIds
import app.di.ViewIds
import theme.ColorRes
import javax.inject.Inject

open class CredentialFormFragment : LoginBaseFragment, BackPressHandler {

    companion object {
        private const val SOFT_INPUT_MODE_KEY = "soft_input_mode_key"

        /**
         * Password-input counts of the form steps: 1 = update single field, 3 = update password.
         */
        private const val UPDATE_FIELD_PASSWORD_INPUT_COUNT = 1

        private const val UPDATE_PASSWORD_PASSWORD_INPUT_COUNT = 3
    }


    @Inject
    lateinit var viewModelFactory: LoginViewModelFactory

    override val viewModel: BaseLoginViewModel by savedStateViewModels { viewModelFactory }

    /** The parent Activity's soft-input mode at the time this fragment was attached. */
    private val softInputMode: Int
        get() = arguments?.getInt(SOFT_INPUT_MODE_KEY) ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

    constructor() : super(LayoutIds.credentialForm, null)

    /**
     * Reuses any existing arguments bundle and marks the flow as a change of the field named by
     * changeKey.
     */
    constructor(changeKey: String, eventBase: String?) : super(LayoutIds.credentialForm, eventBase) {
        with(arguments ?: Bundle()) {
            putSerializable("key_function", AuthenticationFunction.Change)
            putString("key_field", changeKey)
            arguments = this
        }
    }

    /**
     * The value lives in the arguments rather than in a field, so it survives fragment recreation
     * along with the other arguments.
     */
    private fun storeSoftInputMode(value: Int) {
        val bundle = arguments ?: Bundle()
        bundle.putInt(SOFT_INPUT_MODE_KEY, value)
        arguments = bundle
    }

    /**
     * Stores the Activity's current soft-input mode and switches the Activity to
     * `SOFT_INPUT_ADJUST_RESIZE` while this fragment is attached.
     */
    override fun onAttach(context: Context) {
        (context as? Activity)?.apply {
            // This must be read before switching modes, or the stored value would be the resize
            // mode and onDetach could not restore the original.
            storeSoftInputMode(window.attributes.softInputMode)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        super.onAttach(context)
    }

    /** Restores the Activity's soft-input mode stored in [onAttach]. */
    override fun onDetach() {
        (context as? Activity)?.window?.setSoftInputMode(softInputMode)
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must come before any viewModel access, because the view-model delegate reads
        // viewModelFactory, which is only set by this call.
        ExApplication.appComponent().injectCredentialFormFragment(this)
        super.onViewCreated(view, savedInstanceState)

        BackStackUtils.applyColor(this, ColorRes.pageBackground)

        view.findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            // Hides the keyboard first so it does not stay open over the previous screen.
            requireActivity().hideKeyboard(view)
            parentFragmentManager.popBackStack()
        }

        val title: TextView = view.findViewById(ViewIds.toolbarTitle)
        val container: LinearLayout = view.findViewById(ViewIds.formContainer)
        observeResponses(title, container)
    }

    private fun observeResponses(title: TextView, container: LinearLayout) {
        val responses = viewModel.proceedResponse
        // Tied to the view lifecycle, so collection only runs while the view is resumed and ends
        // when it is destroyed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            responses.collect { response ->
                container.removeAllViews()
                clearValidationState()
                title.text = response.label?.let { viewModel.translate(it) }
                response.descriptionLabel?.let { addLabel(container, it) }
                renderResponse(container, response)
            }
        }
    }

    /**
     * The boolean tells the listener on this request key whether the field update succeeded.
     */
    override fun notifyLoginResult(success: Boolean) {
        setFragmentResult(
            "update_field_request",
            bundleOf("field_updated_key" to success),
        )
    }

    /**
     * Sends the step's view event once:
     *
     *   - OTP step         → `{event_base}_otp`
     *   - update field     → `{event_base}_update` (password-field count == 1)
     *   - update password  → `{event_base}_update` (password-field count == 3)
     */
    override fun submitForm(renderType: RenderType?, formInputs: List<FormInput>) {
        super.submitForm(renderType, formInputs)
        val passwordCount = formInputs.passwordFieldCount()
        // With no event base, super still submits the form but nothing is tracked.
        val base = eventBase ?: return
        // OTP takes precedence over the password count; for example, a non-OTP step with 2
        // password fields returns without an event.
        val suffix = when {
            renderType == RenderType.Otp -> "_otp"
            passwordCount == UPDATE_FIELD_PASSWORD_INPUT_COUNT ||
                    passwordCount == UPDATE_PASSWORD_PASSWORD_INPUT_COUNT -> "_update"
            else -> return
        }
        val eventName = base + suffix
        // The sent marker makes each event name fire once, even if the same step is submitted
        // again.
        if (!hasSentEvent(eventName)) {
            viewModel.trackScreen(eventName)
            markEventSent(eventName)
        }
    }
}
