/*
 * Inflates the settings layout, finds each row by id through the static accessors in the
 * companion, and wires its click to one of three actions: pushing a fragment with open(), starting
 * an activity, or calling AccountViewModel. All wiring happens in onViewCreated, because the
 * accessors read the fragment's view and return null before it exists or when a row is missing
 * from the layout. The ?. calls then skip that row. Work that suspends runs in the view
 * lifecycle's scope, so it is cancelled when the view is destroyed. Results come back through
 * fragment-result listeners on two different fragment managers.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.ui.AccountFragment
import app.config.AboutFragment
import app.di3.PermissionManager
import app.injection.DownloadSettingsFragment
import app.injection2.MemberSettingsFragment
import app.language.picker.LanguageDialogFragment
import app.login2.TvApiLoginContract
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.parentalcontrol.ParentalControlFragment
import app.settings.user.setUserSubtitle
import devices.DevicesFragment
import kotlinx.coroutines.launch
import mobiledata.MobileDataUsageFragment
import showcase.ShowcaseView
import storage.StorageFragment
import javax.inject.Inject
import android.content.Intent
import androidx.core.os.bundleOf
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.session2.PackageSelectionFragment

/**
 * The settings hub (ComponentType.SETTINGS and MORE): the account, profiles, language, parental
 * control, downloads and mobile data, connected devices and TV pairing, storage, help links and
 * about, and the logout. Each entry opens its screen over this one; the labels are translated
 * again whenever the language or the translations change (SettingsFlowCollector).
 */
class TvApiSettingsFragment : ComponentFragment<SettingsComponent>() {

    /**
     * This is assigned in onCreate through TvApiSettingsFragmentMembersInjector from the app
     * component; reading it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var permissionManager: PermissionManager

    /**
     * Created on first access through the app-wide factory, which must know how to build
     * AccountViewModel; it is scoped to this fragment, so it outlives a configuration change.
     */
    val viewModel: AccountViewModel by lazy {
        ViewModelProvider(this, ExApplication.getViewModelFactory())[AccountViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate and before any view exists, so the field is set before
        // onViewCreated needs it.
        TvApiSettingsFragmentMembersInjector.injectPermissionManager(this, ExApplication.getAppComponent().permissionManager)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tv_api_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment's view is already set when onViewCreated runs, so find can resolve rows
        // here.
        getWelcomeText(this)?.setOnClickListener {
            // The check suspends, so it runs in the view's scope, and it is dropped if the view
            // goes away first.
            viewLifecycleOwner.lifecycleScope.launch {
                // An account the sign-in can show is shown by its form screens; else the account page with its links.
                if (viewModel.isAccountAuthenticated()) {
                    // The contract only builds the intent; it is started directly, and no result
                    // is awaited.
                    startActivity(TvApiLoginContract().createIntent(requireContext(), AuthenticationFunction.Account))
                } else {
                    // userModel suspends to translate the label and fetch the account links before
                    // the fragment is built.
                    open(AccountFragment.newInstance(viewModel.userModel()))
                }
            }
        }
        // Who is signed in: "Signed in as" and the account's name.
        view.findViewById<SettingsItemView>(R.id.settings_user)?.let { row ->
            row.setOnClickListener { getWelcomeText(this)?.performClick() }
            // The subtitle is set once, when the view is created, from the suspended userModel
            // result.
            viewLifecycleOwner.lifecycleScope.launch { row.setUserSubtitle(viewModel.userModel()) }
        }
        // The account pages report a logout under this key.
        requireActivity().supportFragmentManager.setFragmentResultListener(AccountFragment.REQUEST_KEY_LOGOUT_ACTION, viewLifecycleOwner) { _, _ ->
            viewModel.logOut()
        }
        getManageMembers(this)?.setOnClickListener {
            // MembersActivity receives this action string; its meaning is defined there.
            startActivity(Intent(requireContext(), MembersActivity::class.java).setAction("ACTION_MANAGE_MEMBERS_EDIT_MODE_FORCED"))
        }
        getLang(this)?.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                // The list waits for the first LanguagesModel and is shown on
                // parentFragmentManager, the same manager the "select_lang" listener below is
                // registered on.
                LanguageDialogFragment(viewModel.languages()).show(parentFragmentManager, null)
            }
        }
        // The language list answers with the chosen language code.
        parentFragmentManager.setFragmentResultListener("select_lang", viewLifecycleOwner) { _, bundle ->
            bundle.getString("result_chosen_lang")?.let(viewModel::selectLanguage)
        }
        getParentalControl(this)?.setOnClickListener { open(ParentalControlFragment()) }
        getMembersOnLaunch(this)?.setOnClickListener { open(MemberSettingsFragment()) }
        getDownloadQualitySelection(this)?.apply {
            // Visibility is decided once per view creation from the current download permission.
            isVisible = viewModel.isDownloadEnabled
            setOnClickListener { open(DownloadSettingsFragment()) }
        }
        getCellularDataUsage(this)?.setOnClickListener { open(MobileDataUsageFragment()) }
        getConnectedDevice(this)?.setOnClickListener { open(DevicesFragment()) }
        getPairTv(this)?.setOnClickListener { startActivity(Intent(requireContext(), ScannerInformationActivity::class.java)) }
        getStorage(this)?.setOnClickListener { open(StorageFragment()) }
        getSelfCarePage(this)?.setOnClickListener {
            // The URL is resolved at click time, so the flavour value or the translated link in
            // use at that moment is opened.
            viewLifecycleOwner.lifecycleScope.launch { openLink("sg.ui.settings.faq", viewModel.faqUrl()) }
        }
        getSupportPage(this)?.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { openLink("sg.ui.settings.support", viewModel.myAccountUrl()) }
        }
        getViewTermsConditions(this)?.apply {
            // The URL is read once, when the view is created; a null or blank value hides the row.
            val url = viewModel.termsUrl
            isVisible = !url.isNullOrBlank()
            setOnClickListener { url?.let { openLink("sg.ui.settings.terms_conditions", it) } }
        }
        getAboutPage(this)?.setOnClickListener { open(AboutFragment()) }
        // The developer information row opens the same AboutFragment as the about row.
        getDeveloperInformation(this)?.setOnClickListener { open(AboutFragment()) }
        // The tips are shown once each; this row forgets that they were, so each shows again.
        getShowTips(this)?.setOnClickListener { ShowcaseView.resetTips(requireContext()) }
        // The operator's privacy page, shown when the provision names one.
        getViewPrivacyPolicy(this)?.let { row ->
            viewLifecycleOwner.lifecycleScope.launch {
                // A blank address counts as none, so the row stays hidden.
                val url = viewModel.privacyUrl()?.takeIf { it.isNotBlank() }
                row.isVisible = url != null
                row.setOnClickListener { url?.let { openLink("sg.ui.settings.privacy.policy", it) } }
            }
        }
        // Entries whose screens this app does not have stay hidden; pick and mix until the server offers a package.
        listOf(getPickMix(this), getIntroductionPage(this), getRegion(this)).forEach { it?.isVisible = false }

        // Pick and mix: the plans of the package the server offers, shown when it offers one.
        getPickMix(this)?.let { row ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Only the first offered package is used; with none, the coroutine ends and the
                // row stays hidden as set above.
                val offered = viewModel.packages().firstOrNull() ?: return@launch
                row.isVisible = true
                // The package is wrapped in PackagesModel under the "packageData" argument key for
                // PackageSelectionFragment.
                row.setOnClickListener { open(PackageSelectionFragment().apply { arguments = bundleOf("packageData" to PackagesModel(offered)) }) }
            }
        }
        // A logout can also come from the account pages through the fragment result registered
        // above; both paths call the same view model method.
        getLogOutTitle(this)?.setOnClickListener { viewModel.logOut() }

        viewLifecycleOwner.lifecycleScope.launch {
            // The flow merges language codes with an empty string for each translation update, so
            // the collector gets both kinds of emission for as long as the view lives.
            viewModel.languageChanges.collect(SettingsFlowCollector<Unit>(this@TvApiSettingsFragment))
        }
    }

    /**
     * Shows [fragment] over this screen in the activity's container, where the screens it opens in turn
     * (fullscreen components such as the guidance level) go too; back comes here again.
     */
    private fun open(fragment: Fragment) {
        val container = R.id.fragmentContainer
        // replace removes whatever fragments are in that container and adds the new one;
        // addToBackStack lets back undo it, and commit runs asynchronously.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(container, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun openLink(titleKey: String, url: String) {
        // The title is translated when the link is opened, so it follows the current language.
        WebPageActivity.start(requireContext(), url, translator.translate(titleKey))
    }

    companion object {
        /**
         * This returns null when the view is null (before onCreateView or after onDestroyView) or
         * when the id is absent; the result is cast to T, so a wrong type fails at the caller.
         */
        private fun <T : View> TvApiSettingsFragment.find(id: Int): T? = view?.findViewById(id)

        @JvmStatic fun getLang(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_lang)
        @JvmStatic fun getSectionSettingsHead(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_section_settings)
        @JvmStatic fun getSectionUsageHead(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_section_usage)
        @JvmStatic fun getSectionCompanyHead(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_section_company)
        @JvmStatic fun getSectionDevicesHead(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_section_devices)
        @JvmStatic fun getSectionHelpHead(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_section_help)
        @JvmStatic fun getParentalControl(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_parental_control)
        /**
         * onViewCreated looks this row up twice: once to hide it, and again to show it when a
         * package is offered.
         */
        @JvmStatic fun getPickMix(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_pick_mix)
        @JvmStatic fun getWelcomeText(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_welcome_text)
        @JvmStatic fun getConnectedDevice(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_connected_device)
        @JvmStatic fun getPairTv(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_pair_tv)
        @JvmStatic fun getIntroductionPage(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_introduction_page)
        @JvmStatic fun getShowTips(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_show_tips)
        @JvmStatic fun getCellularDataUsage(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_cellular_data_usage)
        @JvmStatic fun getSelfCarePage(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_self_care_page)
        @JvmStatic fun getViewTermsConditions(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_terms_conditions)
        @JvmStatic fun getViewPrivacyPolicy(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_privacy_policy)
        @JvmStatic fun getDeveloperInformation(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_developer_information)
        /**
         * The logout row is a plain TextView, not a SettingsItemView like most rows.
         */
        @JvmStatic fun getLogOutTitle(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_log_out)
        @JvmStatic fun getSupportPage(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_support_page)
        @JvmStatic fun getAboutPage(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_about_page)
        @JvmStatic fun getStorage(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_storage)
        @JvmStatic fun getDownloadQualitySelection(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_download_quality)
        @JvmStatic fun getMembersOnLaunch(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_members_on_launch)
        @JvmStatic fun getRegion(f: TvApiSettingsFragment): SettingsItemView? = f.find(R.id.settings_region)
        /**
         * The manage-members entry is also a plain TextView; its click starts MembersActivity
         * instead of pushing a fragment.
         */
        @JvmStatic fun getManageMembers(f: TvApiSettingsFragment): TextView? = f.find(R.id.settings_manage_members)
    }
}
