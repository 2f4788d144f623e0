package cast2

import app.norvator.tv.norvator.model.tvapi.StreamType
import com.google.android.gms.cast.framework.CastContext
import org.json.JSONObject

/**
 * The stream type the sender wrote under "type" in the custom data (see CastMediaInfoBuilder),
 * else the one in the loaded media's custom data; VOD when neither names a known type.
 */
fun JSONObject.getStreamType(castContext: CastContext?): StreamType {
    val name = optString("type").ifEmpty {
        castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaInfo?.customData?.optString("type").orEmpty()
    }
    return StreamType.values().firstOrNull { it.name == name } ?: StreamType.VOD
}
