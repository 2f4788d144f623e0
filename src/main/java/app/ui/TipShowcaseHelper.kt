package app.ui

import android.app.Activity
import android.view.View
import features.AppConfigProvider
import showcase.ShowcaseView

/**
 * Utility/Helper class for creating and adding showcase tips to views
 */
object TipShowcaseHelper
{

    /**
     * checks if tip is enabled for current flavor
     * @param key identifier of showcase tips i.e. reminder, download
     * @return true if tip is enabled
     */
    private fun isTipEnabled(key: String?, flavorConstants: AppConfigProvider): Boolean
    {
        // With tips off globally, every key is disabled; with tips on, a null key counts as
        // enabled.
        if (!flavorConstants.isFeatureTips()) {
            return false
        } else key?: return true

        // Only these five keys have their own flag. Any other key, such as "download" or
        // "bookmark", is enabled whenever tips are on.
        return !(key == "chromecast" && !flavorConstants.isFeatureTipChromecast()
                || key == "reminder" && !flavorConstants.isFeatureTipEpgDetailsReminder()
                || key == "recordings" && !flavorConstants.isFeatureTipEpgDetailsRecording()
                || key == "TVGUIDE_FAV" && !flavorConstants.isFeatureTipTvguideFav()
                || key == "SETTINGS" && !flavorConstants.isFeatureTipSettings())
    }

    /**
     * @param aKey identifier of showcase tip, i.e. reminder, download, bookmark
     * @return translated string for tip description based on identifier
     */
    private fun getTipDescription(aKey: String, translator: app.di3.Translator): String = when (aKey){
        "chromecast" -> translator.translate("sg.ui.cast.tip.text")
        "reminder" -> translator.translate("sg.ui.tutorial.reminder")
        "recordings" -> translator.translate("sg.ui.tutorial.recordings")
        "TVGUIDE_FAV" -> translator.translate("sg.ui.tip.favourite_channels")
        "download" -> translator.translate("sg.ui.tutorial.download")
        "SETTINGS" -> translator.translate("sg.ui.tip.settings.desc")
        "bookmark" -> translator.translate("sg.ui.tutorial.bookmark")
        else -> ""
    }

    /**
     * @param aKey identifier of showcase tip, i.e. reminder, download, bookmark
     * @return translated string for tip title based on identifier
     */
    private fun getTipTitle(aKey: String, translator: app.di3.Translator): String = when (aKey){
        "chromecast" -> translator.translate("sg.ui.cast.tip.title")
        "recordings" -> translator.translate("sg.ui.action.record")
        "reminder" ->  translator.translate("sg.ui.action.reminder")
        "download" -> translator.translate("sg.ui.action.download")
        "SETTINGS" -> translator.translate("sg.ui.tip.settings.title")
        "TVGUIDE_FAV" -> translator.translate("sg.ui.epg.guide")
        "bookmark" -> translator.translate("sg.ui.action.bookmark")
        else -> ""
    }

    fun createTipShowcase(identifier: String?, translator: app.di3.Translator, flavorConstantsKt: AppConfigProvider, view: View): ShowcaseView
    {
        // The view's context must be an Activity, or this cast throws.
        return addTipToShowcase(identifier, translator, flavorConstantsKt, view, ShowcaseView.create(view.context as Activity))
    }

    /**
     * @param identifier identifier of showcase tip, i.e. reminder, download, bookmark
     * @param view on which view showcase tip should be overlayed
     * @return instance of showcase view with added tip for view
     */
    fun addTipToShowcase(identifier: String?, translator: app.di3.Translator, flavorConstantsKt: AppConfigProvider, view: View, showcase: ShowcaseView): ShowcaseView
    {
        // isTipEnabled accepts null, so the null check is still needed here. An unknown key shows
        // with an empty title and description.
        if (isTipEnabled(identifier, flavorConstantsKt) && identifier != null)
        {
            showcase.show(view, identifier, getTipTitle(identifier, translator), getTipDescription(identifier, translator))
        }
        // Returns the same showcase whether or not a tip was added, so calls can be chained.
        return showcase
    }

    /**
     * for use in the case when we want to show just one showcase tip to user at a time, if there are multiple showcase tips on same screen use [TipShowcaseHelper.addTipToShowcase]
     * @param identifier identifier of showcase tip, i.e. reminder, download, bookmark
     * @param view on which view showcase tip should be overlayed
     */
    fun showTip(identifier: String?, translator: app.di3.Translator, flavorConstantsKt: AppConfigProvider, view: View, showcase: ShowcaseView?)
    {
        if (isTipEnabled(identifier, flavorConstantsKt) && identifier != null && showcase != null)
        {
            // Shows at once, with just this one tip.
            showcase.withTip(view, identifier, getTipTitle(identifier, translator), getTipDescription(identifier, translator)).show()
        }
    }
}
