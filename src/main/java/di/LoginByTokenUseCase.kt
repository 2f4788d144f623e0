package di

import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.ui.navbar.SessionHandler2

/** Signs in to the TV API with the SSO token a deep link carried (e.g. from the web sign-in page). */
class LoginByTokenUseCase(private val sessionHandler: SessionHandler2) {

    /** True when the session is open. */
    suspend fun login(token: String, sessionProperties: SessionProperties?): Boolean =
        sessionHandler.login(SSOTokenStrategy.SSOToken(token), sessionProperties) is SuccessResult
}
