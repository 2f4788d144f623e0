/*
 * Sets up a downloads settings screen once its view exists. It injects the translator, then gives
 * the toolbar a back button that defers to the activity's back handling and a translated title. It
 * also opens the quality view in settings mode, so that picking a quality just checks that filter.
 */
package app.injection

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.norvator.tv.norvator.tvapi.details.view.Filter
import app.ui.navbar.BackPressHandler
import javax.inject.Inject
import tv.norvator.download_to_go.exoplayer.model.DownloadState

class DownloadSettingsFragment : Fragment(ResourceIds.dl_settings_fragment), BackPressHandler {

    @Inject
    lateinit var settings: Translator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection must come before setupViews, because the title reads the lateinit settings
        // field, which throws if it is still unset.
        ExApplication.component.injectDownloadSettingsFragment(this)
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    private fun setupViews(view: View) {
        view.findViewById<TopComponentToolbar>(ViewIds.toolbar).apply {
            setupBackButton(onBackClicked = ::goBack)
            setTitle(settings.translate("sg.ui.settings.downloads"))
        }
        view.findViewById<DownloadQualityView>(ViewIds.download_quality_view).apply {
            show("", isFromSettings = true, callback = createQualityListener(this))
        }
    }

    private fun goBack(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Each pick checks the chosen filter on the same view that reported it, while the error
     * callback does nothing here.
     */
    private fun createQualityListener(view: DownloadQualityView) = object : DownloadQualityView.QualityCallback {
        override fun onQualitySelected(asset: ShortAsset?, quality: Filter) {
            view.setQualityCheckbox(quality)
        }

        override fun onQualityError(asset: ShortAsset?, quality: Filter, state: DownloadState) {}
    }
}
