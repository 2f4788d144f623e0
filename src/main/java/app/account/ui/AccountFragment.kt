/*
 * Shows the user's account screen: onViewCreated injects dependencies, sets the toolbar and a
 * translated header, then binds rows from the UserModel passed through newInstance. Each row is a
 * SettingsItemView that hides itself when its title is blank. Link rows open a web page, and the
 * logout row posts a fragment result under REQUEST_KEY_LOGOUT_ACTION, then calls the activity's
 * onBackPressed.
 */
package app.account.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import app.analytics.TrackableEvent
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.user.UserModel
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.ui.navbar.BackPressHandler
import app.ui.toolbar.setupActionBarWithFragmentTitle
import com.google.android.material.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import util.getSpaceDouble
import util.openWebPage
import util.resolveResId
import theme.ColorRes2

class AccountFragment : Fragment(ResourceIds.fragment_account), BackPressHandler, TrackableEvent {
    @Inject
    lateinit var translator: Translator
    override fun getEventName(): String = "account"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection runs first because translator is lateinit, and reading it before this call
        // throws UninitializedPropertyAccessException.
        ExApplication.getAppComponent().injectAccountFragment(this)
        super.onViewCreated(view, savedInstanceState)
        setupActionBarWithFragmentTitle(ColorRes2.ACCOUNT)
        view.findViewById<ImageView>(ViewIds.accountBackView).setOnClickListener { onBackButtonClick(it) }
        // The header is translated in a coroutine tied to the fragment's lifecycle, so it is
        // cancelled if that lifecycle ends first.
        lifecycleScope.launch {
            view.findViewById<TextView>(ViewIds.accountTitleView).text = translator.translateHeader("sg.ui.account")
        }
        (arguments?.getSerializable(ARG_USER_MODEL) as? UserModel)?.let {
            // Runs only when the arguments hold a UserModel under ARG_USER_MODEL; otherwise the
            // container is left unbound.
            val container = view.findViewById<LinearLayout>(ViewIds.accountInfoContainer)
            bindAccountInfo(container, it)
        }
    }

    private fun onBackButtonClick(view: View) {
        parentFragmentManager.popBackStack()
    }

    private fun bindAccountInfo(container: LinearLayout, model: UserModel) {
        // apply top padding
        container.context.getSpaceDouble().let { padding ->
            container.setPadding(container.paddingLeft, padding, container.paddingRight, container.paddingBottom)
        }
        // The user's name is the row title, so a blank name hides the row, while the translated
        // label becomes the opened page's title.
        bindLinkItem(
                view = container.findViewById(ViewIds.myAccountLinkItem),
                link = model.myAccountLink,
                title = model.name,
                linkTitle = translator.translate("sg.ui.nav.btn.account")
        )
        // The unsubscribe row is bound only when a link exists.
        model.unsubscribeLink?.let { link ->
            bindLinkItem(
                    view = container.findViewById(ViewIds.unsubscribeItem),
                    link = link,
                    title = translator.translate("sg.ui.action.unsubscribe")
            )
        }
        bindLogoutItem(
                view = container.findViewById(ViewIds.logoutItem),
                title = translator.translate("sg.ui.action.logout")
        )
    }

    private fun bindLinkItem(
            view: SettingsItemView,
            link: String?,
            title: CharSequence?,
            linkTitle: String = title.toString()
    ) {
        // A null or blank title, such as "  ", hides the row, but binding still continues.
        view.isGone = title.isNullOrBlank()
        view.setTitle(title)
        // Without a link, the row gets no click listener and loses its chevron, so it shows as
        // plain text.
        if (link != null) {
            view.background = view.context.resolveResId(R.attr.selectableItemBackground)
            view.setOnClickListener { onLinkItemClick(linkTitle, link, it) }
        } else {
            view.setChevronDrawable(null)
        }
    }

    private fun onLinkItemClick(title: String?, url: String, view: View) {
        openWebPage(title, url)
    }

    private fun bindLogoutItem(view: SettingsItemView, title: CharSequence?) {
        view.isGone = title.isNullOrBlank()
        view.setTitle(title)
        view.background = view.context.resolveResId(R.attr.selectableItemBackground)
        view.setChevronDrawable(null)
        view.setOnClickListener { onLogoutItemClick(it) }
    }

    private fun onLogoutItemClick(view: View) {
        // The result is set before going back, so a listener on the parent fragment manager can
        // receive it; the key alone carries the meaning.
        setFragmentResult(REQUEST_KEY_LOGOUT_ACTION, bundleOf())
        requireActivity().onBackPressed()
    }

    private fun openWebPage(title: String?, url: String) {
        // A missing title is passed as an empty string.
        this.requireActivity().openWebPage(title ?: "", url)
    }

    companion object {
        const val REQUEST_KEY_LOGOUT_ACTION = "logoutAction"

        private const val ARG_USER_MODEL: String = "user_model"

        /**
         * The user is stored as a Serializable argument and read back with getSerializable in
         * onViewCreated.
         */
        fun newInstance(user: UserModel) = AccountFragment().apply { arguments = bundleOf(ARG_USER_MODEL to user) }
    }
}
