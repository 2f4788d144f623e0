/*
 * Parses a JSON array into ShortMediaTrack entries with Gson and fills in a missing language code
 * from the language field.
 */
package playback

import android.util.Log
import app.player.track.ShortMediaTrack
import com.google.gson.Gson

object MediaTrackParser {
    /**
     * JvmStatic lets Java call this as a static method.
     */
    @JvmStatic
    fun parseMediaTracks(jsonString: String): ArrayList<ShortMediaTrack> {
        val mediaTracks = arrayListOf<ShortMediaTrack>()

        try {
            val gson = Gson()
            gson.fromJson(jsonString, Array<ShortMediaTrack>::class.java).forEach {
                // A track with language "en" and a null languageCode becomes a copy with
                // languageCode "en"; a blank language leaves the track unchanged.
                val trackWithLanguageCode = if (it.languageCode == null && !it.language.isNullOrBlank()) {
                    it.copy(languageCode = it.language)
                } else {
                    it
                }

                mediaTracks.add(trackWithLanguageCode)
            }
        } catch (e: Exception) {
            // A failure returns whatever tracks were added so far, often an empty list, and never
            // null.
            Log.e("MediaTrackParser", "MediaTrack parse Exception")
        }
        return mediaTracks
    }

}
