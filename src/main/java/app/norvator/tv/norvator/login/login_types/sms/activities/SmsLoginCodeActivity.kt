/*
 * Second SMS login step: shows the number the code went to, collects a six-digit code, and submits
 * it with the encrypted MSISDN through SmsLoginPresenter. onCreate binds views before
 * restoreState, because restoreState also sets translated labels on them, and builds
 * activityActions before the presenter that receives it. Typing updates smsCode, which drives the
 * authenticate button. A resend makes the presenter call onMsisdnEncrypted, which replaces
 * encryptedMsisdn for the next submit.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.di.LayoutIds
import app.di.ResourceIds
import app.di.StringIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.login.sms.SmsLoginPresenter
import app.login.view.BaseLoginView
import app.norvator.tv.norvator.ExApplication
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class SmsLoginCodeActivity : SmsLoginBaseActivity() {

    /**
     * Fetched once, when the activity is constructed, and used by the button handlers and the
     * error dialog.
     */
    private val engagement = ExApplication.dataProvider().getAnalyticsTracker()
    private lateinit var activityActions: BaseLoginView

    private fun initActivityActions() {
        // Progress and code entry swap visibility, so only one of them is shown at a time.
        activityActions = object : BaseLoginView(this) {
            override fun setProgressVisible(isVisible: Boolean) {
                progressBar?.visibility = if (isVisible) View.VISIBLE else View.GONE
                smsCodeContainer?.visibility = if (isVisible) View.GONE else View.VISIBLE
            }

            override fun showError() {
                engagement.trackBackPressed()
                errorAlertDialog = AlertDialog.Builder(this@SmsLoginCodeActivity, ResourceIds.dialogTheme)
                        .setTitle(translator.translate("sg.ui.pin.status.incorrect"))
                        .setMessage(translator.translate("sg.ui.pin.status.incorrect"))
                        .setPositiveButton(translator.translate("sg.ui.action.ok")) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setCancelable(true)
                        .create()
                DialogUtils.showDialogOnMainThread(this@SmsLoginCodeActivity, errorAlertDialog)
            }
        }
    }

    private var encryptedMsisdn: String? = null

    /**
     * Reads the extras passed by SmsLoginMsisdnActivity. rawMsisdn and phoneNumber are inherited
     * fields. With null extras it returns before setting the labels too, so resend, button and
     * hint keep their layout text.
     */
    private fun restoreState(savedData: Bundle?) {
        savedData ?: return

        encryptedMsisdn = savedData.getString("SmsLoginCodeActivity.encryptedmsisdn")
        rawMsisdn = savedData.getString("SmsLoginMsisdnActivity.extraRawMsisdn")
        phoneNumber = savedData.getString("SmsLoginMsisdnActivity.extraPhoneNumber")
        // Defaults to empty so smsCode stays non-null.
        smsCode = savedData.getString("SmsLoginCodeActivity.typedCode", "")

        resend?.text = translator.translate("sg.ui.action.sms.resend")
        authenticateButton?.text = translator.translate("sg.ui.signin.sms.authenticate.button")
        hint?.text = translator.translate("sg.ui.signin.sms.enter.pin.label")
    }

    private var smsCode: String = ""

    /**
     * Enabled only for a non-blank code of exactly SMS_CODE_LENGTH characters. For example,
     * "12345" gives a disabled button at half alpha, "123456" enables it, and six spaces stay
     * disabled because they are blank.
     */
    private fun updateAuthenticateButton() {
        val isEnabled = smsCode.isNotBlank() && smsCode.length == SMS_CODE_LENGTH
        authenticateButton?.isEnabled = isEnabled
        authenticateButton?.alpha = if (isEnabled) 1.0f else 0.5f
    }

    private var progressBar: ContentLoadingProgressBar? = null
    private var smsCodeContainer: ConstraintLayout? = null
    private var resend: TextView? = null
    private var hint: TextView? = null
    private var phoneNumberView: TextView? = null
    private var smsCodeEditText: TextInputEditText? = null
    private var authenticateButton: MaterialButton? = null

    private fun bindViews() {
        progressBar = findViewById(ViewIds.progressBar)
        smsCodeContainer = findViewById(ViewIds.smsCodeContainer)
        resend = findViewById(ViewIds.resend)
        authenticateButton = findViewById(ViewIds.authenticateButton)
        hint = findViewById(ViewIds.hint)
        phoneNumberView = findViewById(ViewIds.phoneNumber)
        smsCodeEditText = findViewById(ViewIds.smsCodeEditText)
    }

    private fun setupViews() {
        updateAuthenticateButton()

        authenticateButton?.setOnClickListener {
            // Guards the click even though the button is normally disabled for a blank code.
            if (smsCode.isBlank()) {
                Log.d(TAG, "tried to Authenticate with empty code")
                return@setOnClickListener
            }
            engagement.trackDownloadStarted()
            presenter.submitSmsChallenge(encryptedMsisdn, smsCode)
        }

        resend?.setOnClickListener {
            // A blank stored number is passed as null rather than as an empty string.
            val lastPhoneNumber = if (phoneNumber.isNullOrBlank()) null else phoneNumber
            engagement.trackSubscriptionStarted()
            presenter.submitPhone(lastPhoneNumber)
        }

        // Falls back to a fixed string when no number was passed in the extras.
        val phoneNumberToDisplay = if (!phoneNumber.isNullOrBlank()) phoneNumber else getString(StringIds.noPhoneNumber)
        phoneNumberView?.text = getString(StringIds.phonePrefix) + phoneNumberToDisplay

        // Every edit copies the whole text into smsCode and re-evaluates the button.
        smsCodeEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                smsCode = s.toString()
                updateAuthenticateButton()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override val screenName = "smslogincode_page"

    /**
     * Called by the presenter after a resend. It replaces the value used by the next submit and
     * resets the stored code.
     */
    override fun onMsisdnEncrypted(encryptedMsisdn: String) {
        this.encryptedMsisdn = encryptedMsisdn
        smsCode = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.appComponent().injectSmsLoginCodeActivity(this)
        val contentView = layoutInflater.inflate(LayoutIds.smsLoginCode, null, false)

        setupActivity(translator.translate("sg.ui.signin.title"), contentView)

        bindViews()

        initBase()
        restoreState(intent.extras)

        initActivityActions()
        presenter = SmsLoginPresenter(ExApplication.dataProvider(), observeVisibility(), paringTransaction, this, activityActions)

        setupViews()
    }

    /**
     * Sets the code directly without touching the edit text or recomputing the button state.
     */
    fun setSmsCode(smsCode: String) {
        this.smsCode = smsCode
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy so the presenter can release its work when the screen is
        // gone.
        presenter.onDestroy()
    }

    companion object {
        private const val SMS_CODE_LENGTH = 6
        private const val TAG = "SmsLoginCodeActivity"
    }
}
