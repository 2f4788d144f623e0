package app.di3

/**
 * Registers the push token for the current session and clears it again.
 * Both calls suspend, so callers need a coroutine.
 */
interface SessionTokenRepository {

    suspend fun submitToken(token: String, tag: String)

    suspend fun clearSession()
}
