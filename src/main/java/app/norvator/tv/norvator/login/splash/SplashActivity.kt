package app.norvator.tv.norvator.login.splash

import app.analytics.TrackableEvent
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.di.core.ActivityViewModelStoreProvider
import app.di.core.DialogUtils
import app.di.core.ViewModelFactoryProvider
import app.di.core.hideSystemBars
import data.DataProvider
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.launch.LaunchViewModel
import app.login2.TvApiLoginContract
import app.ui.ViewModelActivity
import util.putDeepLinkAction

class SplashActivity : ViewModelActivity(), TrackableEvent {

    @Inject
    lateinit var statsTracker: DataProvider

    private val viewModel: LaunchViewModel by ViewModelLazy(
        LaunchViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider
    )
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ::ignoreResult)

    private var tvSupportErrorDialog: AlertDialog? = null
    private var communicationErrorDialog: AlertDialog? = null
    private var shouldCallFinish: Boolean = false
    override var additionalStatsParams: Map<String, String>? = null
        private set


    private fun getAuthFunctionFrom(intent: Intent): AuthenticationFunction? {
        // Any value that is not an AuthenticationFunction, or a missing extra, yields null.
        val function = intent.getSerializableExtra("key_extra_function")
        return when (function) {
            is AuthenticationFunction -> function
            else -> null
        }
    }

    private val loginViaTvapi: ActivityResultLauncher<AuthenticationFunction?> = registerForActivityResult(
        TvApiLoginContract(isLoginOnStart = true),
        ::onLoginResult,
    )

    private fun onLoginResult(isLoggedIn: Boolean) {
        // A failed or cancelled login closes the splash.
        if (isLoggedIn) viewModel.checkForcedUpdate() else finish()
    }


    private fun observeViewModel() {

        val launchModel = viewModel.getLaunchModel()
        // Collection pauses while the activity is not resumed, so navigation only starts from a
        // resumed screen.
        lifecycleScope.launchWhenResumed {
            launchModel.collect {
                when (it.authenticationApi) {
                    AuthenticationApi.SAPI -> {
                        launchLogin(it.authenticationFunction)
                    }
                    AuthenticationApi.TVAPI -> {
                        if (it.authenticationFunction == AuthenticationFunction.SimpleSignup) {
                            launchSimpleSignup()
                        } else {
                            // The function from the launch model wins. The intent extra set by
                            // start() is only the fallback.
                            loginViaTvapi.launch(it.authenticationFunction ?: getAuthFunctionFrom(intent))
                        }
                    }
                    else -> { /*nothing to do*/ }
                }
            }
        }

        val afterLogin = viewModel.getAfterLogin()
        lifecycleScope.launchWhenResumed {
            afterLogin.collect {
                // Launched separately so the collector returns at once. Payment setup keeps
                // running even if the activity leaves the resumed state, which would otherwise
                // suspend the outer collector.
                lifecycleScope.launch {
                    viewModel.runPaymentSetup(application)
                    checkTvCompatibility(::proceedToTvApi)
                }
            }
        }

        val showForcedUpdate = viewModel.getShowForcedUpdate()
        lifecycleScope.launchWhenResumed {
            showForcedUpdate.collect {
                onForceUpdateRequested()
            }
        }

        val showProvisionRetry = viewModel.getShowProvisionRetry()
        lifecycleScope.launchWhenResumed {
            showProvisionRetry.collect {
                showCommunicationErrorDialog(intent)
            }
        }
    }

    /** On TV devices shows an error dialog and finishes, otherwise proceeds. */
    private fun checkTvCompatibility(proceed: () -> Unit) {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            // Drops any earlier dialog so repeated emissions never stack two TV error dialogs.
            tvSupportErrorDialog?.dismiss()
            shouldCallFinish = true
            val text = getTranslations().translate("sg.ui.error.tv_compatibility", "024")
            tvSupportErrorDialog = DialogUtils.showDismissibleDialog(this, text) {
                // Cleared before finish() so the onPause that follows does not call finish() a
                // second time.
                shouldCallFinish = false
                finish()
            }
            logErrorEvent("024", text)
        } else {
            proceed()
        }
    }

    private fun proceedToTvApi() {
        startActivity(
            Intent(this, TVApiMainActivity::class.java)
                .putDeepLinkAction(viewModel.getContentDeepLinkAction())
        )
        finish()
    }

    private fun showCommunicationErrorDialog(intent: Intent) {
        // The previous dialog is replaced, not stacked. Retry re-runs deep link handling with the
        // same intent.
        communicationErrorDialog?.dismiss()
        communicationErrorDialog =
            DialogUtils.showNetworkErrorDialog(this) { viewModel.handleDeepLink(intent) }
    }

    private fun logErrorEvent(errorCode: String, message: String) {
        // logged to the message queue
        viewModel.getMessageQueue().logErrorDebounced(
            errorCode,
            message,
            context = MessageQueryContext.SYSTEM,
            errorLevel = ErrorLevel.INFO
        )
    }

    private fun setupLogo(it: ImageView) {
        // getIdentifier returns 0 when no drawable with that name exists, which selects the
        // default logo.
        val logoImageRes = resources.getIdentifier("launch_logo", "drawable", packageName)
        val imageRes = if (logoImageRes == 0) {
            R.drawable.default_launch_logo
        } else {
            logoImageRes
        }

        it.visibility = if (viewModel.isFeatureEnabled()) View.VISIBLE else View.GONE
        it.setImageResource(imageRes)
    }

    private fun onForceUpdateRequested() {
        // CLEAR_TASK with NEW_TASK removes this activity and the rest of the task, so back cannot
        // return past the update screen.
        startActivity(Intent(this, ForceUpdateActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK })
    }

    private fun openNoConnectionScreen() {
        if (!isFinishing) {
            NoConnectionActivity.start(this)
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            LOGIN_REQUEST_CODE -> {
                // Any result other than RESULT_OK, including a cancel, leads to the no-connection
                // screen.
                if (resultCode != Activity.RESULT_OK)
                    openNoConnectionScreen()
                else
                    viewModel.checkForcedUpdate()
            }

            // Consumed here without any action and not passed to super.
            COMPATIBILITY_ERROR_REQUEST_CODE -> {
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun launchLogin(authenticationFunction: AuthenticationFunction?) {
        LoginActivity.startForResult(this, LOGIN_REQUEST_CODE, authenticationFunction == AuthenticationFunction.Login, true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before anything else in onCreate reads the injected fields.
        ExApplication.appComponent().injectSplashActivity(this)

        this.hideSystemBars()
        setContentView(R.layout.activity_splash)

        // POST_NOTIFICATIONS is a runtime permission only from API 33. The result is ignored, so
        // startup continues whether it is granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        findViewById<ImageView>(R.id.splash_image)?.let { setupLogo(it) }
        getActivityController().setEnabled(false)

        // Observers are set up before handleDeepLink starts producing state.
        observeViewModel()
        viewModel.handleDeepLink(intent)
    }

    override fun onPause() {
        super.onPause()
        communicationErrorDialog?.dismiss()
        tvSupportErrorDialog?.dismiss()
        // Finishes when the activity is paused while the TV error dialog is still up, so the
        // splash never resumes stuck behind a dismissed dialog. The flag is cleared first so this
        // runs once.
        if (shouldCallFinish) {
            shouldCallFinish = false
            finish()
        }
    }


    companion object {
        private const val LOGIN_REQUEST_CODE = 1
        private const val COMPATIBILITY_ERROR_REQUEST_CODE = 1234

        private fun ignoreResult(x: Boolean) {}

        fun Context.start(function: AuthenticationFunction?) {
            val intent = Intent(this, SplashActivity::class.java)
            // The extra is left out for null, and getAuthFunctionFrom then reads null back.
            if (function != null) {
                intent.putExtra("key_extra_function", function)
            }
            startActivity(intent)
        }
    }

    override val eventName: String
        get() = "splash_page"

    override val isLoginHandlingActivity: Boolean = true
    private val accessEventName: String = eventName
    private val pageId: String = eventName
}
