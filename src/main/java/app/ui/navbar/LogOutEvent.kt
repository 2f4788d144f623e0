package app.ui.navbar

import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import kotlinx.coroutines.flow.Flow

/**
 * Emits the authentication API to log in again with, each time the session logs out.
 */
class LogOutEvent(flow: Flow<AuthenticationApi>) : Flow<AuthenticationApi> by flow
