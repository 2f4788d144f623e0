/*
 * Registers a push token with the TV API under the sender id and unregisters it when the session
 * is cleared. Both calls run inside ApiCallWrapper.safeApiCall and share the last token and send
 * time that were remembered.
 */
package app.di3

import app.ui.navbar.ApiCallWrapper
import app.norvator.tv.norvator.model.registration.PushRegistrationBody
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import java.util.Calendar
import network.WebRequest

class PushTokenRegistrar(private val webRequest: WebRequest, private val fcmSenderId: String) :
    SessionTokenRepository {

    private var lastTokenSentTimeMillis = 0L

    private var lastTokenSentToServer: String? = null

    override suspend fun submitToken(token: String, tag: String) {
        ApiCallWrapper.safeApiCall {
            val timeInMillis = Calendar.getInstance().timeInMillis
            // A repeat is skipped only within a minute of the last success. Example: the same
            // token at 60000 ms is skipped and at 60001 ms is sent, while a different token is
            // always sent.
            if (lastTokenSentToServer == token && timeInMillis - lastTokenSentTimeMillis <= 60 * 1000) {
                // Don't perform a network request if only less than a minute has passed since
                // the last request.
                return@safeApiCall
            }
            webRequest.tvApi().registerPushToken(fcmSenderId, PushRegistrationBody(token, 1))
                .let { apiResult ->
                    if (apiResult is SuccessResult) {
                        // Only a successful registration is remembered.
                        lastTokenSentToServer = token
                        lastTokenSentTimeMillis = Calendar.getInstance().timeInMillis
                    }
                }
        }
    }

    override suspend fun clearSession() {
        ApiCallWrapper.safeApiCall {
            webRequest.tvApi().unregisterPushToken(fcmSenderId).let { result ->
                if (result is SuccessResult) {
                    // With no remembered token, the next submitToken sends even the same token at
                    // once.
                    lastTokenSentToServer = null
                }
            }
        }
    }
}
