/*
 * Drives the authentication form screen for a login, register or recover function. The view model
 * is built from the injected factory and the fragment arguments. After injection, view setup wires
 * several things. The toolbar gets window insets and a background that fades in on scroll. The
 * card is re-centred on layout changes. Collectors on view-model flows open web pages, load the
 * logo, render form responses and show an info sheet, each collecting only while the view
 * lifecycle is resumed. On submit, an analytics page-view name is built from the base event name,
 * render type, current function and form inputs, and it is tracked once per name.
 */
package login

import login.GenericActionsBottomSheetDialog as GenericActionsBottomSheet
import app.analytics.baseEventName
import app.di.core.ViewModelFactoryProducer
import app.analytics.hasSentEvent
import app.analytics.markEventSent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.coroutineScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.norvator.tv.norvator.webpage.WebPageActivity
import design.R as DesignR
import app.ui.extensions.loadImage
import javax.inject.Inject
import kotlin.math.max
import app.login.ui.LoginBaseFragment
import app.login2.isLoginPage
import app.login2.isRegisterFinalisationPage
import app.login2.isRegisterFirstPage
import app.login2.passwordFieldCount
import resources.R
import util.getColorCompat
import androidx.fragment.app.viewModels
import app.ui.extensions.setMargins
import app.ui.extensions.setTextOrGone

class AuthFragment : LoginBaseFragment {
    companion object {
        /**
         * Compared against formInputs.passwordFieldCount() in submitForm to tell which recover or
         * register page was submitted.
         */
        private const val START_PASSWORD_INPUT_COUNT = 0
        private const val PASSWORD_PASSWORD_INPUT_COUNT = 2
    }

    /**
     * Passes null where the other constructor passes the function's base event name.
     */
    constructor() : super(R.layout.fragment_auth, null)

    /**
     * The function is stored under "key_function" in arguments, which are handed to
     * ViewModelFactoryProducer when the view model is created.
     */
    constructor(function: AuthenticationFunction) : super(R.layout.fragment_auth, function.baseEventName()) {
        arguments = (arguments ?: Bundle()).apply {
            putSerializable("key_function", function)
        }
    }

    @Inject
    lateinit var viewModelFactory: LoginViewModelFactory
    /**
     * Created lazily; the factory lambda reads the lateinit viewModelFactory, so viewModel must
     * not be touched before injection in onViewCreated.
     */
    override val viewModel by viewModels<BaseLoginViewModel>(factoryProducer = { ViewModelFactoryProducer({ viewModelFactory }, this, arguments)() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection runs first so the lateinit factory is set before super.onViewCreated or any
        // observer reaches viewModel.
        ExApplication.component().injectAuthFragment(this)
        super.onViewCreated(view, savedInstanceState)

        val backgroundImageView: ImageView = view.findViewById(R.id.loginLogo)
        val toolbar: View = view.findViewById(R.id.toolbar)
        val scrollView: NestedScrollView = view.findViewById(R.id.scrollView)

        // Pads the toolbar by the top system inset, then returns insets with the system window
        // part consumed.
        toolbar.setOnApplyWindowInsetsListener { v, insets ->
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            insets.consumeSystemWindowInsets()
        }

        view.findViewById<ImageView>(R.id.backButton).setOnClickListener { requireActivity().onBackPressed() }

        setupToolbarScrolling(toolbar, scrollView)


        view.findViewById<View>(R.id.cardContainer)?.apply {
            // Setup toolbar as margin for centering
            setupCardCentering(toolbar, this, scrollView)
        }

        observeUrlNavigation()
        observeLogo(backgroundImageView)

        bindResponseViews(
            title = view.findViewById(R.id.loginFormTitle),
            subtitle = view.findViewById(R.id.loginFormSubtitle),
            container = view.findViewById(R.id.loginFormRoot),
        )

        observeInfoDialog()

        // When the bottom sheet reports SUBMIT under "logAction", a missing-info event is tracked
        // and the form proceeds with true; any other result is ignored.
        parentFragmentManager.setFragmentResultListener("logAction", this) { _, bundle ->
            if (bundle.getSerializable("logActionResponse") == GenericActionsBottomSheet.LogAction.SUBMIT) {
                viewModel.trackEvent("create_account_register_missing_info")
                viewModel.proceedWithInput(true)
            }
        }
    }

    /**
     * Centres the card vertically in the scroll view, never with less than cardMinMargin. Example:
     * scroll view 1000px, card 500px, toolbar 100px gives (1000 - 600) / 2 = 200, so top margin
     * 300 and bottom 200. A card taller than the space yields a negative value and falls back to
     * the minimum margin.
     */
    private fun setupCardCentering(toolbar: View, cardContainer: View, scrollView: NestedScrollView) {
        val margin = requireContext().resources.getDimensionPixelSize(DesignR.dimen.cardMinMargin)

        val centerCard: (View) -> Unit = {
            val availableHeight = scrollView.height
            val cardHeight = cardContainer.height + toolbar.height
            val requiredMargin = (availableHeight - cardHeight) / 2
            val finalMargin = max(margin, requiredMargin)

            cardContainer.setMargins(top = finalMargin + toolbar.height, bottom = finalMargin)
        }

        val toolbarLayoutListener = LayoutChangeDispatcher(centerCard)
        // If already attached, no attach callback will fire for this attachment, so the listener
        // is added directly; the attach listener covers later reattachments and removes it on
        // detach.
        if (toolbar.isAttachedToWindow) {
            toolbar.addOnLayoutChangeListener(toolbarLayoutListener)
        }
        toolbar.addOnAttachStateChangeListener(ReattachLayoutListener(toolbar, toolbarLayoutListener))

        val scrollViewListener = ScrollLayoutChangeDispatcher(centerCard)
        if (scrollView.isAttachedToWindow) {
            scrollView.addOnLayoutChangeListener(scrollViewListener)
        }
        scrollView.addOnAttachStateChangeListener(ScrollReattachLayoutListener(scrollView, scrollViewListener))

        // Lifts the scroll view above the bottom system inset and passes the insets on unconsumed.
        scrollView.setOnApplyWindowInsetsListener { view, insets ->
            view.setMargins(bottom = insets.systemWindowInsetBottom)
            insets
        }
    }

    private fun observeUrlNavigation() {
        val webPageUrl = viewModel.webPageUrl
        // launchWhenResumed suspends collection while the view is not resumed, so navigation only
        // starts from a resumed screen.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            webPageUrl.collect { data ->
                WebPageActivity.start(requireActivity(), data.url)
                // Optionally pops this fragment once the web page has been launched.
                if (data.shouldCloseFragment) parentFragmentManager.popBackStack()
            }
        }
    }

    private fun observeInfoDialog() {
        val showSmartCardInfo = viewModel.showSmartCardInfo
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            showSmartCardInfo.collect {
                GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SsoRegisterPrompt)
                    .show(parentFragmentManager, null)
            }
        }
    }

    private fun observeLogo(imageView: ImageView) {
        val logoUrl = viewModel.logoUrl()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            logoUrl.collect { imageUrl ->
                imageView.loadImage(imageUrl)
            }
        }
    }

    private fun setupToolbarScrolling(toolbar: View, scrollView: NestedScrollView) {
        val baseColor = requireContext().getColorCompat(DesignR.color.toolbarBackground)
        val drawable = ColorDrawable(baseColor)
        // Starts fully transparent; the scroll listener below raises alpha.
        drawable.alpha = 0
        toolbar.background = drawable

        // Toolbar background fades in while scrolling through the toolbar's own height
        var height = 0
        // Toolbar height is re-read on each scroll event because it can change after layout.
        // Example: height 100px, scrollY 50 gives progress 0.5 and alpha 127; any scrollY of 100
        // or more gives 255.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            height = toolbar.height
            val progress = scrollY.coerceAtMost(height).toFloat() / height
            drawable.alpha = (progress * 255).toInt()
        })
    }

    protected fun bindResponseViews(title: TextView, subtitle: TextView, container: LinearLayout) {
        val proceedResponse = viewModel.proceedResponse
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            proceedResponse.collect { response ->
                container.removeAllViews()
                clearValidationState()

                // A null label or description hides the view; otherwise the translated text is
                // shown.
                title.setTextOrGone(response.label?.let { viewModel.translate(it) })
                subtitle.setTextOrGone(response.descriptionLabel?.let { viewModel.translate(it) })
                renderResponse(container, response)
            }
        }
    }

    /**
     * super.submitForm always runs first; tracking happens only if eventBase is non-null and a
     * page is recognised. A return inside buildString exits submitForm itself, so unrecognised
     * pages track nothing. Example: base "reg" with Register on the first page gives "reg_mobile".
     * With Recover and zero password fields it gives "reg_start" plus forgot_pass_type when an
     * input type is set. An Otp render type overrides the function-based naming.
     */
    override fun submitForm(renderType: RenderType?, formInputs: List<FormInput>) {
        super.submitForm(renderType, formInputs)
        val type = viewModel.currentFunction
        val params = hashMapOf<String, String>()
        val base = eventBase ?: return
        val eventName = buildString   {
            append(base)
            when (renderType) {
                RenderType.Otp -> append("_otp")
                else -> when (type) {
                    AuthenticationFunction.Register -> {
                        when {
                            formInputs.isRegisterFirstPage() -> append("_mobile")
                            formInputs.isRegisterFinalisationPage() -> append("_register")
                            formInputs.passwordFieldCount() == PASSWORD_PASSWORD_INPUT_COUNT -> append("_password")
                            else -> return
                        }
                    }
                    AuthenticationFunction.Recover -> {
                        when (formInputs.passwordFieldCount()) {
                            START_PASSWORD_INPUT_COUNT -> {
                                append("_start")
                                viewModel.currentInputType?.let { params["forgot_pass_type"] = it }
                            }
                            PASSWORD_PASSWORD_INPUT_COUNT -> append("_password")
                            else -> return
                        }
                    }
                    AuthenticationFunction.Login -> {
                        // Appends "login" with no separator, unlike the other suffixes.
                        if (formInputs.isLoginPage()) append("login")
                        else return
                    }
                    else -> return
                }
            }
        }

        // Each event name is sent at most once, as recorded by markEventSent.
        if (!hasSentEvent(eventName)) {
            viewModel.trackPageView(eventName, params)
            markEventSent(eventName)
        }
    }

    /**
     * Ignores the layout bounds and just runs the centring function on every layout change of the
     * toolbar.
     */
    internal class LayoutChangeDispatcher(
        private val function: (View) -> Unit,
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
        ) = function(v)
    }

    /**
     * Keeps the toolbar's layout listener registered only while the toolbar is attached to a
     * window.
     */
    private class ReattachLayoutListener(
        private val view: View,
        private val listener: View.OnLayoutChangeListener,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = view.addOnLayoutChangeListener(listener)
        override fun onViewDetachedFromWindow(v: View) = view.removeOnLayoutChangeListener(listener)
    }

    /**
     * Same forwarding as LayoutChangeDispatcher, registered on the scroll view so height changes
     * there also re-centre the card.
     */
    internal class ScrollLayoutChangeDispatcher(
        private val function: (View) -> Unit
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
        ) = function(v)
    }

    /**
     * Keeps the scroll view's layout listener registered only while it is attached to a window.
     */
    private class ScrollReattachLayoutListener(
        private val view: View,
        private val listener: View.OnLayoutChangeListener,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = view.addOnLayoutChangeListener(listener)
        override fun onViewDetachedFromWindow(v: View) = view.removeOnLayoutChangeListener(listener)
    }
}
