/*
 * Parses TrickplayRestrictions from JSON with Gson and returns null when parsing throws.
 */
package playback

import android.util.Log
import com.google.gson.Gson

object TrickplayRestrictionsParser {
    /**
     * JvmStatic lets Java call this as a static method.
     */
    @JvmStatic
    fun parseTrickplayRestrictions(jsonString: String): TrickplayRestrictions? {

        try {
            val gson = Gson()
            // Empty input also returns null.
            return gson.fromJson(jsonString, TrickplayRestrictions::class.java)
        } catch (e: Exception) {
            Log.e("FFRestrictionsParser", "TrickplayRestrictions parse Exception")
        }
        return null
    }


}
