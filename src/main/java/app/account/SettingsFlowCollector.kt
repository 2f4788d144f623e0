/*
 * Refreshes the translated labels of a settings screen each time a string flow emits, acting as
 * the collector for that flow. On every emit it asks the fragment for each label view through
 * static accessors. When an accessor returns a view, it writes the text the fragment's translator
 * gives for a fixed key. Settings rows get a title through setTitle, while section headers and
 * plain labels get their text assigned directly. Because emit touches views, the flow must be
 * collected on the main thread, and labels that are not available at that moment keep their old
 * text until the next emission.
 */
package app.account

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.ui.extensions.ViewUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * The fragment is held for the collector's lifetime and is the only source of the views,
 * translator and view model that emit uses.
 */
class SettingsFlowCollector<T>(private val fragment: TvApiSettingsFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Each block follows the same pattern: a null result from the accessor silently skips that
        // label, so emit does not stop when a view is absent, and the blocks are independent, so
        // their order does not change the result.
        TvApiSettingsFragment.getLang(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.language"))
        }
        TvApiSettingsFragment.getSectionSettingsHead(fragment)?.let {
            it.text = (fragment.translator.translate("sg.ui.nav.btn.settings"))
        }
        TvApiSettingsFragment.getSectionUsageHead(fragment)?.let {
            it.text =(fragment.translator.translate("sg.ui.settings.usage"))
        }
        TvApiSettingsFragment.getSectionCompanyHead(fragment)?.let {
            it.text = (fragment.translator.translate("sg.ui.about.company.label"))
        }
        TvApiSettingsFragment.getSectionDevicesHead(fragment)?.let {
            it.text = (fragment.translator.translate("sg.ui.devices.connected.title"))
        }
        TvApiSettingsFragment.getSectionHelpHead(fragment)?.let {
            it.text = (fragment.translator.translate("sg.ui.settings.help"))
        }
        TvApiSettingsFragment.getParentalControl(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.account.parentalcontrol"))
        }
        TvApiSettingsFragment.getPickMix(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.pickandmix.title"))
        }
        TvApiSettingsFragment.getWelcomeText(fragment)?.let {
            it.text = (fragment.translator.translate("sg.ui.signin.logged_in.label"))
        }

        TvApiSettingsFragment.getConnectedDevice(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.devices.connected.title"))
        }
        TvApiSettingsFragment.getPairTv(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.account.qr.pair"))
        }
        TvApiSettingsFragment.getIntroductionPage(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.settings.tutorial"))
        }
        TvApiSettingsFragment.getShowTips(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.settings.reset.tips"))
        }
        TvApiSettingsFragment.getCellularDataUsage(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.mobiledata.title"))
        }
        TvApiSettingsFragment.getSelfCarePage(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.settings.faq"))
        }
        TvApiSettingsFragment.getViewTermsConditions(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.settings.terms_conditions"))
        }
        TvApiSettingsFragment.getViewPrivacyPolicy(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.settings.privacy.policy"))
        }
        TvApiSettingsFragment.getDeveloperInformation(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.settings.developer_details"))
        }
        TvApiSettingsFragment.getLogOutTitle(fragment)?.let {
            it.text =(fragment.translator.translate("sg.ui.action.logout"))
        }

        TvApiSettingsFragment.getSupportPage(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.settings.support"))
        }
        TvApiSettingsFragment.getAboutPage(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.about"))
        }
        TvApiSettingsFragment.getStorage(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.storage"))
        }
        TvApiSettingsFragment.getDownloadQualitySelection(fragment)?.let {
            it.setTitle( fragment.translator.translate("sg.ui.settings.downloads"))
        }

        TvApiSettingsFragment.getMembersOnLaunch(fragment)?.let {
            it.setTitle( fragment.translator.translate("sg.ui.settings.members"))
        }

        // The summary reflects isMembersOnLaunchEnabled only as read during this emit: with the
        // flag true the key "sg.ui.status.enabled" is translated, with false
        // "sg.ui.status.disabled", and a later change to the flag shows only after the next
        // emission.
        TvApiSettingsFragment.getMembersOnLaunch(fragment)?.let {
            it.setSummary(fragment.translator.translate(if (fragment.viewModel.isMembersOnLaunchEnabled) "sg.ui.status.enabled" else "sg.ui.status.disabled"))
        }

        TvApiSettingsFragment.getRegion(fragment)?.let {
            it.setTitle(fragment.translator.translate("sg.ui.region_selector"))
        }
         // Here the label is a plain text view whose color may be changed; its text is assigned
         // after the color step whether or not a color was resolved.
         TvApiSettingsFragment.getManageMembers(fragment)?.let {
             // Only recolor when the context provides a color resource
             ViewUtils.resolveColorRes(it.context)?.let { color ->
                 it.setTextColor(ContextCompat.getColor(it.context, color.toInt()))
             }
             it.text =  fragment.translator.translate("sg.ui.member.manage")
         }

    }
}
