package app.norvator.tv.norvator.player.heartbeat

import app.norvator.tv.norvator.model.player.response.HeartbeatResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** Reads a heartbeat reply: the next token, and where and how often to send it when the reply says so. */
class HeartbeatDeserializer : JsonDeserializer<HeartbeatResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): HeartbeatResponse {
        val o = json.asJsonObject
        fun str(name: String) = o.get(name)?.takeUnless { it.isJsonNull }?.asString
        return HeartbeatResponse(str("heartbeatUrl"), str("heartbeatToken"), str("interval")?.toIntOrNull())
    }
}
