/*
 * Websocket service interface with two receive streams, one of decoded messages and one of
 * connection events, plus a send that returns a Boolean result.
 */
package app.messagequeue

import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import kotlinx.coroutines.flow.Flow

interface MessageQueueApi {
    @Receive
    fun observeMessages(): Flow<WebSocketMessageQuery>

    @Receive
    fun observeStatus(): Flow<WebSocket.Event>

    @Send
    fun canSend(messageQuery: WebSocketMessageQuery): Boolean
}
