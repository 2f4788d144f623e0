package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.Activity
import android.app.AlertDialog
import activity.base.BaseActivity
import app.login.sms.SmsLoginContract
import app.login.sms.SmsLoginView

/**
 * The two SMS login screens: the presenter's view callbacks come here and are handed to the screen
 * as the encrypted number (the pairing id) and the number the network reported.
 */
abstract class SmsLoginBaseActivity : BaseActivity(), SmsLoginView {

    lateinit var presenter: SmsLoginContract
    lateinit var errorAlertDialog: AlertDialog
    var phoneNumber: String? = null
    var rawMsisdn: String? = null
    /** Whether the phone number hint picker was opened already. */
    var hintShowed: Boolean = false

    abstract val screenName: String

    override fun getEventName(): String = screenName

    /** The server paired the number and answered with its encrypted form. */
    abstract fun onMsisdnEncrypted(encryptedMsisdn: String)

    /** The number the network reported for this SIM; empty when there is none. */
    open fun onRawMsisdnReceived(rawMsisdn: String) {
        this.rawMsisdn = rawMsisdn
    }

    /** Until a login finishes this screen, it answers its caller as cancelled. */
    protected fun initBase() {
        setResult(Activity.RESULT_CANCELED)
    }

    override fun showPairingId(id: String) = onMsisdnEncrypted(id)

    override fun showError(message: String) = onRawMsisdnReceived(message)

    override fun isViewActive(): Boolean = !isFinishing && !isDestroyed
}
