/*
 * Parses a JSON string into AdsCastData with Gson and returns null when parsing throws, only
 * logging the error.
 */
package playback

import android.util.Log
import com.google.gson.Gson

object AdsDataParser {
    fun parseAdsData(jsonString: String): AdsCastData? {

        var adsData: AdsCastData? = null

        try {
            val gson = Gson()
            // Gson also returns null here for empty input.
            adsData = gson.fromJson(jsonString, AdsCastData::class.java)
        } catch (e: Exception) {
            Log.e("AdsDataParser", "AdsDataParser parse Exception")
        }
        return adsData
    }


}
