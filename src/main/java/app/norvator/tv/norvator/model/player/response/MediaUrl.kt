package app.norvator.tv.norvator.model.player.response

import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.MediaDRMInfo
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import app.norvator.tv.norvator.model.tvapi.response.CuePoint
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import com.google.gson.annotations.SerializedName

/**
 * Where to stream an asset from, and how: [url] of [mediaType] ("dash", "hls" …), its licence,
 * subtitles and heartbeat; [start] (TV API date) is where a live stream's window begins, [marker]
 * where the user stopped, [cuePoint] where a channel's stream should start. The stats fields go
 * to the playback statistics.
 */
data class MediaUrl(
    @SerializedName("url") val url: String,
    @SerializedName("mediaType") val mediaType: String? = null,
    @SerializedName("drm") val drm: MediaDRMInfo? = null,
    @SerializedName("subtitles") val subtitles: List<TvApiSubtitles>? = null,
    @SerializedName("heartbeat") val heartbeat: HeartbeatResponse? = null,
    @SerializedName("marker") val marker: ShortStopMarker? = null,
    @SerializedName("cuePoint") val cuePoint: CuePoint? = null,
    @SerializedName("start") val start: String? = null,
    @SerializedName("continueFrom") val continueFrom: String? = null,
    @SerializedName("externalId") val externalId: String? = null,
    @SerializedName("eventTimeline") val eventTimeline: EventTimeline? = null,
    @SerializedName("statsBlob") val statsBlob: String? = null,
    @SerializedName("statsSessionId") val statsSessionId: String? = null,
    @SerializedName("statsOwnerName") val statsOwnerName: String? = null,
    @SerializedName("statsChannelName") val statsChannelName: String? = null,
    @SerializedName("statsAssetType") val statsAssetType: String? = null,
)

/** A heartbeat: where to send it and the token to send. */
data class HeartbeatResponse(
    @SerializedName("heartbeatUrl") val heartbeatUrl: String? = null,
    @SerializedName("heartbeatToken") val heartbeatToken: String? = null,
    @SerializedName("interval") val interval: Int? = null,
)
