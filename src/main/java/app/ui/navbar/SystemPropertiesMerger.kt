package app.ui.navbar

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.SystemPropertiesParams
import consent2.ConsentSettings

/**
 * Handed to the provision and login code (SessionProvisionProvider, the provision controller, the
 * system config). The provision controller merges each provision's system properties into the
 * settings: the display-ad server, and the features the user's consents allow.
 */
class SystemPropertiesMerger {
    fun merge(params: SystemPropertiesParams?, consents: List<Consent>?, prefs: AppPreferences) {
        params?.adsUrl?.let { prefs.castoolaBannersUrl = it }
        ConsentSettings(params, consents, prefs).applyConsents()
    }
}
