/*
 * Supplies the data behind the mobile data screen. It turns the configured usage list into option
 * models and marks the current one, reads and writes the chosen quality and the Wi-Fi only flag in
 * preferences, and sends analytics events. The translator is exposed so the fragment can translate
 * its texts.
 */
package mobiledata

import app.analytics.AnalyticsTracker
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.RestrictionType
import app.di.core.AppComponentProvider
import features.AppConfigProvider
import app.di.module.AppPreferences
import app.di3.Translator

internal open class MobileDataUsageViewModel(
    private val flavorConstants: AppConfigProvider,
    private val sharedPrefs: AppPreferences,
    val translator: Translator,
) : ViewModel() {

    fun buildOptions(): List<OptionModel> {
        val dataUsageList = flavorConstants.getMobileDataUsageList()

        val routes = mutableListOf<OptionModel>()
        val currentRestriction = findCurrentRestriction(dataUsageList)

        for (restriction in dataUsageList) {
            // Matching is by value, so every entry that shares the current value is marked. For
            // example, with no stored match and one BEST entry, only BEST is marked.
            val isCurrent = currentRestriction != null && restriction.value == currentRestriction.value

            when (restriction.type) {
                RestrictionType.LOW -> routes.add(
                    OptionModel.OptionLow(restriction.value, isCurrent)
                )

                RestrictionType.AVERAGE -> routes.add(
                    OptionModel.OptionAverage(restriction.value, isCurrent)
                )

                RestrictionType.BETTER -> routes.add(
                    OptionModel.OptionBetter(restriction.value, isCurrent)
                )

                RestrictionType.BEST -> routes.add(
                    OptionModel.OptionBest(restriction.value, isCurrent)
                )

                else -> {}
            }
        }

        return routes
    }

    // Stored value first, then the best option, then the last one in the list
    private fun findCurrentRestriction(restrictionList: List<MobileDataUsageTypes>): MobileDataUsageTypes? {
        val rememberedValue = sharedPrefs.mobileDataRestriction

        // An empty list yields null, and then buildOptions marks no option as current.
        return restrictionList.firstOrNull { it.value == rememberedValue }
            ?: restrictionList.firstOrNull { it.type == RestrictionType.BEST }
            ?: restrictionList.lastOrNull()
    }

    fun selectOption(type: OptionModel) {
        sharedPrefs.mobileDataRestriction = type.quality
        analyticsTracker.trackLogoutDone()
    }

    fun setWifiOnly(enabled: Boolean) {
        // The event is tracked before the preference is written.
        val tracker = analyticsTracker
        tracker.trackCellularBlock(enabled)
        sharedPrefs.blockStreamViaCellular = enabled
    }

    /**
     * Declared open and resolved from AppComponentProvider on each access, so a subclass can
     * supply a different tracker.
     */
    open val analyticsTracker: AnalyticsTracker
        get() = AppComponentProvider.getAnalyticsTracker()

    /**
     * Read from preferences on every access rather than held in the view model.
     */
    val isWifiOnly: Boolean get() = sharedPrefs.blockStreamViaCellular
}
