package provisioning

import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.auth.Authenticator

/** The provision's authenticator that signs in through an SSO service (one of its functions names one); null without. */
fun Provision.getSsoAuthenticator(): Authenticator? =
    authenticators?.firstOrNull { authenticator ->
        authenticator.authenticationFunctions?.values?.any { !it.ssoService.isNullOrBlank() } == true
    }
