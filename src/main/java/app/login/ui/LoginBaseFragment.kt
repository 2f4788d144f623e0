/*
 * Builds a login form at runtime from an AuthenticationResponse, appending text fields,
 * checkboxes, links, a submit button and an OTP resend button and countdown into a LinearLayout
 * that a subclass passes to renderResponse. Each edit is pushed to the BaseLoginViewModel through
 * updateInput. The view model's timer, canProceed and validation flows then drive button states
 * and error texts through collectors launched while the view is resumed. Text fields are kept by
 * input key, so validation errors can be mapped back to them and their current text pushed again
 * on resume. clearValidationState, run from onDestroyView, empties these maps and cancels the
 * collectors started while rendering.
 */
package app.login.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.coroutineScope
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.di.core.argument
import app.di.core.hideKeyboard
import app.di.core.registerKeyboardVisibilityListener
import app.di.core.unregisterKeyboardVisibilityListener
import app.di.core.viewModel
import app.di.core.withArguments
import app.helpers.cancelAll
import app.login2.BaseViewModelFragment
import app.login2.gravity
import app.login2.formLinks
import app.login2.footerLinks
import app.login2.reversePairingLink
import app.login2.message
import app.norvator.tv.norvator.model.extensions.applySpan
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.Link
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage
import app.norvator.tv.norvator.model.tvapi_login.response.removePrefix
import app.ui.extensions.ViewUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import forgotpassword.ForgotPasswordApi
import kotlinx.coroutines.Job
import login.BaseLoginViewModel
import theme.ColorRes2
import tv.norvator.norvator_components.FontImageView
import util.getBrandColor
import util.getColorCompat
import util.getSpaceDouble
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * Abstract base for login screens; subclasses supply the layout and render responses, and may
 * override submitForm. The eventBase parameter is stored in the fragment arguments by init.
 */
abstract class LoginBaseFragment(@LayoutRes layout: Int, eventBase: String?) : BaseViewModelFragment<BaseLoginViewModel>(layout) {

    companion object {
        private const val EVENT_BASE_KEY = "event_base_key"
        /**
         * Formatted in UTC, a millisecond count reads as minutes and seconds of a duration, so 125
         * seconds shows as "02:05".
         */
        private const val COUNTDOWN_PATTERN = "mm:ss"
    }

    /**
     * The last submit button added; the keyboard's Done action clicks it and the canProceed
     * collector enables it.
     */
    private var proceedButton: MaterialButton? = null
    /**
     * Maps each text input key to its field, for showing validation errors, pushing text again on
     * resume and clearing focus when the keyboard hides.
     */
    private val validationViewMap = ConcurrentHashMap<String, TextInputLayout>()
    /**
     * Same keys as validationViewMap; the FormInput is needed to strip the input's prefix from the
     * raw text.
     */
    private val formInputByKey = ConcurrentHashMap<String, FormInput>()
    /**
     * Collectors started while rendering, cancelled together in clearValidationState so a
     * re-render does not leave old views still observing.
     */
    private val observeJobs = mutableListOf<Job>()

    /**
     * Backed by the fragment arguments; used as the prefix of analytics event names and replaced
     * by some link clicks.
     */
    protected var eventBase by argument<String>(EVENT_BASE_KEY)

    private var keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Last reported keyboard state, so that only a visible-to-hidden change clears focus.
     */
    private var keyboardIsVisible: Boolean = false

    /**
     * The stored value is the input's own value when checked and "" when unchecked, so a checkbox
     * with a null value pushes "" in both states.
     */
    private suspend fun addCheckbox(parent: LinearLayout, formInput: FormInput, value: String?) {
        val checkboxView = ViewUtils.inflate(parent, ResourceIds.login_checkbox, false) as MaterialCheckBox
        parent.addView(checkboxView)
        // A null or blank saved value leaves the box unchecked.
        checkboxView.isChecked = value?.isNotBlank() ?: false
        checkboxView.text = viewModel.translateSync(formInput.label.orEmpty())
        ViewUtils.enableLinks(checkboxView)
        checkboxView.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateInput(formInput.key, if (isChecked) formInput.value ?: "" else "")
        }
    }

    private suspend fun addResendButton(parent: LinearLayout, resendLabel: String, otpLabelParams: List<String>?) {
        val resendButton = ViewUtils.inflate(parent, ResourceIds.login_resend_button, false) as MaterialButton
        parent.addView(resendButton)

        resendButton.text = viewModel.translateWithParams(resendLabel, otpLabelParams)

        val resendLayoutParams = (resendButton.layoutParams as ViewGroup.MarginLayoutParams)
        resendLayoutParams.bottomMargin = parent.context.getSpaceDouble()
        resendButton.layoutParams = resendLayoutParams

        resendButton.setOnClickListener {
            // The first label parameter decides the input type that is reported as resend_type.
            val inputType = viewModel.getInputType(otpLabelParams?.firstOrNull())
            onResendOtp(inputType)
        }

        val timerFlow = viewModel.timer
        // Runs only while resumed; the button stays disabled while the countdown is above zero.
        observeJobs.add(viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            timerFlow.collect { timer ->
                resendButton.isEnabled = timer <= 0L
            }
        })
    }

    /**
     * Shows the expired text once the timer reaches zero and a highlighted countdown otherwise;
     * the contact falls back to "" when the message has no parameters.
     */
    private suspend fun addOtpTimer(parent: LinearLayout, otpValidationMessage: ValidationMessage?) {
        val timerView: TextView = ViewUtils.inflate(parent, ResourceIds.login_label, false) as TextView
        parent.addView(timerView)

        val dateFormat = SimpleDateFormat(COUNTDOWN_PATTERN, Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val color = parent.context.getColorCompat(ColorRes2.timer_highlight)

        val contact = otpValidationMessage?.labelParams?.firstOrNull() ?: ""

        val timerFlow = viewModel.timer
        observeJobs.add(viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            timerFlow.collect { timer ->
                if (timer <= 0L) {
                    timerView.text = viewModel.translate("sg.ui.sso.otp.timer_expired", contact)
                } else {
                    // The timer is counted in seconds, so 90 becomes 90000 ms and formats as
                    // "01:30".
                    val date = dateFormat.format(timer * 1000)
                    // The contact and the formatted time are coloured inside the translated
                    // sentence, in that order.
                    timerView.text = viewModel.translate("sg.ui.sso.otp.timer_countdown", contact, date).applySpan(
                        contact,
                        ForegroundColorSpan(color)
                    ).applySpan(
                        date,
                        ForegroundColorSpan(color)
                    )
                }
            }
        })
    }

    private suspend fun addOtpSection(
        parent: LinearLayout,
        otpValidationMessage: ValidationMessage?,
        otpLabelParams: List<String>?,
        resendLabel: String?
    ) {
        // No resend button without a label, but the timer is always added.
        if (resendLabel != null) {
            // Parameters from the validation message win over the response's own label parameters.
            val params = otpValidationMessage?.labelParams ?: otpLabelParams
            addResendButton(parent, resendLabel, params)
        }
        addOtpTimer(parent, otpValidationMessage)
    }

    private suspend fun addOtpIfNeeded(container: LinearLayout, response: AuthenticationResponse) {
        // Only an OTP render type gets the section; resendLabel is passed only when resendable is
        // true, so null or false hides the resend button.
        val validationMessage = response.validation?.message()
        if (response.renderType == RenderType.Otp) {
            addOtpSection(
                container,
                validationMessage,
                response.labelParams,
                response.resendable?.takeIf { resendable -> resendable }?.let { response.resendLabel }
            )
        }
    }

    /**
     * Restarts the countdown by setting the timer as counting with a zero timestamp, then reports
     * "<eventBase>_otp_resend" when an event base exists.
     */
    private fun onResendOtp(analyticPlaceholderReplacement: String?) {
        viewModel.getSettings().also {
            it.otpTimerCounting = true
            it.otpTimeStamp = 0L
        }
        eventBase?.run {
            // Event data is sent only when an input type was resolved; otherwise it is null.
            val eventData = analyticPlaceholderReplacement?.let { mapOf("resend_type" to it) }
            viewModel.trackEvent("$this${"_otp_resend"}",eventData)
        }
    }

    /**
     * Adds the submit button disabled; it becomes usable only when canProceed emits true.
     */
    private suspend fun addSubmitButton(
        container: LinearLayout,
        proceedLabel: String,
        noResendLabel: Boolean,
        renderType: RenderType?,
        formInputs: List<FormInput>,
    ) {
        val submitButton = ViewUtils.inflate(container, ResourceIds.login_proceed_button, false) as MaterialButton
        container.addView(submitButton)

        val lp = (submitButton.layoutParams as ViewGroup.MarginLayoutParams)
        val space = container.context.getSpaceDouble()
        lp.topMargin = space
        // The bottom margin is added only when no resend button follows.
        if (noResendLabel) {
            lp.bottomMargin = space
        }
        submitButton.layoutParams = lp
        submitButton.text = viewModel.translate(proceedLabel)
        submitButton.setOnClickListener { submitForm(renderType, formInputs) }
        submitButton.isEnabled = false

        // Stored so that the Done key and the canProceed collector act on this button.
        proceedButton = submitButton
        val canProceed = viewModel.canProceed
        observeJobs.add(viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            canProceed.collect {
                proceedButton?.isEnabled = it
            }
        })
    }

    /**
     * Sends the current input, then, except on the OTP page, resets the OTP timer settings for the
     * next page.
     */
    protected open fun submitForm(renderType: RenderType?, formInputs: List<FormInput>) {
        viewModel.proceedWithInput()
        // The OTP page keeps its running countdown.
        if (renderType != RenderType.Otp) {
            viewModel.getSettings().also {
                it.otpTimerCounting = true
                it.otpTimeStamp = 0L
            }
        }
    }

    private fun onForgotPasswordClicked() {
        viewModel.resetInput()
    }

    /**
     * Adds a text field, registers it for validation, and keeps the view model in step with its
     * text.
     */
    private suspend fun addInputField(container: LinearLayout, formInput: FormInput, value: String?) {
        val til = ViewUtils.inflate(container, ResourceIds.login_input_field, false) as TextInputLayout
        container.addView(til)
        val editText: TextInputEditText = til.findViewById(ViewIds.input_edit_text)

        // A null description clears the helper text; links inside it are made clickable next.
        til.helperText = formInput.descriptionLabel?.let { viewModel.translateSync(it) }
        ViewUtils.getHelperTextView(til)?.also { ViewUtils.enableLinks(it) }

        til.hint = viewModel.translate(formInput.label.orEmpty())
        ViewUtils.setupForInput(til, formInput)

        // Non-required inputs get an extra optional label.
        if (!formInput.required) {
            ViewUtils.addOptionalLabel(til, viewModel.translate("sg.ui.optional"), editText)
        }

        // The value is the saved input or, failing that, the autofill value chosen in
        // renderInputs.
        ViewUtils.setInitialValue(editText, formInput, value)
        ViewUtils.onTextChanged(editText) { text ->
            val inputText = formInput.removePrefix(text)
            // A cleared field is pushed too, so that the form can no longer proceed with its old value.
            viewModel.updateInput(formInput.key, inputText)
        }
        // "Done" on the keyboard submits the form when it can proceed
        editText.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                // A null value counts as false.
                if (viewModel.canProceed.value == true) {
                    proceedButton?.performClick()
                }
                // Done is consumed even when the form cannot proceed; other actions return false
                // and keep their default handling.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // On focus loss the stripped text is pushed again with the third argument set to
                // true, which the text-change path leaves out.
                viewModel.updateInput(formInput.key, formInput.removePrefix(editText.text.toString()), true)
            }
        }

        // Only text-type fields are registered; checkboxes never receive validation errors here.
        validationViewMap[formInput.key] = til
        formInputByKey[formInput.key] = formInput
    }

    // these links are collected from the form links and some of dynamic ones
    private suspend fun collectLinks(response: AuthenticationResponse): List<Link> {
        // A mutable copy is built so the forgot-password link can be appended; it is added only on
        // the Login function and when the view model reports it available.
        return response.links.formLinks().toMutableList().also { linkList ->
            val canResetPassword = viewModel.isForgotPasswordAvailable()
            if (canResetPassword && viewModel.currentFunction == AuthenticationFunction.Login) {
                linkList += ForgotPasswordApi.forgotPasswordLink()
            }
        }
    }

    /**
     * Fills an inflated link layout; link_title is expected to exist, while the description and
     * icon views are optional.
     */
    private suspend fun addLink(parent: LinearLayout, link: Link) {
        parent.gravity = link.gravity()

        val linkView = parent.findViewById<TextView>(ViewIds.link_title)
        linkView.text = viewModel.translate(link.label.orEmpty())

        linkView.setOnClickListener { handleLinkClick(link) }

        parent.findViewById<TextView>(ViewIds.link_description)?.also {
            ViewUtils.setTextOrGone(it, link.descriptionLabel?.let { label -> viewModel.translate(label) })
        }

        parent.findViewById<FontImageView>(ViewIds.link_icon)?.also {
            val icon = link.icon
            if (icon != null) {
                it.setIcon(
                    icon,
                    color = it.context.getBrandColor()?.let { color ->
                        ContextCompat.getColor(it.context, color.toInt())
                    } ?: -1
                )
            } else {
                // A link without an icon hides the icon view.
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Uses the link group layout, unlike addLinks which uses the plain link layout.
     */
    private suspend fun addLinkGroup(container: LinearLayout, link: Link) {
        val linkGroup = ViewUtils.inflate(container, ResourceIds.login_link_group, false) as LinearLayout
        container.addView(linkGroup)
        addLink(linkGroup, link)
    }

    private suspend fun addLinks(container: LinearLayout, links: List<Link>) {
        links.forEach {
            val linkGroup = ViewUtils.inflate(container, ResourceIds.login_link, false) as LinearLayout
            container.addView(linkGroup)
            addLink(linkGroup, it)
        }
    }

    protected suspend fun addLabel(container: LinearLayout, label: String) {
        val textView: TextView = ViewUtils.inflate(container, ResourceIds.login_label, false) as TextView
        container.addView(textView)
        textView.text = viewModel.translate(label)
    }

    /**
     * Saved input values take precedence over autofill for text, number and password fields;
     * checkboxes take only saved values, and other input types are skipped.
     */
    private suspend fun renderInputs(
        container: LinearLayout,
        formInputs: List<FormInput>,
        autoFill: Map<String, String>?
    ) {
        val formInputMap = viewModel.inputValues
        formInputs.forEach {
            when (it.type) {
                FormType.Text,
                FormType.Number,
                FormType.Password -> {
                    val value = formInputMap[it.key] ?: autoFill?.get(it.key)
                    addInputField(container, it, value)
                }
                FormType.Checkbox -> {
                    addCheckbox(container, it, formInputMap[it.key])
                }
                else -> {
                }
            }
        }
    }

    /**
     * Appends views in a fixed order: inputs, form links, submit button on Proceed,
     * reverse-pairing group when the feature is enabled, OTP section, then footer links.
     */
    protected suspend fun renderResponse(container: LinearLayout, response: AuthenticationResponse) {
        response.formInputs?.also { inputs -> renderInputs(container, inputs, response.autoFill) }

        val links = collectLinks(response)

        addLinks(container, links)

        if (response.authenticationResult == AuthenticationResult.Proceed) {
            addSubmitButton(
                container,
                response.proceedLabel ?: "",
                response.resendLabel == null,
                response.renderType,
                response.formInputs ?: listOf(),
            )
        }

        if (viewModel.isProvisionFeatureEnabled()) {
            addLinkGroup(container, reversePairingLink())
        }
        addOtpIfNeeded(container, response)

        // Autofill is pushed only for keys without a value, so entered or restored input is not
        // overwritten.
        response.autoFill?.forEach {
            if (viewModel.inputValues[it.key] == null) {
                viewModel.updateInput(it.key, it.value)
            }
        }

        addLinks(container, response.links.footerLinks())
    }

    /**
     * Hides the keyboard, records analytics for the click when an event base exists, then either
     * shows the link's dialog or performs its function.
     */
    private fun handleLinkClick(link: Link) {
        (requireActivity()).hideKeyboard(requireView())

        eventBase?.let { eb ->
            if (link.function == viewModel.currentFunction) {
                viewModel.trackScreen("$eb${viewModel.getEventSuffix(eb)}")
            } else if (link.function == AuthenticationFunction.Recover
                || link.function == AuthenticationFunction.ForgotPassword) {
                viewModel.trackScreen("login_forgot_pass")
                eventBase = "login_forgot_pass"
            } else if ((link.function == AuthenticationFunction.Register
                    || link.function == AuthenticationFunction.SimpleSignup)
                && viewModel.currentFunction == AuthenticationFunction.Login) {
                viewModel.trackScreen("login_create_account")
                eventBase = "create_account"
            }
        }

        // When the link carries a dialog, only the dialog is shown and the link's function is not
        // run.
        if (link.authenticationOSD != null) {
            DialogUtils.instance.showMessageDialog(requireActivity(),
                DialogUtils.instance.getTranslator().translate(link.authenticationOSD?.description ?: ""),
                DialogUtils.instance.getTranslator().translate(link.authenticationOSD?.title ?: ""))
        } else {
            if (link.function == AuthenticationFunction.SimpleSignup) {
                launchProvisioning()
            } else if (link.function == AuthenticationFunction.ForgotPassword) {
                onForgotPasswordClicked()
            } else if (link.function == AuthenticationFunction.ReversePairingRequest) {
                showMainScreen()
            } else {
                // Any other function switches the view model's current function; a link without one changes nothing.
                link.function?.let { viewModel.setCurrentFunction(it) }
            }
        }
    }

    /**
     * This collector is bound to the view lifecycle and is not in observeJobs, so
     * clearValidationState leaves it running.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val validation = viewModel.validation
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            validation.collect { map -> showValidationErrors(map) }
        }
    }

    /**
     * Refreshes the view model, then pushes each field's current text with its prefix stripped;
     * the extra flag is true only when there is more than one field.
     */
    override fun onResume() {
        viewModel.refresh()
        validationViewMap.keys.forEach {
            val editText = validationViewMap[it]?.editText
            val text = editText?.text.toString()
            viewModel.updateInput(
                it,
                formInputByKey[it]?.removePrefix(text) ?: text,
                validationViewMap.keys.size > 1
            )
        }
        super.onResume()
    }

    /**
     * Every registered field gets the first message for its key, or a null error when it has none.
     */
    private suspend fun showValidationErrors(validation: Map<String, List<ValidationMessage>>?) {
        validationViewMap.forEach { entry ->
            val messages = validation?.get(entry.key)
            val message = messages?.firstOrNull()
            val error = message?.let { viewModel.translateWithParams(it.label.orEmpty(), it.labelParams) }
            ViewUtils.showError(entry.value, error)
        }
    }

    private fun getValidationViews(): List<TextInputLayout> {
        return validationViewMap.values.toList()
    }

    /**
     * Protected so subclasses can reset before rendering a new response; it also stops the
     * collectors started for the old views.
     */
    protected fun clearValidationState() {
        validationViewMap.clear()
        formInputByKey.clear()
        observeJobs.cancelAll()
    }

    override fun onDestroyView() {
        clearValidationState()
        super.onDestroyView()
    }

    /**
     * The listener is registered only for an Activity context; when the keyboard hides, fields
     * lose focus, which triggers their focus-loss push.
     */
    override fun onAttach(context: Context) {
        if (context is Activity) {
            keyboardVisibilityListener = requireActivity().registerKeyboardVisibilityListener { isVisible ->
                if (!isVisible && keyboardIsVisible) {
                    getValidationViews().forEach { til -> til.clearFocus() }
                }
                keyboardIsVisible = isVisible
            }
        }
        super.onAttach(context)
    }

    /**
     * Removes the listener from the activity it was registered on.
     */
    override fun onDetach() {
        keyboardVisibilityListener?.also {
            requireActivity().unregisterKeyboardVisibilityListener(it)
        }
        super.onDetach()
    }

    override val viewModel: BaseLoginViewModel by viewModel()

    /**
     * Inside init, eventBase is the constructor parameter; a null value leaves the argument unset.
     */
    init {
        if (eventBase != null) {
            withArguments(bundleOf(
                EVENT_BASE_KEY to eventBase,
            ))
        }
    }
}
