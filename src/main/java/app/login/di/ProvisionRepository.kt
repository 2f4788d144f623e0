package app.login.di

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.ConsentData
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import com.google.gson.JsonObject
import settings.SettingsRepository

/**
 * The provision as the screens read it, and the consents it offers: each option is allowed or not
 * in the user settings, under its setting key.
 */
class ProvisionRepository(
    private val provisionProvider: SessionProvisionProvider,
    private val settingsRepository: SettingsRepository,
    private val sharedPrefs: AppPreferences
) {

    fun getProvision(): Provision? = provisionProvider.getProvision()

    /** A fresh provision; null when it cannot be fetched. */
    suspend fun fetchProvision(): Provision? = provisionProvider.fetchProvision()

    /** The kept provision, fetched when there is none. */
    suspend fun fetch(): Provision =
        provisionProvider.loadProvision() ?: throw IllegalStateException("No provision")

    fun reset() = provisionProvider.reset()

    suspend fun setProvisioningEnabled(enabled: Boolean) {
        settingsRepository.sendSettings(JsonObject().apply { addProperty(KEY_PROVISIONING, enabled) })
    }

    suspend fun setAvatarFlag(enabled: Boolean) {
        settingsRepository.sendSettings(JsonObject().apply { addProperty(KEY_AVATAR, enabled) })
    }

    /**
     * The consent page of the provision, each option with the user's answer; an option never
     * answered is allowed unless it needs a yes (opt-in).
     */
    suspend fun loadConsentData(): ConsentData? {
        val properties = provisionProvider.loadProvision()?.consents ?: return null
        val settings = settingsRepository.getSettingsJson() ?: return null
        val consents = properties.options.map { option ->
            val answer = settings.get(option.setting)?.takeIf { it.isJsonPrimitive }?.asBoolean
            Consent(option, answer ?: !option.optIn)
        }
        return ConsentData(properties.label, properties.textLabel, consents)
    }

    suspend fun getConsent(id: String): Consent? = loadConsentData()?.consents?.firstOrNull { it.id == id }

    /** Stores the answer under the option's setting key; the settings as saved, or null. */
    suspend fun updateConsent(setting: String, allowed: Boolean): JsonObject? =
        settingsRepository.sendSettings(JsonObject().apply { addProperty(setting, allowed) })

    /** The provision asks for consent and this user has not given it yet. */
    suspend fun hasConsent(): Boolean {
        val provision = provisionProvider.loadProvision() ?: return false
        return provision.system?.parameters?.isConsentEnabled == true &&
            provision.consents?.options?.isNotEmpty() == true &&
            !sharedPrefs.hasConsentBeenGiven && !sharedPrefs.isChildMode()
    }

    /** As [hasConsent], and at least one option waits for a yes. */
    suspend fun isConsentRequired(): Boolean =
        hasConsent() && provisionProvider.getProvision()?.consents?.options?.any { it.optIn } == true

    /** The user has answered the consent, on the popup or on the consent screens. */
    fun markConsentGiven() {
        sharedPrefs.hasConsentBeenGiven = true
    }

    private companion object {
        const val KEY_PROVISIONING = "provisioningEnabled"
        const val KEY_AVATAR = "avatarEnabled"
    }
}
