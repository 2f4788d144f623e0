package app.messagequeue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import kotlinx.coroutines.flow.Flow

/**
 * Client for the websocket message queue. It controls the connection url, auth token, retry and
 * enabled state, and exposes message and notification streams.
 */
interface MessageQueueClient {
    fun connect(url: String)
    fun send(message: WebSocketMessageQuery)
    fun enqueue(webSocketMessageQuery: WebSocketMessageQuery)
    fun setToken(token: Expirable<String?>)
    fun setRetryEnabled(enabled: Boolean)
    fun setEnabled(enabled: Boolean)

    fun getMessages(): Flow<WebSocketMessageQuery>
    fun observeNotifications(notifySource: NotifySource): Flow<NotifyResponse>

    /**
     * Every field is optional, so callers pass only the details they have.
     */
    fun sendError(
        code: String? = null,
        message: String? = null,
        title: String? = null,
        context: MessageQueryContext? = null,
        errorLevel: ErrorLevel? = null,
        trace: String? = null,
        params: Params? = null
    )

    /** Reports an error to the queue: its code, message, translated label, where it happened and its level. */
    fun addMessage(
        parameter: String?,
        message: String?,
        messageLabel: String?,
        context: MessageQueryContext?,
        category: ErrorLevel?
    ) = sendError(code = parameter, message = message, title = messageLabel, context = context, errorLevel = category)
}
