/*
 * Parses one ShortStopMarker from JSON with Gson and returns null when parsing throws.
 */
package playback

import android.util.Log
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import com.google.gson.Gson

object StopMarkersParser {
    fun parseStopMarker(jsonString: String): ShortStopMarker? {

        var stopMarker: ShortStopMarker? = null

        try {
            val gson = Gson()
            // Empty input also gives null.
            stopMarker = gson.fromJson(jsonString, ShortStopMarker::class.java)
        } catch (e: Exception) {
            // Only a log line records the failure, so callers see the same null as for empty
            // input.
            Log.e("StopMarkersParser", "ShortStopMarker parse Exception")
        }
        return stopMarker
    }


}
