/*
 * Runs the login screen, which picks one of several paths (login at start, relogin, logout then
 * login, or forced member selection) from boolean intent extras and leaves the login work to an
 * injected presenter. The companion's start helpers set those extras and do nothing when a
 * LoginActivity is already the current activity. In onCreate the views are bound, the login
 * component injects the dependencies, and then readIntentExtras picks a path; it must run after
 * injection because it calls presenter. The presenter reports back through the LoginView methods
 * and through loginActions. The fields isLoading and showRemoveDevices control a device-removal
 * panel and also decide what the back key does.
 */
package app.norvator.tv.norvator.login

import app.analytics.TrackableEvent
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import devices.DeviceAdapter
import di.LoginType
import di.LoginViewFactory
import login2.LoginPresenterFactory
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.login.view.BaseLoginView
import app.login.view.LoginView as LoginActions
import loginflow.BackFromLoginUseCase
import main.TvMainView
import app.messaging.FcmTokenManager
import app.di3.PermissionManager
import resources.R
import tv.norvator.norvator_components.FontImageView
import app.ui.ViewModelActivity
import app.di.core.DialogUtils
import app.login3.syncDeviceLanguageOnNewInstall

class LoginActivity : ViewModelActivity(), LoginView, TvMainView, TrackableEvent {

    override fun isLoginHandlingActivity() = true
    override var isLoginAtStart = true
    private var loginOrLogout: Boolean = false
    private var selectMember: Boolean = false
    override var isReLogin: Boolean = false
    /**
     * When true, finishLogin starts TVApiMainActivity in a cleared task before finishing; it is
     * set by the RETURN_TO_MAIN_ACTIVITY extra or by startLogin().
     */
    private var returnToMainActivityWhenDone: Boolean = false

    @Inject
    lateinit var loginViewRef: LoginViewFactory

    @Inject
    lateinit var presenter: LoginPresenter

    @Inject
    lateinit var firebaseInitializer: FcmTokenManager

    @Inject
    lateinit var permissionManager: PermissionManager

    @Inject
    lateinit var backFromLoginUseCase: BackFromLoginUseCase

    /**
     * Both flags are kept so a caller that changes only one of them can pass the other back to
     * updateLoadingState unchanged.
     */
    private var isLoading: Boolean = false
    private var showRemoveDevices: Boolean = false

    /**
     * Passed to LoginPresenterFactory at injection: success restarts presenter.startLogin(false),
     * and a pair-hash result takes the same path as an error.
     */
    private val loginActions: LoginActions = object : BaseLoginView(this@LoginActivity) {
        override fun finishWithSuccess() {
            presenter.startLogin(false)
        }

        override fun finishWithPairHash(pairHash: PairHash) {
            showError()
        }

        override fun showError() {
            // The canceled result is set before the relogin, so a caller still sees a cancel
            // unless finishLogin(true) later sets RESULT_OK.
            setResult(Activity.RESULT_CANCELED)
            presenter.relogin(true)
        }

        override fun setProgressVisible(visible: Boolean) {
            updateLoadingState(isLoading = visible, showDevices = showRemoveDevices)
        }
    }

    /**
     * The secret is captured so that every device clicked in this list carries the same secret
     * through the confirm dialog to presenter.onDeviceSelected.
     */
    private fun createDeviceListener(secret: String): DeviceAdapter.OnDeviceClickListener {
        return object : DeviceAdapter.OnDeviceClickListener {
            override fun onDeviceClicked(device: DeviceEntry) {
                showDeviceConfirmDialog(device, secret)
            }
        }
    }

    private var devices_progress_id: ContentLoadingProgressBar? = null
    private var listDevices: RecyclerView? = null
    private var devices_to_remove_container: LinearLayout? = null

    /**
     * Missing extras count as false because of the == true and ?: false checks. For example,
     * startRelogin sets only SHOULD_ONLY_RELOGIN, so isLoginAtStart is false and isReLogin is
     * true, which leads to startLogin(false); startLogoutAndLogin sets only USER_LOGOUT_AND_LOGIN,
     * so the middle branch calls presenter.startLogin().
     */
    private fun readIntentExtras() {
        // This overwrites the field's initial true, so a launch without the extra reads as not at
        // start.
        isLoginAtStart = intent.extras?.get(USER_LOGIN_AT_START) == true
        loginOrLogout = intent.extras?.get(USER_LOGOUT_AND_LOGIN) == true
        selectMember = intent.extras?.get(SELECT_MEMBER) == true
        returnToMainActivityWhenDone = intent.extras?.get(RETURN_TO_MAIN_ACTIVITY) == true
        val showLoginOptions = intent.extras?.getBoolean(SHOW_LOGIN_OPTIONS) ?: false
        val shouldReloginOnCancellation = intent.extras?.getBoolean(SHOULD_RELOGIN_ON_CANCELLATION) ?: false
        isReLogin = (intent.extras?.get(SHOULD_ONLY_RELOGIN) == true)
        // Showing the login options takes priority over every other flag.
        if (showLoginOptions) {
            showChooseLoginType(presenter.getLoginMethods(), shouldReloginOnCancellation)
        } else if (!isLoginAtStart && !isReLogin) {
            if (selectMember) {
                openMembersSelection()
            } else {
                presenter.startLogin()
            }
        } else {
            presenter.startLogin(false)
        }
    }

    private fun updateLoadingState(isLoading: Boolean, showDevices: Boolean) {
        this.isLoading = isLoading
        this.showRemoveDevices = showDevices
        devices_progress_id?.isVisible = isLoading
        // The panel is hidden while loading: (true, true) shows only the spinner, and (false,
        // true) shows only the panel.
        devices_to_remove_container?.isVisible = showDevices && !isLoading
    }

    private fun startLoginFlow(loginType: LoginType, shouldReloginOnCancellation: Boolean) {
        val intent = Intent(this, loginViewRef.activityFor(loginType))
        isLoginAtStart = false
        // The request code records whether cancelling should relogin (5) or not (2); the result
        // reaches the presenter through onActivityResult.
        startActivityForResult(intent, if (shouldReloginOnCancellation) LOGIN_WITH_TYPE_RELOGIN else LOGIN_WITH_TYPE)
    }

    override fun getEventName() = "logon_page"

    companion object {

        /**
         * Compares the application's current activity, so a second launch from any of the helpers
         * below is dropped.
         */
        private fun isLoginActivityActive(): Boolean =
                (ExApplication.component().application as ExApplication).currentActivity() is LoginActivity

        /**
         * Starts login screen only if not yet present.
         */
        @JvmStatic
        fun startLogin(activity: Activity, requestCode: Int, showLoginOptions: Boolean = false, shouldReloginOnCancellation: Boolean = false) {
            if (isLoginActivityActive()) return
            val intent = Intent(activity, LoginActivity::class.java)
                    .putExtra(USER_LOGIN_AT_START, true)
                    .putExtra(SHOW_LOGIN_OPTIONS, showLoginOptions)
                    .putExtra(SHOULD_RELOGIN_ON_CANCELLATION, shouldReloginOnCancellation)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startLogoutAndLogin(activity: Activity) {
            if (isLoginActivityActive()) return
            val intent = Intent(activity, LoginActivity::class.java)
                    .putExtra(USER_LOGOUT_AND_LOGIN, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivityForResult(intent, REQUEST_CODE_LOGOUT_AND_LOGIN)
        }

        @JvmStatic
        fun startRelogin(activity: Activity, requestCode: Int) {
            if (isLoginActivityActive()) return
            val intent = Intent(activity, LoginActivity::class.java)
                    .putExtra(SHOULD_ONLY_RELOGIN, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startMemberSelection(activity: Activity) {
            if (isLoginActivityActive()) return
            val intent = Intent(activity, LoginActivity::class.java)
                    .putExtra(SELECT_MEMBER, true)
                    .putExtra(RETURN_TO_MAIN_ACTIVITY, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Uses startActivity with no result, and RETURN_TO_MAIN_ACTIVITY makes finishLogin
            // reopen the main activity instead.
            activity.startActivity(intent)
        }

        private const val LOGIN_WITH_TYPE = 2
        private const val LOGIN_WITH_TYPE_RELOGIN = 5

        private const val REQUEST_CODE_LOGOUT_AND_LOGIN = 123
        private const val REQUEST_CODE_MEMBER_SELECTION = 4

        /**
         * These keys must match the ones read in readIntentExtras.
         */
        private const val USER_LOGIN_AT_START = "isLoginAtStart"
        private const val USER_LOGOUT_AND_LOGIN = "logoutAndLogin"
        private const val SELECT_MEMBER = "selectMember"
        private const val RETURN_TO_MAIN_ACTIVITY = "returnToMainActivity"
        private const val SHOULD_ONLY_RELOGIN = "shouldOnlyRelogin"
        private const val SHOW_LOGIN_OPTIONS = "showLoginOptions"
        private const val SHOULD_RELOGIN_ON_CANCELLATION = "shouldReloginOnCancellation"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, including login-type and member-selection results, is forwarded with a
        // no-op callback.
        presenter.onActivityResult(requestCode, resultCode, data) {}
    }

    /**
     * A pending back action saved in sharedPrefs is consumed once and reported as handled;
     * otherwise the logout dialog decides.
     */
    override suspend fun handleBackPress(): Boolean {
        return if (sharedPrefs.hasPendingBackAction()) {
            sharedPrefs.clearPendingBackAction()
            true
        } else {
            DialogUtils.showLogoutDialog(this)
        }
    }

    override fun onBackPressed() {
        lifecycleScope.launch {
            // While the device panel is open, back closes it and runs backFromLoginUseCase instead
            // of leaving the screen.
            if (!showRemoveDevices) super.onBackPressed()
            else {
                backFromLoginUseCase.execute(this@LoginActivity)
                showRemoveDevices = false
                devices_to_remove_container?.isGone = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupFullscreenLayout()

        setContentView(R.layout.activity_login)

        // This keeps content clear of the status bar, which setupFullscreenLayout lets the layout
        // extend under.
        findViewById<CoordinatorLayout>(R.id.paddingLayout)?.fitsSystemWindows = true

        devices_to_remove_container = findViewById(R.id.devices_to_remove_container)
        listDevices = findViewById(R.id.listDevices)
        devices_progress_id = findViewById(R.id.devices_progress_id)
        // The login component gets this activity, loginActions, the disposables and
        // lifecycleScope; presenter and loginViewRef are only usable after this line.
        ExApplication.component().loginComponent(LoginPresenterFactory(this, loginActions, onDestroyDisposables, lifecycleScope)).inject(this)
        // The SAPI sign-in and the screens after it, loaded in the app's scope as they outlive this screen
        ExApplication.appComponent.applicationScope.launch { sharedPrefs.syncDeviceLanguageOnNewInstall(ExApplication.appComponent.newTranslationsUseCase()) }

        readIntentExtras()

        findViewById<TextView>(R.id.out_of_home_hint_id).text = translator.translate("sg.ui.error.register.too_many_devices")
        findViewById<TextView>(R.id.devices_header_id).text = translator.translate("sg.ui.error.register.too_many_devices.title")
        // The close icon reuses onBackPressed, so it closes the device panel in the same way.
        findViewById<FontImageView>(R.id.devices_close_id).setOnClickListener {
            onBackPressed()
        }
    }

    @Suppress("DEPRECATION")
    private fun setupFullscreenLayout() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onDestroy() {
        listDevices?.layoutManager = null
        super.onDestroy()
    }

    override fun showOsdError(osdData: RetryOSDData) {
        DialogUtils.showRetryDialog(this@LoginActivity, osdData.message, osdData.retryAction)
    }

    override fun initFirebase() {
        firebaseInitializer.refreshToken()
    }

    /**
     * Without withResult, the result stays as set earlier, for example RESULT_CANCELED from
     * showError.
     */
    override fun finishLogin(withResult: Boolean) {
        if (withResult) {
            setResult(Activity.RESULT_OK)
        }

        if (returnToMainActivityWhenDone) {
            val intent = Intent(this, TVApiMainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
        finish()
    }

    override fun showChooseLoginType(loginTypes: List<LoginType>, shouldReloginOnCancellation: Boolean) {
        // With exactly one type the dialog is skipped.
        if (loginTypes.size == 1) {
            startLoginFlow(loginTypes[0], shouldReloginOnCancellation)
        } else {
            showLoginTypeDialog(loginTypes, shouldReloginOnCancellation)
        }
    }

    private fun showLoginTypeDialog(loginTypes: List<LoginType>, shouldReloginOnCancellation: Boolean) {
        val adapter = LoginTypeAdapter(this, android.R.layout.simple_list_item_1, loginTypes, loginViewRef)
        val dialog = AlertDialog.Builder(this)
            .setTitle(translator.translate("sg.ui.signin.type.step"))
            .setCancelable(ExApplication.config().isLoginCancelable())
            .setOnCancelListener {
                if (shouldReloginOnCancellation) {
                    presenter.startLogin(false)
                } else finish()
            }
            .setSingleChoiceItems(adapter, 0) { dialog, position ->
                dialog.dismiss()
                startLoginFlow(loginTypes[position], shouldReloginOnCancellation)
            }.create()
        DialogUtils.showDialogOnMainThread(this, dialog)
    }

    /**
     * Resets every flag to the login-at-start state and forces a return to the main activity when
     * done; the spinner hides the panel but its flag is kept.
     */
    override fun startLogin() {
        updateLoadingState(isLoading = true, showDevices = showRemoveDevices)
        returnToMainActivityWhenDone = true
        isLoginAtStart = true
        loginOrLogout = false
        selectMember = false
        isReLogin = false
        presenter.startLogin(true)
    }

    override fun showDevices(devices: MutableList<DeviceEntry>, secret: String) {
        //open device removal screen
        updateLoadingState(isLoading = false, showDevices = true)
        // A new adapter is built on each call and given the device serial from the requests
        // helper.
        val adapter = DeviceAdapter(devices, createDeviceListener(secret), ExApplication.coreComponent().getRequestsHelper().serial())
        listDevices?.layoutManager = LinearLayoutManager(this)
        listDevices?.adapter = adapter
    }

    override fun openMembersSelection() {
        val intent = Intent(this, MembersActivity::class.java).apply {
            action = "ACTION_CHOOSE_MEMBER_FORCED"
        }
        startActivityForResult(intent, REQUEST_CODE_MEMBER_SELECTION)
    }

    /** Method that shows dialog to user and asks him/her if is sure to remove
     * device */
    private fun showDeviceConfirmDialog(loggedDevice: DeviceEntry, secret: String) {
        // A device without a name is shown with an empty name; on confirm the panel flag is
        // cleared while the loading state is kept.
        DialogUtils.showRemoveDeviceDialog(this@LoginActivity, loggedDevice.name.orEmpty()) { _, _ ->
            updateLoadingState(isLoading = isLoading, showDevices = false)
            presenter.onDeviceSelected(loggedDevice, secret)
        }
    }

    /**
     * Marks the user as changed and expires the session token before updating the user repository,
     * passing the current permissions on login.
     */
    override fun onLoginResult(isLoginAction: Boolean) {
        ExApplication.onUserChanged()
        ExApplication.appComponent().sessionManager.expireToken()
        val appComponent = ExApplication.coreComponent()
        if (isLoginAction) {
            appComponent.userRepository().onLogin(permissionManager.permissions())
        } else {
            appComponent.userRepository().onLogout()
        }
    }
}
