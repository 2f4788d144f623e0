package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** What an authenticator of the provision offers. */
enum class AuthenticationFunction {
    Login,
    Demo,
    Register,
    SimpleSignup,
    Recover,
    ForgotPassword,
    Change,
    Account,
    Voucher,
    ReversePairingRequest,
    ReversePairingCheck,
    Receipt,
    GetMigrationToken,
}

/** Where a function is served, and the SSO details it needs. */
data class AuthenticationFunctionItem(
    @SerializedName("endpoint") val endpoint: String?,
    @SerializedName("signupUrl") val signupUrl: String? = null,
    @SerializedName("ssoService") val ssoService: String? = null,
    @SerializedName("ssoCompanyName") val ssoCompanyName: String? = null,
    @SerializedName("ssoScope") val ssoScope: String? = null,
) : Serializable

/** An authentication back end of the provision and the functions it serves. */
data class Authenticator(
    @SerializedName("type") val type: String?,
    @SerializedName("functions") val authenticationFunctions: Map<AuthenticationFunction, AuthenticationFunctionItem>? = null,
) : Serializable

enum class TokenStrategyType {
    SSO,
    REFRESH,
    M7SSO,
}

/** A token the TV API session login accepts, sent under the field of its type. */
sealed class SSOTokenStrategy(val token: String, private val type: TokenStrategyType) {
    class SSOToken(token: String) : SSOTokenStrategy(token, TokenStrategyType.SSO)
    class RefreshToken(token: String) : SSOTokenStrategy(token, TokenStrategyType.REFRESH)
    class M7SSOToken(token: String) : SSOTokenStrategy(token, TokenStrategyType.M7SSO)

    /** The token when it is of [type], else null. */
    fun getToken(type: TokenStrategyType): String? = token.takeIf { this.type == type }
}

enum class XmlAuthResponseState {
    SUCCESS,
    FAILURE,
}

/** The answer of the SOAP SSO service. */
data class XmlAuthResponse(
    val response: XmlAuthResponseState,
    val m7sSSOToken: String?,
)
