package app.di3

/**
 * Both calls suspend, so callers need a coroutine; token and tag may be null.
 */
interface SessionTokenRepository {

    suspend fun submitToken(token: String?, tag: String?)

    suspend fun clearSession()
}
