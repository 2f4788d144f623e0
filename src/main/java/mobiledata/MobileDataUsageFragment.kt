/*
 * Shows the mobile data usage settings screen: a toolbar, one row for each quality option the view
 * model builds, and a Wi-Fi only switch. bindViews runs from onViewCreated and fills every
 * nullable view field, so the click and switch handlers only work on views it has already found.
 * Each texts is translated through the view model's translator. Tapping a quality row stores the
 * choice through the view model and moves the check icon. Toggling the switch stores the flag and
 * enables or dims the block of quality rows.
 */
package mobiledata

import app.analytics.TrackableEvent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import app.norvator.tv.norvator.model.settings.RestrictionType
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.di.core.ViewModelFactoryProvider
import app.di.LayoutIds
import app.di.ViewIds
import app.ui.extensions.setViewEnabled
import app.ui.navbar.BackPressHandler
import tv.norvator.norvator_components.FontImageView

internal class MobileDataUsageFragment :
    Fragment(LayoutIds.fragment_mobile_data_usage),
    BackPressHandler,
    TrackableEvent {

    /**
     * The factory provider creates the view model, and the standard viewModels delegate keeps it
     * across configuration changes.
     */
    private val viewModel by viewModels<MobileDataUsageViewModel>(factoryProducer = ViewModelFactoryProvider)

    /**
     * These fields are null until bindViews runs, which is why every use goes through a safe call.
     */
    private var qualityChoiceDesc: TextView? = null
    private var llLowQuality: ConstraintLayout? = null
    private var lowQualityDivider: View? = null
    private var llAverageQuality: ConstraintLayout? = null
    private var averageQualityDivider: View? = null
    private var llBetterQuality: ConstraintLayout? = null
    private var betterQualityDivider: View? = null
    private var llBestQuality: ConstraintLayout? = null
    private var wifiOnlyCheckbox: ConstraintLayout? = null
    private var llBackgroundLayout: LinearLayout? = null

    override fun getEventName(): String = "mobile_data_usage_page"
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
    }

    // While Wi-Fi only is on, the quality options are disabled and dimmed
    private fun updateBackgroundState(isEnabled: Boolean) {
        llBackgroundLayout?.let { layout ->
            layout.setViewEnabled(!isEnabled)
            // When Wi-Fi only is on, the block is disabled and drawn at half opacity. When it is
            // off, the block is enabled at full opacity.
            layout.alpha = if (isEnabled) 0.5f else 1f
        }
    }

    private fun bindViews(view: View) {
        qualityChoiceDesc = view.findViewById(ViewIds.quality_choice_desc)
        llLowQuality = view.findViewById(ViewIds.ll_low_quality)
        lowQualityDivider = view.findViewById(ViewIds.low_quality_divider)
        llAverageQuality = view.findViewById(ViewIds.ll_average_quality)
        averageQualityDivider = view.findViewById(ViewIds.average_quality_divider)
        llBetterQuality = view.findViewById(ViewIds.ll_better_quality)
        betterQualityDivider = view.findViewById(ViewIds.better_quality_divider)
        llBestQuality = view.findViewById(ViewIds.ll_best_quality)
        wifiOnlyCheckbox = view.findViewById(ViewIds.wifi_only_checkbox)
        llBackgroundLayout = view.findViewById(ViewIds.ll_background_layout)

        // Declared non-null, so a missing toolbar view throws here, unlike the nullable fields
        // above.
        val toolbar: TopComponentToolbar = view.findViewById(ViewIds.toolbar)
        toolbar.setupBackButton(onBackClicked = ::onBackClicked)
        toolbar.title = toolbar.translator.translate("sg.ui.mobiledata.title")

        qualityChoiceDesc?.text = viewModel.translator.translate("sg.ui.mobiledata.section.title")

        // Option types other than the four handled below are skipped. An empty list leaves every
        // row as the layout defines it.
        viewModel.buildOptions().takeIf { it.isNotEmpty() }?.forEach { option ->
            when (option.type) {
                RestrictionType.LOW -> bindQualityOption(llLowQuality, lowQualityDivider, option)
                RestrictionType.AVERAGE -> bindQualityOption(llAverageQuality, averageQualityDivider, option)
                RestrictionType.BETTER -> bindQualityOption(llBetterQuality, betterQualityDivider, option)
                // BEST is passed no divider, so only the other three rows can make a divider
                // visible.
                RestrictionType.BEST -> bindQualityOption(llBestQuality, null, option)
                else -> {}
            }
        }
        // Applies the stored Wi-Fi only state before the switch is wired, so the dimming matches
        // the saved flag on first display.
        updateBackgroundState(viewModel.isWifiOnly)
        bindWifiOnlyCheckbox()
    }

    /**
     * Makes the row visible and fills it from the option, with the check icon shown only when
     * option.actual is true. The click listener captures this specific option. The divider is made
     * visible even when the row view is null.
     */
    private fun bindQualityOption(view: View?, divider: View?, option: OptionModel) {
        view?.let {
            it.visibility = View.VISIBLE
            it.findViewById<TextView>(ViewIds.title).text =
                viewModel.translator.translate(option.title)
            it.findViewById<TextView>(ViewIds.description).text =
                viewModel.translator.translate(option.desc)
            it.setOptionSelected(option.actual)
            it.setOnClickListener {
                onQualityOptionClicked(option, it)
            }
        }
        divider?.visibility = View.VISIBLE
    }

    private fun bindWifiOnlyCheckbox() {
        wifiOnlyCheckbox?.let {
            it.findViewById<TextView>(ViewIds.title).text =
                viewModel.translator.translate("sg.ui.mobiledata.wifi.only")
            // Only the Wi-Fi row's description is made visible explicitly.
            with(it.findViewById<TextView>(ViewIds.description)) {
                text = viewModel.translator.translate("sg.ui.mobiledata.wifi.desc")
                visibility = View.VISIBLE
            }
            it.findViewById<SwitchCompat>(ViewIds.switch_compat)?.let { switch ->
                switch.isChecked = viewModel.isWifiOnly
                switch.setOnCheckedChangeListener { buttonView, isChecked ->
                    onWifiOnlyChanged(buttonView, isChecked)
                }
            }
        }
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun updateSelectedOption(option: OptionModel) {
        // Each row compares against the clicked type, so at most one row ends up showing the
        // check. For example, clicking AVERAGE hides the icon on LOW, BETTER and BEST.
        llLowQuality?.setOptionSelected(option.type == RestrictionType.LOW)
        llAverageQuality?.setOptionSelected(option.type == RestrictionType.AVERAGE)
        llBetterQuality?.setOptionSelected(option.type == RestrictionType.BETTER)
        llBestQuality?.setOptionSelected(option.type == RestrictionType.BEST)
    }

    private fun View.setOptionSelected(actual: Boolean) {
        // INVISIBLE, unlike GONE, keeps the icon's space, so the row's text does not shift when
        // selection moves.
        this.findViewById<FontImageView>(ViewIds.check_icon)?.visibility = if (actual) View.VISIBLE else View.INVISIBLE
    }

    private fun onQualityOptionClicked(option: OptionModel, view: View) {
        // The choice is stored before the icons are updated, and the options are not rebuilt from
        // preferences.
        viewModel.selectOption(option)
        updateSelectedOption(option)
    }

    private fun onWifiOnlyChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        // The flag is saved before the block is dimmed, so the view model and the screen agree
        // once this returns.
        viewModel.setWifiOnly(isChecked)
        updateBackgroundState(isChecked)
    }
}
