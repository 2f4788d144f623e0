/*
 * Username-and-password login screen. onCreate calls setupViews after the base onCreate.
 * setupViews binds all views, sets the translated texts, and shows the create-account and
 * forgotten-password buttons only when the flavor supplies a non-empty URL for them. Login runs
 * through onLoginClick, reached by tapping the login button or by Enter on the password field, and
 * passes both field texts to the presenter. onContentReady shows the wrong-credentials error on
 * the password layout, and typing in either field clears it. The two link buttons open their URL
 * in WebPageActivity.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import app.norvator.tv.norvator.webpage.WebPageActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import app.ui.extensions.ViewUtils
import pairing.BaseLoginActivity
import app.di.ResourceIds
import app.di.ViewIds
import dateformat.DateFormatUtils

class PassLoginActivity : BaseLoginActivity() {

    private var login_edit_text: EditText? = null
    private var password_edit_text: EditText? = null
    private var password_input_layout: TextInputLayout? = null
    private var login_button: MaterialButton? = null
    private var create_account_button: MaterialButton? = null
    private var forgotten_password_button: MaterialButton? = null

    override fun getContentLayoutId(): Int = ResourceIds.activity_pass_login

    override fun getScreenTitle(): String = translator.translate("sg.ui.action.login.loginpass")

    override fun setupViews() {
        bindViews()

        // When the URL is null or empty, no listener is attached and the button keeps the
        // visibility set by the layout.
        if (!flavorConstants.getCreateAccountUrl().isNullOrEmpty()) {
            create_account_button?.visibility = View.VISIBLE
            create_account_button?.setOnClickListener { onCreateAccountClick() }
        }
        if (!flavorConstants.getForgotPwdUrl().isNullOrEmpty()) {
            forgotten_password_button?.visibility = View.VISIBLE
            forgotten_password_button?.setOnClickListener { onForgotPasswordClick() }
        }

        attachFocusListener(login_edit_text)

        login_edit_text?.apply {
            requestFocus()
            DateFormatUtils.showKeyboard(this)
            // Both fields share clearPasswordError, so editing the username also removes the error
            // shown under the password.
            ViewUtils.afterTextChanged(this) { clearPasswordError() }
        }

        password_edit_text?.apply {
            ViewUtils.afterTextChanged(this) { clearPasswordError() }
            setImeActionLabel(translator.translate("sg.ui.action.ok"), KeyEvent.KEYCODE_ENTER)
            // Enter on key-down calls the login button's click listener, which is set below;
            // keyboard and tap therefore take the same path. The call happens at event time, after
            // setupViews has finished.
            setOnEditorActionListener { _, _, event ->
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    login_button?.callOnClick()
                    true
                } else false
            }
        }

        login_button?.setOnClickListener { onLoginClick() }

        create_account_button?.text = translator.translate("sg.ui.signin.register.button")
        password_edit_text?.hint = translator.translate("sg.ui.password.label")
        login_button?.text = translator.translate("sg.ui.action.login")
        login_edit_text?.hint = translator.translate("sg.ui.action.login")
        forgotten_password_button?.text = translator.translate("sg.ui.signin.password.forgot.short")
    }

    private fun bindViews() {
        create_account_button = findViewById(ViewIds.create_account_button)
        forgotten_password_button = findViewById(ViewIds.forgotten_password_button)
        login_edit_text = findViewById(ViewIds.login_edit_text)
        password_edit_text = findViewById(ViewIds.password_edit_text)
        password_input_layout = findViewById(ViewIds.password_input_layout)
        login_button = findViewById(ViewIds.login_button)
    }

    private fun onLoginClick() {
        // Either value is null when its field was not found, and an empty field gives an empty
        // string. Both are passed on as they are.
        val login = login_edit_text?.text?.toString()
        val password = password_edit_text?.text?.toString()
        presenter.loginWithCredentials(login, password)
    }

    override fun onContentReady() {
        password_input_layout?.apply {
            error = translator.translate("sg.ui.signin.wrong_username_password")
            isErrorEnabled = true
        }
    }

    override fun getEventName(): String = "passlogin_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    private fun clearPasswordError() {
        password_input_layout?.apply {
            error = null
            isErrorEnabled = false
        }
    }

    private fun onCreateAccountClick() {
        // orEmpty only satisfies the type, because this handler is attached only after the same
        // URL was found to be non-empty.
        openWebPage(flavorConstants.getCreateAccountUrl().orEmpty())
    }

    private fun onForgotPasswordClick() {
        openWebPage(flavorConstants.getForgotPwdUrl().orEmpty())
    }

    private fun openWebPage(url: String) {
        WebPageActivity.open(this, url)
    }
}
