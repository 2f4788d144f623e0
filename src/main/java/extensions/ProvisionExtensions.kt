package extensions

import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.Authenticator

/** The authenticator whose functions the sign-in forms run: the first that serves any. */
fun getSsoAuthenticator(provision: Provision): Authenticator? =
    provision.authenticators?.firstOrNull { !it.authenticationFunctions.isNullOrEmpty() }

/** The provision lets this device be signed in from another one (reverse pairing). */
fun supportsProvisioning(provision: Provision): Boolean =
    getSsoAuthenticator(provision)?.authenticationFunctions?.get(AuthenticationFunction.ReversePairingRequest)?.endpoint != null
