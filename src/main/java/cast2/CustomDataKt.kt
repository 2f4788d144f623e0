package cast2

import app.cast.ui.StreamTypeResolver
import app.norvator.tv.norvator.model.tvapi.StreamType
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import org.json.JSONObject

/**
 * The stream type the receiver reports in the media custom data ("type", as sent with the load);
 * without it, live when the session's media streams live, VOD otherwise.
 */
fun JSONObject.getStreamType(castContext: CastContext?): StreamType =
    StreamTypeResolver.resolve(optString("type").takeIf { has("type") })
        ?: if (castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaInfo?.streamType == MediaInfo.STREAM_TYPE_LIVE) {
            StreamType.LIVE_TV
        } else {
            StreamType.VOD
        }
