package app.norvator.tv.norvator.model.download_to_go

import com.google.gson.annotations.SerializedName

/** One playback of a downloaded asset, kept until it can be reported to the server. */
data class DownloadPlaybackSession(
    @SerializedName("statsBlob") val statsBlob: String,
    @SerializedName("startTime") val startTime: String,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("duration") val duration: Long,
    @SerializedName("durationExPause") val durationExPause: Long,
)
