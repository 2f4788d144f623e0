package app.norvator.tv.norvator.model.login

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The answer of a TV API session login. The token is valid for [tokenExpiry] seconds (added by
 * the client from the X-Expires-After header).
 */
data class TvApiLoginResult(
    @SerializedName("token") val token: String?,
    @SerializedName("token_expiry") val tokenExpiry: Int? = null,
    @SerializedName("hasConsentBeenGiven") val hasConsentBeenGiven: Boolean = false,
    @SerializedName("demo") val demo: Boolean? = null,
    @SerializedName("userName") val userName: String? = null,
    @SerializedName("communityName") val communityName: String? = null,
    @SerializedName("brandName") val brandName: String? = null,
    @SerializedName("resellerId") val resellerId: String? = null,
    @SerializedName("userLogin") val userLogin: String? = null,
    @SerializedName("userGUID") val userGUID: String? = null,
    @SerializedName("countryCode") val countryCode: String? = null,
    @SerializedName("lang") val lang: String? = null,
    @SerializedName("ssoToken") val ssoToken: String? = null,
    @SerializedName("refreshToken") val refreshToken: String? = null,
    @SerializedName("reload") val reload: Boolean? = null,
    @SerializedName("update") val update: Boolean? = null,
    @SerializedName("params") val params: TvApiLoginParams? = null,
    @SerializedName("webSocketUrl") val webSocketUrl: String? = null,
) {
    /** The access token, valid for its expiry (an hour when the answer gives none). */
    val expirableToken: Expirable<String?>
        get() = token.expireIn(tokenExpiry ?: DEFAULT_TOKEN_EXPIRY_SECONDS)

    private companion object {
        const val DEFAULT_TOKEN_EXPIRY_SECONDS = 3600
    }
}

data class TvApiLoginParams(
    @SerializedName("userStatus") val userStatus: String? = null,
    @SerializedName("fingerprintTimeInterval") val fingerprintTimeInterval: Int? = null,
    @SerializedName("fingerprintKey") val fingerprintKey: String? = null,
    @SerializedName("fingerprintIsAliveUrl") val fingerprintIsAliveUrl: String? = null,
    @SerializedName("fingerprintKeyGenDate") val fingerprintKeyGenDate: Long? = null,
    @SerializedName("userSubscriberId") val userSubscriberId: String? = null,
    @SerializedName("pvrVariants") val pvrVariants: List<String>? = null,
)

/** The answer of a legacy (SAPI) login or pairing: the device id and secret, or an error. */
data class PairHash(
    @SerializedName("id") val id: String? = null,
    @SerializedName("secret") val secret: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("devices") val devices: List<LoggedDevice>? = null,
) : Serializable

/** A device of the account in a legacy "too many devices" answer. */
data class LoggedDevice(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("lastActivity") val lastActivity: String? = null,
) : Serializable

/** An SSO token handed out for this device. */
data class SSOToken(
    @SerializedName("ssoToken") val ssoToken: String?,
) : Serializable

/** A page to open; [shouldCloseFragment] closes the form once it is opened. */
data class UrlData(
    val url: String,
    val shouldCloseFragment: Boolean,
)

data class ZenvotoCredentials(
    val applicationId: String,
    val fieldId: Int,
)

/** Confirms a pairing scanned from a TV; [removeDeviceId] frees a place when the account is full. */
data class ReversePairingConfirmParams(
    @SerializedName("data") val data: String,
    @SerializedName("removeDeviceId") val removeDeviceId: String? = null,
)

data class ReversePairingConfirmResponse(
    @SerializedName("deviceId") val deviceId: String?,
)
