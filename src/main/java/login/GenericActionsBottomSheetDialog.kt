/*
 * Shows a bottom sheet that offers sign-in, sign-up or submit choices. The Model and the cancel
 * flag travel in the fragment arguments. onViewCreated injects dependencies, reads those
 * arguments, and binds translated title and subtitle text plus the buttons for the model. For the
 * two sign-in models the buttons are decided asynchronously by SignInViewModel. Every button press
 * and every cancel goes through finishWithAction, which publishes the chosen LogAction as a
 * fragment result, tracks it and dismisses. The close button only dismisses, so it publishes no
 * result.
 */
package login

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import common.appViewModels
import app.ui.extensions.expand
import app.ui.extensions.setMaxWidth
import java.io.Serializable
import kotlinx.coroutines.launch
import app.di.LayoutIds
import app.di.StringIds
import app.di.ViewIds
import app.di3.Translator

class GenericActionsBottomSheetDialog() : BottomSheetDialogFragment() {

    /**
     * lateinit: it is only set by the injection call in onViewCreated, so it must not be read
     * before that.
     */
    lateinit var translator: Translator
    private val viewModel: SignInViewModel by appViewModels()

    /**
     * Values go into arguments rather than fields because the fragment manager recreates fragments
     * through the empty constructor and restores only the arguments.
     */
    constructor(
        model: Model,
        withCancel: Boolean = false
    ) : this() {
        arguments = bundleOf(KEY_MODEL to model, KEY_CANCEL to withCancel)
    }

    /**
     * Bundle.get(String) is deprecated, hence the suppression. requireArguments throws when no
     * arguments were set, and the casts throw if either key is missing.
     */
    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before bindContent, which reads translator.
        ExApplication.appComponent().injectGenericActionsBottomSheetDialog(this)

        val model = requireArguments().get(KEY_MODEL) as Model
        val withCancel = requireArguments().get(KEY_CANCEL) as Boolean
        bindContent(view, model, withCancel)
    }

    override fun getTheme() = StringIds.bottomSheetTheme

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling, such as by back press or touching outside, reports CANCEL, just like the
        // cancel button.
        finishWithAction(LogAction.CANCEL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.genericActionsSheet, container)
    }

    override fun onStart() {
        super.onStart()
        expand()
    }

    private fun setupButton(button: MaterialButton, label: String, logAction: LogAction) {
        // The button is made visible only here. Buttons never passed in keep whatever visibility
        // the layout gives them.
        button.isVisible = true
        button.text = translator.translate(label)
        button.setOnClickListener {
            finishWithAction(logAction)
        }
    }

    private fun bindContent(view: View, model: Model, withCancel: Boolean) {
        val closeBtn = view.findViewById<View>(ViewIds.closeButton)
        closeBtn.setOnClickListener {
            dismiss()
        }

        val title = view.findViewById<TextView>(ViewIds.title)
        title.text = translator.translate(model.titleLabel)

        val subtitle = view.findViewById<TextView>(ViewIds.subtitle)
        subtitle.text = translator.translate(model.subtitleLabel)

        val primaryBtn = view.findViewById<MaterialButton>(ViewIds.primaryButton)
        val secondaryBtn = view.findViewById<MaterialButton>(ViewIds.secondaryButton)
        val exitBtn = view.findViewById<MaterialButton>(ViewIds.cancelButton)

        // Sign-in buttons depend on a suspend call, so they appear only once resolveButtons
        // returns. lifecycleScope cancels this work when the fragment is destroyed. A secondary
        // button is set up only when one is resolved.
        if (model is Model.SignInRequired || model is Model.SignInPrompt) {
            lifecycleScope.launch {
                val buttons = viewModel.resolveButtons()
                setupButton(primaryBtn, buttons.primary.label, buttons.primary.logAction)
                buttons.secondary?.let { setupButton(secondaryBtn, it.label, it.logAction) }
            }
        } else if (model is Model.SsoRegisterPrompt) {
            // The SSO prompt always gets a single SUBMIT button.
            setupButton(primaryBtn, "sg.ui.action.submit", LogAction.SUBMIT)
        }
        // The cancel button is independent of the model type.
        if (withCancel) {
            setupButton(exitBtn, "sg.ui.action.cancel", LogAction.CANCEL)
        }
        setMaxWidth()
    }

    private fun finishWithAction(action: LogAction) {
        // The listener receives LogAction, an enum and therefore Serializable, under
        // "logActionResponse". The result is set before dismiss so it is published while the
        // fragment is still attached.
        setFragmentResult("logAction", bundleOf("logActionResponse" to action))
        viewModel.trackLogAction(action)
        dismiss()
    }

    enum class LogAction { SIGN_IN_TVAPI, SIGN_IN_SAPI, REGISTER, SIGNUP, SUBMIT, CANCEL }

    data class ButtonsModel(
        val primary: ButtonModel,
        val secondary: ButtonModel?
    ) {
        class ButtonModel(val label: String, val logAction: LogAction)
    }

    /**
     * Serializable so that bundleOf can store a Model in arguments. bindContent checks the type
     * with is rather than identity, which still matches an object instance that was restored by
     * deserialisation. SignInRequired and SignInPrompt carry the same labels and differ only in
     * type.
     */
    sealed class Model(
        val titleLabel: String,
        val subtitleLabel: String
    ) : Serializable {

        object SignInRequired : Model("sg.ui.signin.title", "sg.ui.signin.required")
        object SignInPrompt : Model("sg.ui.signin.title", "sg.ui.signin.required")
        object SsoRegisterPrompt : Model(
            "sg.ui.sso.link.register",
            "sg.ui.message.confirm.register_without_smartcard"
        )
    }

    companion object {
        private const val KEY_MODEL = "key_model"
        private const val KEY_CANCEL = "key_cancel"
    }
}
