package app.norvator.tv.norvator.model.tvapi_login.landing

import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem

/** What the welcome screen offers: the sign-in functions of the provision, in its order. */
data class LandingModel(
    val authenticationFunctions: Map<AuthenticationFunction?, AuthenticationFunctionItem?>,
    val sessionProperties: SessionProperties?,
)
