package app.norvator.tv.norvator.tvapi_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.di.injector.TvBaseActivity
import app.account.ui.AccountFragment
import app.account.ui.AccountSettingsFragment
import app.login3.WelcomeFragment
import app.login3.syncDeviceLanguageOnNewInstall
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.deeplink.ContentDeepLinkAction
import app.norvator.tv.norvator.model.tvapi.provision.RegionItem
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.region.RegionSelectorFragment
import kotlinx.coroutines.launch
import login.AuthFragment
import util.putDeepLinkAction

/**
 * The TV API sign-in: the welcome page (or the form of the function asked for), preceded by the
 * region choice when the provision offers regions and none of them is chosen yet. The forms report
 * their outcome under "key_login_request_code"; a success ends here with RESULT_OK, or, when the
 * screen was not started for a result, goes back to the main screen (opening the asset the login
 * was asked for, if any).
 */
class TvApiLoginActivity : TvBaseActivity() {

    /** The region choice shown by [RegionSelectorFragment]. */
    class RegionSelection {
        var regions: List<RegionItem>? = null
        private var index = 0
        val selectedIndex: Int get() = index
        var onSubmit: (() -> Unit)? = null

        fun setSelectedIndex(selected: Int) {
            index = selected
        }
    }

    val regionSelection = RegionSelection()

    private var toolbar: TopComponentToolbar? = null

    private val function: AuthenticationFunction?
        get() = intent.getSerializableExtra(EXTRA_FUNCTION) as? AuthenticationFunction

    override fun isLoginHandlingActivity(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The start's login is over at once for a user still signed in, unless it must happen.
        if (callingActivity != null && intent.getBooleanExtra(EXTRA_LOGIN_ON_START, false) && function == null &&
            !intent.getBooleanExtra(EXTRA_FORCE_LOGIN, false) && sharedPrefs.isLoggedIn()
        ) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        setContentView(R.layout.activity_tv_api_login)
        toolbar = findViewById<TopComponentToolbar>(R.id.login_toolbar).apply {
            setupBackButton { this@TvApiLoginActivity.onBackPressed() }
        }

        supportFragmentManager.setFragmentResultListener(RESULT_REQUEST_KEY, this) { _, bundle ->
            if (bundle.getBoolean(RESULT_KEY)) onLoginSucceeded()
        }
        // The account page (AccountSettingsFragment) reports its Log out here before it closes; the logout event
        // then takes the app to the sign-in screen.
        supportFragmentManager.setFragmentResultListener(AccountFragment.REQUEST_KEY_LOGOUT_ACTION, this) { _, _ ->
            ExApplication.appComponent.applicationScope.launch { ExApplication.appComponent.logOutUseCase.execute() }
        }

        // After recreation the fragment manager restores the screen shown; a restored region choice gets its regions
        // and its submit again.
        if (savedInstanceState == null) {
            lifecycleScope.launchWhenStarted {
                val regions = provisionRepository.getProvision()?.regions.orEmpty()
                // The region choice comes before any language is chosen
                sharedPrefs.syncDeviceLanguageOnNewInstall(ExApplication.appComponent.newTranslationsUseCase())
                if (regions.isNotEmpty() && regions.none { it.id == sharedPrefs.selectedRegion }) {
                    regionSelection.regions = regions
                    regionSelection.onSubmit = { showStart(addToBackStack = true) }
                    show(RegionSelectorFragment(), addToBackStack = false)
                } else {
                    showStart(addToBackStack = false)
                }
            }
        } else {
            regionSelection.regions = provisionRepository.getProvision()?.regions
            regionSelection.onSubmit = { showStart(addToBackStack = true) }
        }
    }

    /** The welcome page hides the toolbar; the forms show it with their back button. */
    fun setToolbarVisibility(visible: Boolean) {
        toolbar?.isVisible = visible
    }

    private fun showStart(addToBackStack: Boolean) {
        setToolbarVisibility(true)
        val start = when (val f = function) {
            null -> WelcomeFragment()
            // The account screen (AccountSettingsFragment) opens its change forms in this activity.
            AuthenticationFunction.Account -> AccountSettingsFragment()
            else -> AuthFragment(f)
        }
        show(start, addToBackStack)
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        if (supportFragmentManager.isDestroyed) return
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            if (addToBackStack) addToBackStack(null)
        }.commit()
    }

    private fun onLoginSucceeded() {
        if (callingActivity != null) {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        ExApplication.onUserChanged()
        val assetId = intent.getStringExtra(EXTRA_ASSET_ID)
        if (intent.getBooleanExtra(EXTRA_CLEAR_TOP, true) || assetId != null) {
            val main = Intent(this, TVApiMainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            assetId?.let {
                main.putDeepLinkAction(ContentDeepLinkAction.OpenAsset(it, intent.getBooleanExtra(EXTRA_PLAY_IF_AVAILABLE, false)))
            }
            startActivity(main)
        }
        finish()
    }

    @Deprecated("Back is kept from leaving a forced login")
    override fun onBackPressed() {
        // A login that must happen can't be left: the app goes to the background instead.
        if (intent.getBooleanExtra(EXTRA_FORCE_LOGIN, false) && supportFragmentManager.backStackEntryCount == 0) {
            moveTaskToBack(true)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        // Written by TvApiLoginContract.
        private const val EXTRA_FUNCTION = "key_extra_function"
        private const val EXTRA_FORCE_LOGIN = "key_extra_force_login"
        private const val EXTRA_LOGIN_ON_START = "key_login_on_start"

        private const val EXTRA_ASSET_ID = "key_asset_id"
        private const val EXTRA_PLAY_IF_AVAILABLE = "key_play_if_available"
        private const val EXTRA_CLEAR_TOP = "key_clear_top"

        // Set by the forms (BaseViewModelFragment.notifyLoginResult).
        private const val RESULT_REQUEST_KEY = "key_login_request_code"
        private const val RESULT_KEY = "key_login_result"

        /** Opens the form of [function]; after a success the main screen comes back, cleared above it with [clearTop]. */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, function: AuthenticationFunction?, clearTop: Boolean = true) {
            context.startActivity(
                Intent(context, TvApiLoginActivity::class.java)
                    .putExtra(EXTRA_FUNCTION, function)
                    .putExtra(EXTRA_CLEAR_TOP, clearTop)
            )
        }

        /**
         * Asks for a login, then opens the asset [assetId] (played when [playIfAvailable]); with
         * [forceLogin] the screen can't be left without logging in.
         */
        @JvmStatic
        fun startLogin(context: Context, assetId: String?, playIfAvailable: Boolean, forceLogin: Boolean) {
            context.startActivity(
                Intent(context, TvApiLoginActivity::class.java)
                    .putExtra(EXTRA_FUNCTION, AuthenticationFunction.Login)
                    .putExtra(EXTRA_ASSET_ID, assetId)
                    .putExtra(EXTRA_PLAY_IF_AVAILABLE, playIfAvailable)
                    .putExtra(EXTRA_FORCE_LOGIN, forceLogin)
            )
        }
    }
}
