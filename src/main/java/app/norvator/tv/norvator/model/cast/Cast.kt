package app.norvator.tv.norvator.model.cast

import com.google.gson.annotations.SerializedName

/** An event sent to the cast receiver, by name. */
data class CastEvent(@SerializedName("event") val event: String)

/** The kinds of screen mirroring; [mirrorType] is the name sent. */
enum class MirrorType(val mirrorType: String) {
    GOOGLE_CAST("GOOGLE_CAST"),
}

/** Asks for a token to play on a cast device. */
data class MirrorTokenRequest(
    @SerializedName("type") val type: String,
    @SerializedName("device") val device: String?,
    @SerializedName("deviceId") val deviceId: String?,
    @SerializedName("model") val model: String?,
    @SerializedName("featureLevel") val featureLevel: Int,
)
