package app.ui.navbar

import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The TV API session: its token, login (with retries and backoff) and logout.
 */
interface SessionHandler2 {

    val logInEvent: MutableSharedFlow<Unit>

    val logOutEvent: LogOutEvent

    /** The access token while it is valid, else null. */
    val token: String?

    val isLoggedIn: Boolean

    fun expireToken()

    suspend fun logOut(withoutEmit: Boolean = false)

    suspend fun refreshSession(
        ssoToken: SSOTokenStrategy?,
        sessionProperties: SessionProperties?,
        sendOldToken: Boolean,
        invocationCount: Int,
        removeDevice: String?,
        ssoRefresh: Boolean,
        forcedRefreshDelay: Int,
        handleRetry: Boolean
    ): Result<TvApiLoginResult>

    suspend fun login(
        ssoToken: SSOTokenStrategy? = null,
        sessionProperties: SessionProperties? = null,
        sendOldToken: Boolean = false,
        invocationCount: Int = 0,
        removeDevice: String? = null,
        ssoRefresh: Boolean = false,
        forcedRefreshDelay: Int = 0,
        handleRetry: Boolean = false
    ): Result<TvApiLoginResult>

    /** Logs in (blocking) unless a login under way brings a token; the new token or null. */
    fun fetchAccessToken(): String?
}
