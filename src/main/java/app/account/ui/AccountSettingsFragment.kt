/*
 * Shows the signed-in user's account details as a list of settings rows, and lets the user open
 * edit forms, follow an unsubscribe link or log out. Once the view exists, the fragment injects
 * its dependencies and then starts collecting the view model's proceedResponse. Each account
 * payload that arrives rebuilds the rows through buildAccountLayout, which delegates to the
 * bindSettingsItem, bindLinkItem and bindLogoutItem helpers. Edit forms replace this fragment on
 * the back stack. When a form reports a change through the "update_field_request" result, the view
 * model's function is set back to Account.
 */
package app.account.ui

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.di.LayoutIds
import app.di.ViewIds
import app.di.core.BackStackUtils
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProducer
import app.di.core.ViewModelStoreProvider
import login.BaseLoginViewModel
import login.LoginViewModelFactory
import app.login2.BaseViewModelFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.account.AccountBody
import app.norvator.tv.norvator.model.account.AccountField
import app.norvator.tv.norvator.model.extensions.applySpan
import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.ui.navbar.BackPressHandler
import dateformat.DateFormatUtils
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import theme.ColorRes2
import util.ColorResolver
import util.getColorCompat
import util.getSpaceDouble
import util.openWebPage
import kotlinx.coroutines.flow.StateFlow

class AccountSettingsFragment : BaseViewModelFragment<BaseLoginViewModel>(LayoutIds.fragment_account_settings), BackPressHandler {

    @Inject
    lateinit var viewModelFactory: LoginViewModelFactory

    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    /**
     * The view model is built by the injected factory with key_function set to Account. Because
     * the delegate is lazy, viewModelFactory must be injected before the first read of viewModel.
     */
    override val viewModel: BaseLoginViewModel by createViewModelLazy(
        BaseLoginViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProducer(
            { viewModelFactory },
            this,
            bundleOf("key_function" to AuthenticationFunction.Account)
        )
    )

    /**
     * @param container Parent linear layout
     */
    private suspend fun buildAccountLayout(
        container: LinearLayout,
        accountBody: AccountBody
    ) {

        container.setPadding(
            container.paddingLeft,
            container.context.getSpaceDouble(),
            container.paddingRight,
            container.paddingBottom
        )

        val secondaryColor = container.context.getColorCompat(ColorRes2.colorSecondary)

        accountBody.name?.let {
            // A blank server value falls back to the view model's currentField, and then to an
            // empty string. An empty title hides the row in bindSettingsItem.
            val name = it.value.takeNotBlank ?: viewModel.currentField ?: ""
            container.findViewById<SettingsItemView>(ViewIds.account_name)
                .bindSettingsItem(if (it.changeable == true) it.key else null, name, "account_name")
        }

        accountBody.mobile?.let {
            container.findViewById<SettingsItemView>(ViewIds.account_phone)
                .bindSettingsItem(if (it.changeable == true) it.key else null, it.value, "account_phone")
        }

        accountBody.email?.let {
            container.findViewById<SettingsItemView>(ViewIds.account_mail)
                .bindSettingsItem(if (it.changeable == true) it.key else null, it.value, "account_mail")
        }

        accountBody.password?.let {
            // No value is shown for the password row. Its title is the localized label, and a null
            // label hides the row.
            container.findViewById<SettingsItemView>(ViewIds.account_password).bindSettingsItem(
                key = if (it.changeable == true) it.key else null,
                title = it.label?.let { label -> viewModel.loadString(label) },
                eventBase = "account_password"
            )
        }

        accountBody.smartcard?.let { buildFieldRow(it, ViewIds.account_smartcard, container, secondaryColor) }
        accountBody.subscriptionStart?.let { buildFieldRow(it, ViewIds.account_subscription_start, container, secondaryColor) }
        accountBody.subscriptionEnd?.let { buildFieldRow(it, ViewIds.account_subscription_end, container, secondaryColor) }

        // The unsubscribe row is only bound when the view model supplies a link. Otherwise it
        // keeps whatever state the layout gives it.
        viewModel.getUnsubscribeLink()?.let { link ->
            container.findViewById<SettingsItemView>(ViewIds.account_unsubscribe).bindLinkItem(
                link,
                viewModel.getString("sg.ui.action.unsubscribe")
            )
        }

        container.findViewById<SettingsItemView>(ViewIds.account_logout)
            .bindLogoutItem(viewModel.getString("sg.ui.action.logout"))
    }

    private fun SettingsItemView.bindLogoutItem(title: CharSequence?) {
        // A null or blank title hides the logout row, for example when the string is missing.
        isVisible = !title.isNullOrBlank()
        setTitle(title)
        background = context.run {
            ColorResolver.resolveAttrDrawable(this, com.google.android.material.R.attr.selectableItemBackground)
        }
        // Passing null clears the chevron, so the logout row does not look like a link to a
        // further screen.
        setChevronDrawable(null)
        setOnClickListener { onLogoutClick() }
    }

    private fun onLogoutClick() {
        // The result is posted before going back, so a listener registered for "logoutAction"
        // receives it after this fragment is popped. The bundle is empty because the result key
        // alone signals logout.
        setFragmentResult("logoutAction", bundleOf())
        requireActivity().onBackPressed()
    }

    private fun SettingsItemView.bindLinkItem(link: String, title: CharSequence?) {
        isVisible = !title.isNullOrBlank()
        setTitle(title)
        background = context.run {
            ColorResolver.resolveAttrDrawable(this, com.google.android.material.R.attr.selectableItemBackground)
        }
        // The page title is the row's title text. openWebPage turns a null title into an empty
        // string.
        setOnClickListener { openWebPage(title?.toString(), link) }
    }

    private fun openWebPage(title: String?, url: String) = requireActivity().openWebPage(
        title = title.orEmpty(),
        url = url
    )

    private fun SettingsItemView.bindSettingsItem(
        key: String?,
        title: CharSequence?,
        eventBase: String?,
    ) {
        isVisible = !title.isNullOrBlank()
        setTitle(title)
        // Only rows with a non-null key (that is, changeable fields) get a ripple background and a
        // click handler. Read-only rows lose their chevron and stay inert.
        if (key != null) {
            background = context.run {
                ColorResolver.resolveAttrDrawable(this, com.google.android.material.R.attr.selectableItemBackground)
            }
            setOnClickListener { onSettingsItemClick(eventBase, key) }
        } else {
            setChevronDrawable(null)
        }
    }

    private fun onSettingsItemClick(eventBase: String?, key: String) {
        // The analytics event is named after eventBase, so "account_mail" is tracked as
        // "my_account_mail". Field rows pass a null eventBase, which skips tracking.
        if (eventBase != null) viewModel.trackEvent("my_$eventBase")
        val fragmentManager = parentFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(ViewIds.fragment_container, CredentialFormFragment(key, eventBase))
        transaction.addToBackStack(null)
        // Committing on a destroyed FragmentManager throws, so the transaction is dropped in that
        // case.
        if (!fragmentManager.isDestroyed) {
            transaction.commit()
        }
    }

    private suspend fun buildFieldRow(
        accountField: AccountField,
        viewId: Int,
        container: LinearLayout,
        secondaryColor: Int
    ) {
        container.findViewById<SettingsItemView>(viewId).also { rowView ->
            val key = if (accountField.changeable == true) accountField.key else null
            val label = accountField.label
            val value = accountField.value
            // A row needs both a label and a value to show. If either is missing, the title is
            // null, which hides the row, although a changeable key would still set its click
            // handler.
            if (label != null && value != null) {
                val formattedValue = value.formatValue(accountField.valueType)
                rowView.bindSettingsItem(
                    key = key,
                    title = "%s: %s".format(
                        viewModel.loadString(label),
                        formattedValue
                    ).applySpan(formattedValue, ForegroundColorSpan(secondaryColor)),
                    eventBase = null
                )
            } else {
                rowView.bindSettingsItem(
                    key = key,
                    title = null,
                    eventBase = null
                )
            }

        }
    }

    private fun observeAccount(container: LinearLayout) {
        val proceedResponse = viewModel.proceedResponse
        // Collection runs only while the view is resumed and is tied to the view lifecycle, so it
        // stops with the view. Each emission that carries an account rebinds every row. Responses
        // without an account are ignored.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            proceedResponse.collect { response ->
                response.account?.let { accountBody ->
                    buildAccountLayout(container, accountBody)
                }
            }
        }
    }

    /**
     * For valueType "date", the result is the date from timeInMillis() formatted with the
     * preferred locale's date pattern. Any other type, including null, returns the string
     * unchanged.
     */
    private fun String.formatValue(valueType: String?): String {
        val locale = preferredLocale.value
        return when (valueType) {
            "date" -> {
                val date = Date(timeInMillis())
                DateFormatUtils.format(date, locale, DateFormatUtils.datePattern(locale))
            }
            else -> {
                this
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection comes first, so viewModelFactory and preferredLocale are set before super or
        // any later step reads viewModel.
        ExApplication.component().injectAccountSettingsFragment(this)
        super.onViewCreated(view, savedInstanceState)
        BackStackUtils.applyColor(this, ColorRes2.screenColor)
        view.findViewById<ImageView>(ViewIds.toolbar_back).setOnClickListener {
            onBackClick()
        }
        // The title is loaded in a coroutine because loadString suspends. The toolbar stays empty
        // until it returns.
        lifecycleScope.launch {
            val titleView = view.findViewById<TextView>(ViewIds.toolbar_title)
            titleView.text = viewModel.loadString("sg.ui.account")
        }
        observeAccount(view.findViewById(ViewIds.account_container))
        // Registering with this fragment as lifecycle owner keeps the listener active only while
        // the fragment is started. The form fragment posts "update_field_request" to the shared
        // parentFragmentManager.
        parentFragmentManager.setFragmentResultListener(
            "update_field_request",
            this@AccountSettingsFragment
        ) { _, bundle ->
            if (bundle.getBoolean("field_updated_key")) {
                // The function is set back to Account only when the form reports field_updated_key
                // as true.
                viewModel.setCurrentFunction(AuthenticationFunction.Account)
            }
        }
    }

    private fun onBackClick() {
        // Going back pops the parent back stack directly, the same effect as a system back press.
        parentFragmentManager.popBackStack()
    }
}
