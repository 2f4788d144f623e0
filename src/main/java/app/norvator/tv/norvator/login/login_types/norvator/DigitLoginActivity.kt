/*
 * Pairing-code login screen. setupViews binds the code field, sets its translated hint,
 * description and OK label, and focuses it with the keyboard shown. Each text change clears the
 * field error and, like an Enter key-down, goes through submitIfComplete. That method hands the
 * code to the presenter once it is exactly four characters long. onContentReady puts the
 * incorrect-code error back on the layout.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import app.ui.extensions.ViewUtils
import pairing.BaseLoginActivity
import app.di.ResourceIds
import app.di.ViewIds
import dateformat.DateFormatUtils

class DigitLoginActivity : BaseLoginActivity() {

    private var pairing_code_edit_text: EditText? = null
    private var input_layout_code: TextInputLayout? = null

    override fun getContentLayoutId(): Int = ResourceIds.activity_digit_login

    override fun getScreenTitle(): String = translator.translate("sg.ui.action.login.pairing")

    override fun setupViews() {
        pairing_code_edit_text = findViewById(ViewIds.pairing_code_edit_text)
        pairing_code_edit_text?.let { attachFocusListener(it) }
        input_layout_code = findViewById(ViewIds.input_layout_code)

        pairing_code_edit_text?.apply {
            hint = translator.translate("sg.ui.action.login.pairing")
            requestFocus()
            DateFormatUtils.showKeyboard(this)

            // The error is cleared before the length check, so the next keystroke after a failed
            // attempt removes the message even when the code is still incomplete.
            ViewUtils.afterTextChanged(this) {
                input_layout_code?.error = null
                input_layout_code?.isErrorEnabled = false

                submitIfComplete()
            }

            setImeActionLabel(translator.translate("sg.ui.action.ok"), KeyEvent.KEYCODE_ENTER)
            // Returns the submit result, so Enter is consumed only when a four-character code was
            // sent; other keys, and callbacks with a null event, return false.
            setOnEditorActionListener { _, _, event ->
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    submitIfComplete()
                } else false
            }
        }

        findViewById<TextView>(ViewIds.pairing_description).text = translator.translate("sg.ui.signin.mob.pairing.desc")
    }

    override fun onContentReady() {
        input_layout_code?.error = translator.translate("sg.ui.pin.status.incorrect")
        input_layout_code?.isErrorEnabled = true
    }

    override fun getEventName(): String = "digitlogin_page"

    // Submits the code only once all digits have been entered.
    private fun submitIfComplete(): Boolean {
        val text = pairing_code_edit_text?.text?.toString() ?: ""
        // The length must match exactly: "123" sends nothing and returns false, "1234" is sent,
        // and a longer text such as "12345" is never sent.
        if (text.length == MAX_CODE_LENGTH) {
            presenter.pairWithCode(text)
            return true
        }
        return false
    }

    companion object {
        private const val MAX_CODE_LENGTH = 4
    }
}
