/*
 * Settings screen with a single switch that turns member choice on or off. The choice is persisted
 * through MemberChoiceSettings, backed by the fragment's shared preferences. The screen also shows
 * a translated title and description.
 */
package app.injection2

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import activity.base.BaseFragment
import app.di.LayoutIds
import app.di.ViewIds
import app.ui.navbar.BackPressHandler

class MemberSettingsFragment : BaseFragment(), BackPressHandler {
    /**
     * Translated once on first access and reused as the screen title.
     */
    private val title by lazy { translator.translate("sg.ui.settings.members") }
    override val titleText: String
        get() = title

    private val settingsViewModel by lazy { MemberChoiceSettings(sharedPrefs) }

    override val contentLayoutRes: Int?
        get() = LayoutIds.fragment_member_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SwitchCompat>(ViewIds.member_choice_switch)?.apply {
            text = translator.translate("sg.ui.member.choice.enable")

            // The stored state is applied before the listener is attached, so setting it here does
            // not write the same value back.
            isChecked = settingsViewModel.isEnabled()

            setOnCheckedChangeListener { compoundButton, isChecked ->
                settingsViewModel.setEnabled(isChecked)
            }
        }

        view.findViewById<TextView>(ViewIds.member_choice_description)?.apply {
            text = translator.translate("sg.ui.settings.members.desc")
        }
    }
}
