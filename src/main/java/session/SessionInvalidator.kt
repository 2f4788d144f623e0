package session

import app.ui.navbar.SessionHandler2
import cache.CacheRegistry

/**
 * Makes the server open a new session (e.g. in another language): the token is dropped, the
 * cached answers cleared, and the session logs in again with the old token.
 */
class SessionInvalidator(
    private val sessionHandler: SessionHandler2,
    private val cacheCleaner: CacheRegistry
) {

    suspend fun invalidate() {
        sessionHandler.expireToken()
        cacheCleaner.clearCaches()
        sessionHandler.login(sendOldToken = true)
    }
}
