package app.helpers

import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy

/** Reads the sign-in functions of a provision. */
object CollectionUtils {

    private const val M7_AUTHENTICATOR = "M7"

    /** The functions of the provision's first authenticator that has any; null when none has. */
    @JvmStatic
    fun getAuthenticationFunctions(provision: Provision): Map<AuthenticationFunction, AuthenticationFunctionItem>? =
        provision.authenticators?.firstNotNullOfOrNull { it.authenticationFunctions?.takeIf { map -> map.isNotEmpty() } }

    @JvmStatic
    fun authenticationFunctions(provision: Provision?): Map<AuthenticationFunction, AuthenticationFunctionItem>? =
        provision?.let(::getAuthenticationFunctions)

    @JvmStatic
    fun getAuthFunctions(provision: Provision): Map<AuthenticationFunction, AuthenticationFunctionItem>? =
        getAuthenticationFunctions(provision)

    @JvmStatic
    fun hasMultipleEntries(map: Map<*, *>?): Boolean = (map?.size ?: 0) > 1

    /** The provision signs in through a SOAP SSO service (its Login function names one). */
    @JvmStatic
    fun isSupported(provision: Provision): Boolean =
        !getAuthenticationFunctions(provision)?.get(AuthenticationFunction.Login)?.ssoService.isNullOrBlank()

    /** The stored token as the login sends it: an M7 SSO token for an M7 authenticator, else an SSO token. */
    @JvmStatic
    fun toSsoStrategy(provision: Provision?, token: String): SSOTokenStrategy =
        if (provision?.authenticators?.any { it.type.equals(M7_AUTHENTICATOR, ignoreCase = true) } == true) {
            SSOTokenStrategy.M7SSOToken(token)
        } else {
            SSOTokenStrategy.SSOToken(token)
        }
}
