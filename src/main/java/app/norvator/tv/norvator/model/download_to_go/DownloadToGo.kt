package app.norvator.tv.norvator.model.download_to_go

import com.google.gson.annotations.SerializedName

/**
 * One offline playback: when it started (TV API date), how long it ran with and without pauses
 * (seconds), and the statistics blob of the download.
 */
data class DownloadPlaybackSession(
    @SerializedName("statsBlob") val statsBlob: String?,
    @SerializedName("startTime") val startTime: String,
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("duration") val duration: Long,
    @SerializedName("durationExPause") val durationExPause: Long,
)

/** Offline playbacks to report. */
data class DownloadPlaybackReport(@SerializedName("sessions") val sessions: List<DownloadPlaybackSession>)

/** An offline licence: its key set and how long (seconds) the licence and playback stay valid; null when unknown or unlimited. */
class DrmData(val keySetId: ByteArray, val licenseDuration: Long?, val playbackDuration: Long?)
