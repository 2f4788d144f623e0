/*
 * First SMS login step: obtains a phone number and hands it to SmsLoginPresenter. If the presenter
 * reports a nine-digit raw MSISDN through onRawMsisdnReceived, input is hidden and sending is
 * enabled. Otherwise the user types it, optionally helped by the Google Play Services hint picker.
 * The presenter then calls onMsisdnEncrypted, which opens SmsLoginCodeActivity with extras whose
 * keys match those that activity reads. An OK result from it or from SSOLoginActivity is passed
 * back and this activity finishes.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.analytics.AnalyticsTracker
import app.di.LayoutIds
import app.di.StringIds
import app.di.ViewIds
import app.di.core.AppComponentProvider
import app.di.core.DialogUtils
import app.di3.DataProvider
import app.login.sms.SmsLoginPresenter
import app.login.view.BaseLoginView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.tvapi.view.PrefixEditText
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import util.isGooglePlayServicesAvailable

class SmsLoginMsisdnActivity : SmsLoginBaseActivity() {

    /**
     * Looked up on every call rather than cached in a field.
     */
    private fun analyticsTracker(): AnalyticsTracker = AppComponentProvider.getAnalyticsTracker()

    private var progressBar: ContentLoadingProgressBar? = null
    private var content: ConstraintLayout? = null
    private var phoneNumberEditText: PrefixEditText? = null
    private var sendCodeButton: MaterialButton? = null
    private var alternateLogin: TextView? = null
    private var textInputLayout: TextInputLayout? = null

    private lateinit var activityActions: BaseLoginView

    private fun initActivityActions() {
        // Progress and form content swap visibility during presenter work.
        activityActions = object : BaseLoginView(this) {
            override fun setProgressVisible(isVisible: Boolean) {
                progressBar?.visibility = if (isVisible) View.VISIBLE else View.GONE
                content?.visibility = if (isVisible) View.GONE else View.VISIBLE
            }

            override fun showError() {
                analyticsTracker().trackPhoneError()
                errorAlertDialog = AlertDialog.Builder(this@SmsLoginMsisdnActivity)
                        .setTitle(translator.translate("sg.ui.signin.sms.phone.error"))
                        .setMessage(translator.translate("sg.ui.signin.sms.phone.error"))
                        .setPositiveButton(translator.translate("sg.ui.action.ok")) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setCancelable(true)
                        .create()
                DialogUtils.showDialogOnMainThread(this@SmsLoginMsisdnActivity, errorAlertDialog)
            }

        }
    }

    /**
     * isMsisdnAvailable becomes true only when onRawMsisdnReceived accepts a number, and it then
     * keeps the send button enabled regardless of typed length.
     */
    private var isSendCodeEnabled = false
    private var isMsisdnAvailable = false

    /**
     * Restores only from savedInstanceState. An empty bundle is skipped, so phoneNumber and
     * hintShowed keep their defaults. hintShowed keeps the hint picker from opening again after
     * recreation.
     */
    private fun restoreState(savedData: Bundle?) {
        if (savedData != null && !savedData.isEmpty) {
            phoneNumber = savedData.getString("SmsLoginMsisdnActivity.extraPhoneNumber", "")
            hintShowed = savedData.getBoolean("SmsLoginMsisdnActivity.extraHintShowed")
        }
    }

    private fun bindViews() {
        progressBar = findViewById(ViewIds.progressBar)
        content = findViewById(ViewIds.content)
        phoneNumberEditText = findViewById(ViewIds.phoneNumberEditText)
        sendCodeButton = findViewById(ViewIds.sendCodeButton)
        alternateLogin = findViewById(ViewIds.alternateLogin)
        textInputLayout = findViewById(ViewIds.textInputLayout)
    }

    /**
     * An empty field is tracked as false and sent as null instead of an empty string.
     */
    private fun onMsisdnSubmitted(msisdn: String) {
        val isEmptyMsisdn = TextUtils.isEmpty(msisdn)
        analyticsTracker().trackPhoneLogin(!isEmptyMsisdn)
        val phoneNumberToSend = if (isEmptyMsisdn) null else msisdn
        presenter.submitPhone(phoneNumberToSend)
    }

    private fun updateSendButton() {
            // A missing view or text counts as length 0.
            val currentLength = phoneNumberEditText?.text?.toString()?.length ?: 0
            // For example, 8 typed characters disable the button unless a number was
            // auto-detected, while 9 enable it.
            isSendCodeEnabled = isMsisdnAvailable || currentLength == PHONE_NUMBER_LENGTH
            sendCodeButton?.isEnabled = isSendCodeEnabled
            sendCodeButton?.alpha = if (isSendCodeEnabled) 1.0f else 0.5f
    }

    private fun setupViews() {
        updateSendButton()

        // Registered before setText below, so the prefilled text also flows into phoneNumber and
        // updates the button.
        phoneNumberEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                phoneNumber = s.toString()
                updateSendButton()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        phoneNumberEditText?.setText(phoneNumber)

        sendCodeButton?.text = translator.translate("sg.ui.signin.sms.authentication.send")
        sendCodeButton?.setOnClickListener {
            val msisdn = phoneNumberEditText?.text?.toString() ?: ""
            onMsisdnSubmitted(msisdn)
        }

        alternateLogin?.text = translator.translate("sg.ui.freereg.login.bottom")
        alternateLogin?.setOnClickListener {
            analyticsTracker().trackAlternateLogin()
            // Shares LOGIN_ACTIVITY_REQUEST_CODE with the code screen, so an OK from either
            // finishes this activity.
            startActivityForResult(Intent(this, SSOLoginActivity::class.java), LOGIN_ACTIVITY_REQUEST_CODE)
        }

        textInputLayout?.hint = translator.translate("sg.ui.signin.sms.phone.question")
    }

    /**
     * Requires exactly nine digits over the whole string, matching PHONE_NUMBER_LENGTH.
     */
    private val msisdnRegex = "\\d{9}".toRegex()
    /**
     * Must be assigned before onCreate builds the presenter; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dp: DataProvider

    override fun onMsisdnEncrypted(encryptedMsisdn: String) {
        val intent = Intent(this, SmsLoginCodeActivity::class.java)
        // These key strings match the ones SmsLoginCodeActivity.restoreState reads. The phone
        // extra is added only when non-empty, so that screen then falls back to its no-number
        // text.
        intent.putExtra("SmsLoginCodeActivity.encryptedmsisdn", encryptedMsisdn)

        if (!TextUtils.isEmpty(phoneNumber)) {
            intent.putExtra("SmsLoginMsisdnActivity.extraPhoneNumber", phoneNumber)
        }
        analyticsTracker().eventAccess("smslogincode_page")
        startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST_CODE)
    }

    override val screenName = "smsloginmsisdn_page"

    override fun onRawMsisdnReceived(rawMsisdn: String) {
        // An accepted number hides the input layout and enables sending through isMsisdnAvailable.
        // Any other value leaves the field visible with a prefix.
        if (msisdnRegex.matches(rawMsisdn)) {
            phoneNumber = rawMsisdn
            isMsisdnAvailable = true
            textInputLayout?.visibility = View.GONE
            updateSendButton()
        } else {
            phoneNumberEditText?.setPrefix(getString(StringIds.phonePrefix))

            // The picker opens at most once per saved state. hintShowed is set before launch and
            // reset only if the launch throws, so a later call can retry.
            if (isGooglePlayServicesAvailable && !hintShowed) {
                val hintRequest = HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .setHintPickerConfig(CredentialPickerConfig.Builder()
                                .setShowCancelButton(true)
                                .build())
                        .build()
                val googleApiClient = GoogleApiClient.Builder(this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build()

                val intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest)
                hintShowed = true

                try {
                    startIntentSenderForResult(intent.intentSender, RESOLVE_HINT, null, 0, 0, 0)
                } catch (e: IntentSender.SendIntentException) {
                    hintShowed = false
                }
            }
            updateSendButton()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Login results (request code 3) are forwarded to the caller unchanged. Hint results (11)
        // are handled separately; each check tests its own request code.
        if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_ACTIVITY_REQUEST_CODE) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        if (requestCode == RESOLVE_HINT && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the hint picker is expected to return data, so it is dereferenced
            // without a null check.
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            if (credential != null) {
                // The regex must match the whole id: a plus sign and 1 to 11 digits. For example,
                // "+12345678901" becomes "345678901", nine digits, which fills the field and
                // enables sending through the text watcher.
                credential.id?.let { credentialsPhoneNumber ->
                    if (Regex("^[+][0-9]{1,11}").matches(credentialsPhoneNumber)) {
                        // skip the leading '+' and the two digits after it
                        val systemPhoneNumber = credentialsPhoneNumber.substring(3, credentialsPhoneNumber.length)
                        phoneNumberEditText?.setText(systemPhoneNumber)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the presenter is built, since dp is read there.
        ExApplication.appComponent().injectSmsLoginMsisdnActivity(this)
        val contentView = layoutInflater.inflate(LayoutIds.smsLoginMsisdn, null, false)

        setupActivity(translator.translate("sg.ui.action.signin"), contentView)

        // Restores before setupViews so the saved number is prefilled into the field.
        restoreState(savedInstanceState)

        bindViews()

        initActivityActions()
        presenter = SmsLoginPresenter(dp, observeVisibility(), paringTransaction, this, activityActions)
        // Asks the presenter for a raw MSISDN, whose answer arrives through onRawMsisdnReceived.
        presenter.requestMsisdn()

        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * The two request codes differ so onActivityResult can tell login results from hint picker
     * results.
     */
    companion object {
        private const val PHONE_NUMBER_LENGTH = 9
        private const val LOGIN_ACTIVITY_REQUEST_CODE = 3
        private const val RESOLVE_HINT = 11
    }
}
