package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageChoice
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

/** A message received on the message queue. */
sealed class MessageResponse

/** Something changed on the server side of [notifySource]; the app fetches it again. */
data class NotifyResponse(val notifySource: NotifySource?) : MessageResponse()

/** A question to show: [label] is its translation key, [timeout] seconds (0: none). */
data class OsdResponse(
    val label: String,
    val timeout: Int,
    val choices: List<MessageChoice>,
) : MessageResponse()

/** A message the app does not act on. */
data class UnknownMessageResponse(val type: MessageType) : MessageResponse()

object MessageMapper {
    fun map(query: WebSocketMessageQuery): MessageResponse = when (query.type) {
        MessageType.NOTIFY -> NotifyResponse(query.data.source)
        MessageType.OSD -> OsdResponse(query.data.label.orEmpty(), query.data.timeout ?: 0, query.data.choices.orEmpty())
        else -> UnknownMessageResponse(query.type)
    }
}
