package auth

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.ui.navbar.SessionHandler2

/** Signs in to the TV API with a token a sign-in form, a pairing or the SSO service gave. */
class LogInUseCase(
    private val sessionHandler: SessionHandler2,
    private val sharedPrefs: AppPreferences
) {

    /** From now on the session is a TV API one; the login result as the session handler gives it. */
    suspend fun login(
        ssoToken: SSOTokenStrategy,
        sessionProperties: SessionProperties?,
        removeDevice: String? = null
    ): Result<TvApiLoginResult> {
        sharedPrefs.saveAuthentication(AuthenticationApi.TVAPI)
        return sessionHandler.login(ssoToken, sessionProperties, removeDevice = removeDevice)
    }
}
