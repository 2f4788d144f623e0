/*
 * Gson-serializable description of one text, audio or init track shown to the user, optionally
 * holding the Media3 group it came from. AudioCodecType maps an audio track's codecs string to a
 * codec type and the translation key for its label.
 */
package app.player.track

import androidx.media3.common.Tracks
import com.google.gson.annotations.SerializedName

data class ShortMediaTrack(
    @SerializedName("id") val id: String,
    @SerializedName("language") val language: String?,
    @SerializedName("languageCode") val languageCode: String?,
    @SerializedName("type") private val type: TrackType,
    @SerializedName("track") val track: Tracks.Group? = null,
    @SerializedName("trackAttributeLabels") val trackAttributeLabels: List<String>? = null
) {
    /**
     * Type of this entry in the media tracks list; not the type of the [track] group.
     */
    val type2 get() = type

    enum class AudioCodecType(val type: String, val translation: String) {
        DOLBY("ec-3", "sg.ui.audio.dolby.option"),
        ATMOS("jot", "sg.ui.audio.dolby.option");

        companion object {
            fun findByCodecs(trackType: TrackType, codecs: String?) = when {
                // Only audio tracks with non-null codecs are matched, and only on an exact value:
                // "ec-3" gives DOLBY, "jot" gives ATMOS, and anything else gives null.
                trackType == TrackType.AUDIO && codecs != null -> values().find { it.type == codecs }
                else -> null
            }
        }
    }

    enum class TrackType(val type: String) {
        TEXT("TEXT"),
        AUDIO("AUDIO"),
        INIT("INIT"),
    }
}
