package app.ui.extensions

import android.content.Context
import app.norvator.tv.norvator.R
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import app.login2.hints
import app.login2.inputType
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import com.google.android.material.textfield.TextInputLayout

/**
 * View helpers called in the static form (`ViewUtils.inflate(parent, id, false)`); the shared ones
 * forward to the extension functions of this package.
 */
object ViewUtils {

    fun inflate(parent: ViewGroup, @LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
        parent.inflate(layoutRes, attachToRoot)

    fun prepareView(view: View) = view.prepareView()

    fun setTextOrGone(textView: TextView, text: CharSequence?) = textView.setTextOrGone(text)

    fun applyTextStyle(textView: TextView, @StyleRes style: Int) = textView.applyTextStyle(style)

    fun setText(textView: TextView, text: CharSequence?) {
        textView.text = text
    }

    fun applyText(textView: TextView, text: CharSequence?) = setText(textView, text)

    /** Labels a button; a blank label hides it. */
    fun setLabel(view: TextView, label: CharSequence?) {
        view.text = label
        view.visibility = if (label.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun transitionName(view: View): String = view.transitionName ?: ""

    /** The colour resource the theme sets as accent, or null when the theme gives none. */
    fun resolveColorRes(context: Context): Int? {
        val value = TypedValue()
        val found = context.theme.resolveAttribute(R.attr.colorAccent, value, true)
        return value.resourceId.takeIf { found && it != 0 }
    }

    /** Makes links in the text clickable. */
    fun enableLinks(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.linksClickable = true
    }

    fun getHelperTextView(layout: TextInputLayout): TextView? =
        layout.findViewById(R.id.textinput_helper_text)

    fun afterTextChanged(editText: EditText, onChanged: (Editable?) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = onChanged(s)
        })
    }

    fun onTextChanged(editText: EditText, onChanged: (String) -> Unit) =
        afterTextChanged(editText) { onChanged(it?.toString() ?: "") }

    /** Keyboard type, autofill hint and the password toggle follow the form field. */
    fun setupForInput(layout: TextInputLayout, formInput: FormInput) {
        val editText = layout.editText ?: return
        editText.inputType = formInput.inputType()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            formInput.hints()?.let { editText.setAutofillHints(it) }
        }
        if (formInput.type == FormType.Password) {
            layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
    }

    /** Appends the "optional" label to the hint of a field that is not required. */
    fun addOptionalLabel(layout: TextInputLayout, optionalLabel: String, editText: EditText) {
        val hint = layout.hint?.toString().orEmpty()
        layout.hint = if (hint.isEmpty()) optionalLabel else "$hint ($optionalLabel)"
        editText.hint = null
    }

    /** The stored value wins over the value the form brings. */
    fun setInitialValue(editText: EditText, formInput: FormInput, value: String?) {
        (value ?: formInput.value)?.let {
            editText.setText(it)
            editText.setSelection(it.length)
        }
    }

    /** Shows the error under the field, or clears it with null. */
    fun showError(layout: TextInputLayout, error: CharSequence?) {
        layout.error = error
        layout.isErrorEnabled = error != null
    }
}
