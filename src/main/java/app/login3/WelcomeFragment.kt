/*
 * Builds the welcome screen of the login flow. It looks up its views, then starts coroutines that
 * collect LoginPresenter flows (landing model, auth label, screen type, brand logo, language
 * selector) and update those views or attach click listeners. The landing model decides which auth
 * options become visible and which listener each one gets. Each click records an event, then
 * either replaces the container with AuthFragment, starts the free demo, or calls
 * launchProvisioning. The saved language is applied when the view is built, and a language picked
 * in the dialog comes back as a fragment result that is passed to selectAppLanguage.
 */
package app.login3

import app.di.core.ViewModelFactoryProvider
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.di.injector.TvBaseActivity
import app.glide.loadOriginalCenterAsset
import app.helpers.CollectionUtils
import app.R as LoginR
import app.language.picker.LanguageDialogFragment
import app.login2.BaseViewModelFragment
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi_login.landing.LandingModel
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.ui.extensions.ViewUtils
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import login.AuthFragment
import ui.input.DoublePressDetector
import theme.ColorRes2
import res.DimenRes
import kotlin.math.min

/**
 * Instances of this fragment stay alive while AuthFragment sits on the back stack, so
 * onViewCreated runs again when the user returns, while onCreate does not.
 */
class WelcomeFragment : BaseViewModelFragment<LoginPresenter>(ResourceIds.fragment_welcome_login) {

    /**
     * The presenter is scoped to this fragment and built by ViewModelFactoryProvider, so it
     * outlives view recreation, and its flows are re-collected by each new view.
     */
    override val viewModel by viewModels<LoginPresenter>(factoryProducer = ViewModelFactoryProvider)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, so returning from the back stack does not log the event
        // a second time.
        viewModel.trackEvent("welcome_shown")
        (requireActivity() as? TvApiLoginActivity)?.setToolbarVisibility(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // on startup set up environment based on the saved language
        applySavedLanguage()

        // Acts only when the host is a TvBaseActivity; after the device edit dialog reports back,
        // recreate() rebuilds the activity and this fragment with it.
        val devMenuShortcutDetector = DoublePressDetector {
            activity?.apply {
                if (this is TvBaseActivity) {
                    DialogUtils.showDeviceEditDialog(this) {
                        recreate()
                    }
                }
            }
        }
        // every touch on the screen is fed to the detector that opens the device edit dialog
        view.setOnTouchListener { _, event -> devMenuShortcutDetector.onTouchEvent(event); true }

        val loginButton = view.findViewById<MaterialButton>(ViewIds.button_login)
        val loginButtonText = view.findViewById<TextView>(ViewIds.text_login)
        val loginDemoButton = view.findViewById<TextView>(ViewIds.button_demo)

        // A single-state ColorStateList applies the same tint whether the button is focused,
        // pressed or idle.
        val textColor: Int = ContextCompat.getColor(loginButton.context, ColorRes2.loginAuthOptionTextActive)
        loginButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(loginButton.context, ColorRes2.loginAuthOptionBackgroundActive))
        loginButton.setTextColor(textColor)

        // when language is changed in select language dialog
        parentFragmentManager.setFragmentResultListener("select_lang", this) { _, bundle ->
            bundle.getString("result_chosen_lang")?.let {
                // A bundle without the "result_chosen_lang" string is ignored.
                viewModel.selectAppLanguage(it)
            }
        }

        // load language selector
        loadLanguageSelector(view)

        // the button takes at most half of the screen width
        view.doOnLayout {
            loginButton.updateLayoutParams {
                // Example: a 1920 px wide view with a 600 px dimension gives min(960, 600) = 600;
                // a 1000 px view gives 500.
                width = min(view.width / 2, resources.getDimensionPixelSize(DimenRes.login_welcome_button_width))
            }
        }

        // setup buttons on the screen
        setupLandingButtons(view, loginButton, loginButtonText, loginDemoButton)

        val logInContainer = view.findViewById<ViewGroup>(ViewIds.login_type_container)
        // logInContainer is only used for Login when more than one auth function is offered.
        loadLandingOptions(loginButton, logInContainer, loginButtonText, loginDemoButton)

        // load logo
        val logoView = view.findViewById<ImageView>(ViewIds.logo)
        loadLogo(logoView)
    }

    private fun loadLandingOptions(authButton: MaterialButton, logInContainer: ViewGroup, secondaryLink: TextView, logInDemo: TextView) {
        val landingModelFlow = viewModel.landingModel
        // launchWhenResumed suspends collection while the view lifecycle is below RESUMED, and it
        // ends when the view is destroyed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            landingModelFlow.collect { landingModel: LandingModel ->
                for ((function, functionItem) in landingModel.authenticationFunctions) {
                    // Entries with a null key or a null value are skipped, so they never show or
                    // bind anything.
                    if (function == null || functionItem == null) {
                        continue
                    }
                    when (function) {
                        AuthenticationFunction.Login -> {
                            // Login takes the primary button unless further auth functions are offered
                            val loginAsPrimaryButton = !CollectionUtils.hasMultipleEntries(landingModel.authenticationFunctions)
                            // With one function, Login shows and wires authButton; otherwise it
                            // shows logInContainer and puts the click on the secondaryLink text.
                            val authButtonContainer = if (loginAsPrimaryButton) authButton else logInContainer
                            val authLoginButton = if (loginAsPrimaryButton) authButton else secondaryLink
                            bindAuthOption(authButtonContainer, authLoginButton, LoginClickListener(function))
                            // The primary label is only set in the single-function case; the
                            // secondary link keeps its layout text.
                            if (loginAsPrimaryButton) authButton.setText(LoginR.string.start_screen_button_login)
                        }
                        // The listener captures this emission's item and model, so a later
                        // emission replaces it with one built from newer data.
                        AuthenticationFunction.Demo -> bindAuthOption(logInDemo, logInDemo, DemoClickListener(functionItem, landingModel))
                        // Register and SimpleSignup both bind authButton, and setOnClickListener
                        // keeps one listener, so the entry iterated last decides what the button
                        // does.
                        AuthenticationFunction.Register -> bindAuthOption(authButton, authButton, RegisterClickListener(function))
                        AuthenticationFunction.SimpleSignup -> bindAuthOption(authButton, authButton, SignupClickListener())
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Runs the screen-type setup once right away, then again for every value of authButtonLabel.
     */
    private fun setupLandingButtons(view: View, authButton: MaterialButton, secondaryLink: TextView, logInDemo: TextView) {
        launchAuthSetup(view, authButton, secondaryLink, logInDemo)
        // set the auth views up again whenever a new label arrives
        val authLabelFlow = viewModel.authButtonLabel
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // Each emitted label starts another launchAuthSetup coroutine on the view lifecycle
            // scope.
            authLabelFlow.collect { launchAuthSetup(view, authButton, secondaryLink, logInDemo) }
        }
    }

    /**
     * Every URL emitted while resumed reloads the logo through the Glide extension.
     */
    private fun loadLogo(logoView: ImageView) {
        val logoUrlFlow = viewModel.brandLogoUrl
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            logoUrlFlow.collect { logoUrl: String ->
                logoView.loadOriginalCenterAsset(logoUrl)
            }
        }
    }

    private fun launchAuthSetup(view: View, authButton: MaterialButton, secondaryLink: TextView, logInDemo: TextView) {
        // Unlike the launchWhenResumed collectors, this one keeps running while the view exists,
        // even when the fragment is not resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loginScreenType.collect { screenTy: LoginScreenType ->
                val setupAuth = when (screenTy) {
                    LoginScreenType.FreeDemo -> LoginR.drawable.ic_auth_login_free
                    LoginScreenType.Locked -> LoginR.drawable.ic_auth_login_locked
                    LoginScreenType.LockedWithRegister -> LoginR.drawable.ic_auth_shield_tick
                    LoginScreenType.Roamer -> LoginR.drawable.ic_auth_roamer
                    LoginScreenType.Subscriptions -> LoginR.drawable.ic_auth_shield_tick
                }
                view.findViewById<ImageView>(ViewIds.start_screen_auth_drawable).setImageResource(setupAuth)
                // Only FreeDemo changes the demo text; other types leave whatever text the view
                // already has.
                if (screenTy === LoginScreenType.FreeDemo) {
                    logInDemo.text = getString(LoginR.string.start_screen_button_demo)
                }
            }
        }
    }

    /**
     * shows view and sets onclick event to view
     */
    private fun bindAuthOption(viewToShow: View, viewToClick: View, onClick: View.OnClickListener) {
        // viewToShow and viewToClick can differ, for example when a container is shown while a
        // link inside it takes the click.
        viewToShow.visibility = View.VISIBLE
        viewToClick.setOnClickListener(onClick)
    }

    /**
     * The transaction replaces whatever fills fragment_container and goes on the back stack, so
     * Back returns to this screen.
     */
    private fun showAuthFragment(authFunction: AuthenticationFunction) {
        parentFragmentManager.beginTransaction().apply {
            replace(ViewIds.fragment_container, AuthFragment(authFunction))
            addToBackStack(null)
            // When the manager is destroyed, the built transaction is dropped without being
            // committed.
            if (!parentFragmentManager.isDestroyed) {
                commit()
            }
        }
    }

    private fun loadLanguageSelector(view: View) {
        val flag = view.findViewById<ImageView>(ViewIds.language_flag)
        val country = view.findViewById<TextView>(ViewIds.language_country)
        // Only the flag, country text and layout are found here; observeLanguageSelector keeps
        // them updated.
        observeLanguageSelector(view.findViewById<LinearLayout>(ViewIds.language_layout), flag, country)
    }

    private fun observeLanguageSelector(languageLayout: LinearLayout, flag: ImageView, country: TextView) {
        val languagesFlow = viewModel.languageSelectorModel
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            languagesFlow.collect { languagesModel: LanguagesModel ->
                // hide language button for single and zero languages
                languageLayout.visibility = if (languagesModel.availableLanguages.size > 1) View.VISIBLE else View.GONE
                ViewUtils.applyText(country, languagesModel.chosenLanguage)
                flag.loadOriginalCenterAsset(languagesModel.chosenLanguageCountryFlagUrl)
                // The listener is replaced on every emission, so the dialog always opens with the
                // latest model.
                languageLayout.setOnClickListener {
                    LanguageDialogFragment(languagesModel).show(parentFragmentManager, null)
                }
            }
        }
    }

    /**
     * Nothing happens when no language is stored (null); otherwise the stored value goes through
     * the same selectAppLanguage path as a choice made in the dialog.
     */
    private fun applySavedLanguage() {
        viewModel.apiProvisioningStorage.getCurrentLanguage()?.let {
            viewModel.selectAppLanguage(it)
        }
    }

    /**
     * clicks
     */
    private inner class DemoClickListener(private val demoActiveFunction: AuthenticationFunctionItem, private val landingModel: LandingModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.trackEvent("welcome_free_user")
            // The endpoint comes from the Demo item, and the session properties come from the
            // landing model that bound this listener.
            viewModel.startFreeDemo(demoActiveFunction.endpoint, landingModel.sessionProperties)
        }
    }

    private inner class LoginClickListener(private val function: AuthenticationFunction) : View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.trackEvent("welcome_login")
            // The AuthenticationFunction given at binding time is passed to AuthFragment, so Login
            // opens the auth flow for that function.
            showAuthFragment(function)
        }
    }

    private inner class SignupClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.trackEvent("welcome_create_account")
            // Signup records the same event name as Register but calls launchProvisioning instead
            // of opening AuthFragment.
            launchProvisioning()
        }
    }

    private inner class RegisterClickListener(private val function: AuthenticationFunction) : View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.trackEvent("welcome_create_account")
            // Register reuses the AuthFragment path that Login takes, with its own
            // AuthenticationFunction value.
            showAuthFragment(function)
        }
    }
}
