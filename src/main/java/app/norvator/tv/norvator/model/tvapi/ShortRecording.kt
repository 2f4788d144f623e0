package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/** A network recording: what channel, from when to when (millis). */
data class ShortRecording(
    @SerializedName("id") val id: String,
    @SerializedName("channelId") val channelId: String,
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long,
)
