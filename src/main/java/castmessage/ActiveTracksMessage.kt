package castmessage

import com.google.gson.annotations.SerializedName

/** Tells the cast receiver which tracks (by their cast track ids) to play. */
data class ActiveTracksMessage(
    @SerializedName("event") val event: String,
    @SerializedName("activeTrackIds") val activeTrackIds: LongArray,
)

/** The message that selects these track ids on the receiver. */
fun LongArray.wrap(): ActiveTracksMessage = ActiveTracksMessage("SET_ACTIVE_TRACKS", this)
