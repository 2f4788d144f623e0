package app.norvator.tv.norvator.model.message_queue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

/** A message waiting to be sent, valid until it expires; [lastRetry] (millis) when it was last resent. */
data class MessageBufferModel(
    val message: Expirable<WebSocketMessageQuery>,
    val lastRetry: Long? = null,
)
