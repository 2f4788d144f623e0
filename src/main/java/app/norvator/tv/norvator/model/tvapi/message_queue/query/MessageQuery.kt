package app.norvator.tv.norvator.model.tvapi.message_queue.query

import app.norvator.tv.norvator.model.tvapi.getNowInTvApiDateFormat
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A message on the websocket message queue, either way. [timestamp] is in the TV API date format;
 * [retryAttemptCount] counts the resends of a message the queue did not take, and is not sent.
 */
data class WebSocketMessageQuery(
    @SerializedName("type") val type: MessageType,
    @SerializedName("data") val data: MessageDataQuery,
    @SerializedName("timestamp") val timestamp: String? = getNowInTvApiDateFormat(),
    @Transient val retryAttemptCount: Int = 0,
)

/** The kinds of message: errors the app reports, notifications and on-screen questions from the server. */
enum class MessageType {
    @SerializedName("error") ERROR,
    @SerializedName("notify") NOTIFY,
    @SerializedName("osd") OSD,
}

/**
 * The body of a message. An error carries [message], [code], [title], the context [type], the
 * level ([debug]), a [trace] and the asset [params]; a notification its [source]; an on-screen
 * question its [label], [timeout] (seconds) and [choices].
 */
data class MessageDataQuery(
    @SerializedName("params") val params: Params? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("debug") val debug: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("trace") val trace: String? = null,
    @SerializedName("source") val source: NotifySource? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("timeout") val timeout: Int? = null,
    @SerializedName("choices") val choices: List<MessageChoice>? = null,
)

/** One answer offered by an on-screen question: its translation key and the value sent back. */
data class MessageChoice(
    @SerializedName("label") val label: String,
    @SerializedName("value") val value: String,
)

/** Details attached to a reported error. */
open class Params : Serializable

/** The asset that was playing when an error was reported. */
data class MSQAssetParams(
    @SerializedName("assetId") val assetId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("statsBlob") val statsBlob: String? = null,
) : Params()

/** Where a reported error happened; [type] is the name sent. */
enum class MessageQueryContext(val type: String) {
    API("api"),
    SYSTEM("system"),
    PLAYER("player"),
}

/** What a notification from the server is about. */
enum class NotifySource {
    ENTITLEMENTS,
    RECORDINGS,
    REMINDERS,
    STOP_MARKERS,
    DEVICES,
    FAVOURITES,
}
