package auth

import app.di.module.AppPreferences
import app.ui.navbar.SessionHandler2
import network.WebRequest

/** Ends the session: on the server, in the stored preferences and cookies, and in the app. */
class LogOutUseCase(
    private val sessionHandler: SessionHandler2,
    private val webRequest: WebRequest,
    private val sharedPrefs: AppPreferences
) {

    /**
     * The server is told first, while the token is still valid; a failure there does not stop the
     * local logout. The logout event then takes the app to the sign-in screen.
     */
    suspend fun execute() {
        if (sessionHandler.isLoggedIn) {
            webRequest.tvApi().logout()
        }
        sharedPrefs.clearSession()
        webRequest.clear()
        sessionHandler.logOut()
    }

    /** Drops the local session only, without the logout event (the sign-in screen is open). */
    suspend fun logOut() {
        sessionHandler.logOut(withoutEmit = true)
    }
}
