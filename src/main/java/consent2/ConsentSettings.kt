package consent2

import androidx.annotation.VisibleForTesting

import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.SystemPropertiesParams

import app.di.module.AppPreferences

class ConsentSettings(private val primaryParams: SystemPropertiesParams?, private val userConsents: List<Consent>?, private val prefs: AppPreferences) {
    fun applyConsents() {
        with(prefs) {
            val consentEnabled = primaryParams?.isConsentEnabled
            // The server flag decides only when both the params and the flag are present.
            // Otherwise the stored setting decides.
            val isConsentEnabled = if (primaryParams != null && consentEnabled != null) consentEnabled else this.isConsentEnabled
            this.isConsentEnabled = isConsentEnabled
            // Both isConsentPending calls pass the inverse of isConsentEnabled as consentFlag.
            isFirebaseEnabled = (isConsentPending(!isConsentEnabled, primaryParams?.firebaseEnabled ?: false, primaryParams?.firebaseConsent))
            isCastoolaBanneringEnabled = (isConsentPending(!isConsentEnabled, primaryParams?.castoolaBannersEnable ?: false, primaryParams?.castoolaBannersConsent))
            isBanneringFeatureEnabled = (primaryParams?.castoolaBannersEnable ?: false)
        }
    }

    @VisibleForTesting
    fun isConsentPending(consentFlag: Boolean, globalFlag: Boolean, requiredConsents: String?) : Boolean =
        when {
            // Order matters: a disabled feature returns false before consentFlag or any user
            // consent is checked.
            !globalFlag -> false
            consentFlag -> true
            requiredConsents == null -> true
            else -> {
                // Whitespace is removed before splitting, so " ads, stats " yields ["ads",
                // "stats"].
                val cleanIds = requiredConsents.replace("\\s+".toRegex(), "").split(",")
                // every listed id must match a user consent, and the first one found must be allowed
                cleanIds.all { consentId -> userConsents?.firstOrNull { c -> c.id == consentId }?.isAllowed == true }
            }
        }

}
