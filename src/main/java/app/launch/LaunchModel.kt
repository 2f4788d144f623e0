/*
 * Holds the authentication API chosen at launch and, only for authentication deep links, their
 * function.
 */
package app.launch

import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

data class LaunchModel(
    val authenticationApi: AuthenticationApi,
    val authenticationFunction: AuthenticationFunction? = null
)
