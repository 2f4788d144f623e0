package app.ui.navbar

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.tvapi.provision.Provision

/**
 * Writes the system parameters of each provision fetched into the settings that the screens read:
 * the languages offered, their flags, the lowest app version the backend serves and whether the
 * account has profiles (members), the operator's web pages; and, for a
 * provision that signs in through the legacy SAPI (no authenticators), where that SAPI is.
 */
class SystemPropertiesMerger(private val sharedPrefs: AppPreferences) {

    fun merge(provision: Provision) {
        val parameters = provision.system?.parameters ?: return
        parameters.languages?.let { sharedPrefs.availableLanguages = it }
        parameters.minAppVersion?.let { sharedPrefs.minAppVersion = it }
        parameters.countryFlagsBaseUrl?.let { sharedPrefs.countryFlagsBaseUrl = it }
        parameters.areMembersEnabled?.let { sharedPrefs.areMembersEnabled = it }
        parameters.operatorWebLinks?.let { sharedPrefs.updateOperatorWebLinks(it) }
        if (provision.authenticators.isNullOrEmpty()) parameters.sapiUrl?.let { sharedPrefs.baseUrl = it }
    }
}
