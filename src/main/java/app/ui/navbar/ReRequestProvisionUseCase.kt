package app.ui.navbar

import app.login.di.SessionProvisionProvider
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy

/**
 * A TV API login needs provision data. When none is held, the provision is requested again and
 * the login runs with its session.
 */
class ReRequestProvisionUseCase(private val provisionProvider: SessionProvisionProvider) {

    /** The login result, or null when the new provision has no provision data either. */
    @Suppress("LongParameterList")
    suspend fun execute(
        sessionHandler: SessionHandler,
        ssoToken: SSOTokenStrategy?,
        properties: SessionProperties?,
        sendOldToken: Boolean,
        invocationCount: Int,
        removeDevice: String?,
        ssoRefresh: Boolean,
        forcedRefreshDelay: Int,
        handleRetry: Boolean
    ): Result<TvApiLoginResult>? {
        val session = provisionProvider.fetchProvision()?.session
            ?.takeUnless { it.provisionData.isNullOrBlank() }
            ?: return null
        return sessionHandler.loginWithRetry(
            ssoToken,
            properties?.copy(provisionData = session.provisionData) ?: session,
            sendOldToken,
            invocationCount,
            removeDevice,
            ssoRefresh,
            forcedRefreshDelay,
            handleRetry
        )
    }
}
