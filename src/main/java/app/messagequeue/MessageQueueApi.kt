package app.messagequeue

import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import nc.l_2
import xe.Flow

/**
 * The builder chain in MessageQueueFactory produces the instance from this interface.
 */
interface MessageQueueApi {
    @cd.a_2
    fun observeMessages(): Flow<WebSocketMessageQuery>

    @cd.a_2
    fun observeStatus(): Flow<l_2.a_2>

    @cd.b_2
    fun canSend(messageQuery: WebSocketMessageQuery): Boolean
}
