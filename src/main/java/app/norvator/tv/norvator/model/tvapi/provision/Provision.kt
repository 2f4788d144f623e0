package app.norvator.tv.norvator.model.tvapi.provision

import app.norvator.tv.norvator.model.tvapi.provision.auth.Authenticator
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The document that configures the client: session, system settings, consents, sign-in. */
data class Provision(
    @SerializedName("session") val session: SessionProperties? = null,
    @SerializedName("system") val system: SystemProperties? = null,
    @SerializedName("consents") val consents: ConsentProperties? = null,
    @SerializedName("regions") val regions: List<RegionItem>? = null,
    @SerializedName("authenticators") val authenticators: List<Authenticator>? = null,
    @SerializedName("isSignupRequired") val isSignupRequired: Boolean = false,
    @SerializedName("isRegistrationRequired") val isRegistrationRequired: Boolean = false,
    @SerializedName("isLinkRequired") val isLinkRequired: Boolean = false,
) : Serializable

/** What the session login must send back: the provision data and the brand. */
data class SessionProperties(
    @SerializedName("provisionData") val provisionData: String? = null,
    @SerializedName("brand") val brand: String? = null,
) : Serializable

data class SystemProperties(
    @SerializedName("parameters") val parameters: SystemPropertiesParams? = null,
) : Serializable

data class SystemPropertiesParams(
    @SerializedName("adsUrl") val adsUrl: String? = null,
    @SerializedName("progressImage") val progressImage: String? = null,
    @SerializedName("isConsentEnabled") val isConsentEnabled: Boolean? = null,
    @SerializedName("firebaseEnabled") val firebaseEnabled: Boolean? = null,
    @SerializedName("firebaseConsent") val firebaseConsent: String? = null,
    @SerializedName("castoolaBannersEnable") val castoolaBannersEnable: Boolean? = null,
    @SerializedName("castoolaBannersConsent") val castoolaBannersConsent: String? = null,
    @SerializedName("languages") val languages: List<String>? = null,
    @SerializedName("minAppVersion") val minAppVersion: Int? = null,
    @SerializedName("countryFlagsBaseUrl") val countryFlagsBaseUrl: String? = null,
    @SerializedName("sapiUrl") val sapiUrl: String? = null,
    @SerializedName("areMembersEnabled") val areMembersEnabled: Boolean? = null,
    /** The operator's web pages by name ("privacy", "iapTnc"): addresses or translation keys of them. */
    @SerializedName("operatorWebLinks") val operatorWebLinks: Map<String, String>? = null,
) : Serializable

/** The consent page: its texts and the options the user can allow. */
data class ConsentProperties(
    @SerializedName("label") val label: String?,
    @SerializedName("textLabel") val textLabel: String?,
    @SerializedName("options") val options: List<ConsentOption>,
) : Serializable

/** One consent option; [setting] is its key in the user settings, [optIn] whether it needs a yes. */
data class ConsentOption(
    @SerializedName("id") val id: String,
    @SerializedName("setting") val setting: String,
    @SerializedName("label") val label: String? = null,
    @SerializedName("legal") val legal: String? = null,
    @SerializedName("optIn") val optIn: Boolean = true,
    @SerializedName("textLabel") val textLabel: String? = null,
    @SerializedName("optOutConfirmLabel") val optOutConfirmLabel: String? = null,
) : Serializable

/** An option and whether the user allowed it. */
data class Consent(
    val option: ConsentOption,
    val allowed: Boolean,
) : Serializable {
    val id: String get() = option.id
    val isAllowed: Boolean get() = allowed
    val label: String get() = option.label.orEmpty()
    val textLabel: String get() = option.textLabel.orEmpty()
    val optIn: Boolean get() = option.optIn
    val optOutConfirmLabel: String? get() = option.optOutConfirmLabel
    val setting: String get() = option.setting
}

data class ConsentData(
    val label: String?,
    val textLabel: String?,
    val consents: List<Consent>,
) : Serializable

data class RegionItem(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("country") val country: String? = null,
    @SerializedName("language") val language: String? = null,
) : Serializable {
    /** The region's key, as the sign-in screen looks it up among the provision's regions. */
    val region: String get() = id
}
