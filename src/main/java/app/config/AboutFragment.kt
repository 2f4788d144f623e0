/*
 * Builds the About screen. After injection, it fills each label and value from the view model, the
 * injected version provider and the translator. It hides the environment row when there is no
 * environment text, and opens the bundled licences page from a button. A double tap on the scroll
 * view is the way into the debug settings dialogs. Injection has to finish before bindViews runs,
 * because bindViews reads the injected buildInfoProvider.
 */
package app.config

import activity.base.BaseFragment
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.createViewModelLazy
import app.account.VersionInfo
import app.di.R
import app.di.core.DialogUtils
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.di.injector.TvBaseActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.extensions.setTextOrHide
import app.ui.navbar.BackPressHandler
import com.google.android.material.button.MaterialButton
import javax.inject.Inject
import ui.input.DoublePressDetector

class AboutFragment : BaseFragment(), BackPressHandler {

    @Inject
    lateinit var buildInfoProvider: VersionInfo

    /**
     * Lazy, so the translation is looked up on first access rather than while the fragment is
     * being constructed.
     */
    override val titleText: String by lazy { DialogUtils.getTranslator().translate("sg.ui.settings.developer_details") }
    override val contentLayoutRes: Int = R.layout.about_fragment
    override fun getEventName(): String = "developerinformation_page"

    /**
     * The view model is created lazily, on its first access, which happens inside bindViews during
     * onViewCreated.
     */
    private val viewModel: AboutViewModel by createViewModelLazy(
        AboutViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProvider
    )

    /**
     * Handle the toolbar menu selection
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The toolbar home button is handled here by popping this fragment off the parent
        // manager's back stack instead of leaving it to the activity.
        android.R.id.home -> {
            // Pop back stack when the toolbar button is pressed
            parentFragmentManager.popBackStack()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must come before bindViews, because reading the lateinit buildInfoProvider before
        // injection throws UninitializedPropertyAccessException.
        ExApplication.appComponent.injectAboutFragment(this)
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        // The callback does nothing unless the hosting activity is a TvBaseActivity. Otherwise it
        // first shows the device edit dialog and opens the debug settings menu only from that
        // dialog's callback.
        val doubleTapDetector = DoublePressDetector {
            // double tap to open debug settings
            (activity as? TvBaseActivity)?.run {
                DialogUtils.showDeviceEditDialog(this) {
                    DebugSettingsMenu.createDialog(this).show()
                }
            }
        }
        // Returning true marks every touch event as consumed, so each event goes to the detector
        // and is not passed on to the scroll view's own touch handling.
        view.findViewById<NestedScrollView>(R.id.scroll_view).setOnTouchListener { _, event ->
            doubleTapDetector.onTouchEvent(event)
            true
        }
    }

    private fun bindViews(view: View) {
        val playServicesText = view.findViewById<TextView>(R.id.play_services_text)
        playServicesText?.run {
            // The support notice is shown only when Play services are not available; otherwise the
            // view is removed from layout.
            visibility = if (isPlayServicesAvailable()) View.GONE else View.VISIBLE
            text = translator.translate("sg.ui.device.play_services.support")
        }
        // The reference is kept because the environment label's visibility below is derived from
        // this text view's state after setTextOrHide has run.
        val apiDescText = view.findViewById<TextView>(R.id.environment_text).also {
            it?.setTextOrHide(viewModel.getApiDescription())
        }
        view.findViewById<TextView>(R.id.publisher_text).text = viewModel.editorContent
        view.findViewById<TextView>(R.id.head_office_text).text = viewModel.headOfficeContent
        view.findViewById<TextView>(R.id.version_text).text = buildInfoProvider.fullVersionName
        view.findViewById<TextView>(R.id.publisher_label).text = translator.translate("sg.ui.about.publisher.label")
        view.findViewById<TextView>(R.id.head_office_label).text = translator.translate("sg.ui.about.head_office.label")
        view.findViewById<TextView>(R.id.play_services_text).text = translator.translate("sg.ui.device.play_services.support")

        view.findViewById<TextView>(R.id.environment_label)?.run {
            text = translator.translate("sg.ui.about.environment.label")
            // The label is shown only when the environment text view exists and ended up visible,
            // so the label never stands alone without a value.
            visibility = if (apiDescText != null && apiDescText.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }

        view.findViewById<MaterialButton>(R.id.licences_button)?.run {
            text = translator.translate("sg.ui.about.licences.label")
            setOnClickListener {
                openLicences()
            }
        }
    }

    /**
     * The analytics event is recorded before the bundled asset page is opened in the web page
     * activity.
     */
    private fun openLicences() {
        viewModel.openOpenSourceLibs()
        WebPageActivity.openWebPage(requireContext(), "file:///android_asset/licenses.html")
    }
}
