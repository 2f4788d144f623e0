/*
 * Attaches an access token to requests for the tvapi host, answers 401 challenges by logging out,
 * throwing or retrying with a freshly validated token, and holds requests back while a server
 * backoff is active. intercept first asks backoffInProgressResponse; while backoffEvent reports a
 * current backoff, every request gets a local 500 without reaching the network. Otherwise the
 * token comes from sessionHandler, or from validatedToken under a lock, and the response goes
 * through handleBackoffResponse. The locks live in the companion, so all instances share them.
 */
package app.http

import app.di.core.RequestBuilder
import app.di.module.AppPreferences
import app.di3.toErrorMessage
import app.helpers.JsonMediaType
import app.helpers.isSessionLoggedOut
import app.helpers.isTokenExpired
import app.network2.SessionChecker
import app.norvator.tv.norvator.ds.network.interceptor.DeviceRemovedFromAccountException
import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedResponseException
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.ui.navbar.BackoffEvent
import app.ui.navbar.SessionHandler2
import app.ui.navbar.currentBackoff
import app.ui.navbar.publishBackoff
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Route
import java.util.concurrent.TimeUnit

class AuthInterceptor(
    private val sessionHandler: SessionHandler2,
    private val tokenValidator: SessionChecker,
    private val backoffEvent: BackoffEvent,
    private val sharedPrefs: AppPreferences,
    tvapiEndpoint: String
) : Interceptor, Authenticator {

    /**
     * toHttpUrl throws IllegalArgumentException for a string that is not an http or https URL, so
     * construction fails on a bad endpoint.
     */
    private val tvapiHost = tvapiEndpoint.toHttpUrl().host

    companion object {
        private val interceptLock = Any()
        private val authLock = Any()
        private val backoffLock = Any()
        /**
         * 3000 ms, shown to the user as 3 seconds in the logout OSD data.
         */
        private const val LOGOUT_DELAY = 3000L
        private const val errorMessage = "{\"Message\": \"backoff value handling in progress\", \"label\": \"sg.ui.error.something.wrong\"}"
    }

    /**
     * The backoff check runs before the host check, so requests to other hosts also get the local
     * 500 during a backoff.
     */
    override fun intercept(chain: Interceptor.Chain) = backoffInProgressResponse(chain)
        ?: when {
            !RequestBuilder.matchesHost(chain, tvapiHost) -> chain.proceed(chain.request())
            else -> {
                val token = sessionHandler.token
                val authToken =
                    if (token.isNullOrBlank()) {
                        // Double-checked: the token is read again inside the lock, so a thread
                        // that waited here reuses a token another thread just obtained instead of
                        // fetching again.
                        synchronized(interceptLock) {
                            val refreshToken = sessionHandler.token
                            if (token != refreshToken && !refreshToken.isNullOrBlank()) {
                                refreshToken
                            } else {
                                // Null when validation fails, which leads to the unauthenticated
                                // response below.
                                validatedToken()
                            }
                        }
                    } else {
                        token
                    }
                // With no token the request is never sent; a local unauthenticated response is
                // built from the original request instead.
                authToken?.let { RequestBuilder.withToken(chain.request(), it) }
                    ?.let { RequestBuilder.execute(it, chain).handleBackoffResponse(it, chain) }
                    ?: RequestBuilder.unauthenticatedResponse(chain.request())
            }
        }

    override fun authenticate(route: Route?, response: Response): Request? {
        // The node header is stored before any branch, so it is kept even when this method throws.
        saveTvApiNode(response.header("tvapi-node"))
        return when {
            response.isSessionLoggedOut() -> {
                // Blocks the OkHttp thread for the delay. If a backoff is already active,
                // waitForBackoff only waits out its remaining seconds and logOut is not run.
                runBlocking {
                    val data = BackoffOSDData(
                        "sg.ui.error.session_logged_out",
                        TimeUnit.MILLISECONDS.toSeconds(LOGOUT_DELAY)
                    )
                    waitForBackoff(data, LOGOUT_DELAY) {
                        sessionHandler.logOut()
                    }
                }
                throw DeviceRemovedFromAccountException()
            }
            // Any 401 that is neither a logout nor an expired token throws, so OkHttp makes no
            // retry.
            !response.isTokenExpired() -> {
                throw UnauthenticatedResponseException(response)
            }
            else -> {
                // Returning null makes OkHttp hand the 401 to the caller, while a request returned
                // here is retried with the new token.
                synchronized(authLock) {
                    validatedToken()?.let { validToken ->
                        RequestBuilder.withToken(response.request, validToken)
                    }
                }
            }
        }
    }

    /**
     * Waits out the backoff and retries the request if the response carries a backoff value
     */
    private fun Response.handleBackoffResponse(request: Request, chain: Interceptor.Chain): Response {
        return try {
            // Serializes backoff handling, so concurrent backoff responses are parsed and waited
            // on one at a time.
            synchronized(backoffLock) {
                // peekBody reads a copy, so the returned response keeps a readable body.
                val backoffError = Gson().fromJson(peekBody(Long.MAX_VALUE).string(), NorvatorError::class.java)
                if (backoffError.backoff != null) {
                    runBlocking {
                        applyBackoff(backoffError)
                        this@handleBackoffResponse.close()
                        // Recursive: the retry is checked again, so the request keeps waiting and
                        // retrying until a response arrives without a backoff value.
                        chain.proceed(request).handleBackoffResponse(request, chain)
                    }
                } else {
                    this
                }
            }
        } catch (e: Exception) {
            // Parse failures land here, for example a body that is not JSON, and the response is
            // returned unchanged.
            this
        }
    }

    private fun backoffInProgressResponse(chain: Interceptor.Chain): Response? {
        return runBlocking {
            when (backoffEvent.currentBackoff()) {
                null -> null
                else ->
                    Response.Builder()
                        .request(chain.request())
                        .protocol(Protocol.HTTP_1_1)
                        .code(500)
                        .body(errorMessage.toResponseBody(JsonMediaType.get()))
                        .message("backoff value handling in progress")
                        .build()
            }
        }
    }

    /**
     * Publishes the backoff data, waits for the delay, clears it and runs the block.
     * If a backoff is already active, only waits for its remaining seconds.
     */
    private suspend fun waitForBackoff(
        data: BackoffOSDData,
        delayValue: Long,
        block: suspend () -> Unit = {}
    ) {
        // A backoff that is already active is not published again. Only its remaining seconds are
        // waited, and nothing is waited when that value is null or 0.
        if (backoffEvent.currentBackoff() != null) {
            backoffEvent.remainingSeconds()?.takeIf { it.toLong() > 0 }?.let {
                delay(TimeUnit.SECONDS.toMillis(it.toLong()))
            }
        } else {
            // Example: a backoff of 5 publishes data showing 5 seconds, delays 5000 ms, clears the
            // backoff with null, then runs block.
            backoffEvent.publishBackoff(data)
            delay(delayValue)
            backoffEvent.publishBackoff(null)
            block()
        }
    }

    /**
     * Extracting the backoff from response and waiting it
     */
    private suspend fun applyBackoff(result: NorvatorError) {
        result.backoff?.let { backoff ->
            val backoffTime = backoff.toLong() * 1000L
            val data = BackoffOSDData(
                result.toErrorMessage(true).translationKey,
                TimeUnit.MILLISECONDS.toSeconds(backoffTime)
            )
            waitForBackoff(data, backoffTime)
        }
    }

    /**
     * Returns the fetched token only if the validator accepts it. Otherwise it expires the stored
     * token and returns null.
     */
    private fun validatedToken(): String? {
        val tokenString = sessionHandler.fetchAccessToken()
        return if (tokenValidator.isSessionValid(tokenString)) {
            tokenString
        } else {
            sessionHandler.expireToken()
            null
        }
    }

    private fun saveTvApiNode(tvApiNodeHeader: String?) {
        // A missing or blank header leaves the stored node as it was.
        if (!tvApiNodeHeader.isNullOrBlank()) {
            sharedPrefs.tvApiNode = tvApiNodeHeader
        }
    }
}
