package recording

import app.di.module.AppPreferences
import features.AppConfigProvider
import pvr.ContentItem

/** Network recording is offered when the flavor has recordings and the user's recorder is the NPVR. */
object NpvrAvailability {

    fun isEnabled(flavorConstants: AppConfigProvider, sharedPrefs: AppPreferences): Boolean =
        flavorConstants.isFeaturePvr() && sharedPrefs.chosenPvrVariant == ContentItem.NPVR
}

/** The recorder a page records with: the NPVR when it has a recordings manager, else none. */
fun recordingSettings(pvrManager: PvrManager?): ContentItem =
    if (pvrManager != null) ContentItem.NPVR else ContentItem.NONE
