/*
 * Fetches display ads over HTTP and sends tracking requests. fetchAds builds the display URL from
 * stored preferences and device info, runs the request on the IO dispatcher, parses the body with
 * Gson through getResult and passes the data to AdBannerMapper. sendTrackingUrls issues a plain
 * GET to each given URL inside ApiCallWrapper.safeApiCall.
 */
package ads2

import android.net.Uri
import app.ui.navbar.ApiCallWrapper
import login.getResult
import app.norvator.tv.norvator.model.avod.AdsDataResponse
import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.getNow
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import app.di.module.AppPreferences
import network.RequestsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdsRepository(
    private val okHttpClient: OkHttpClient,
    private val sharedPrefs: AppPreferences,
    private val requestsHelper: RequestsHelper,
    private val gson: Gson
) {

    suspend fun fetchAds(): AvodData? = withContext(Dispatchers.IO) {
        // Returns null without any request while isCastoolaBanneringEnabled is false.
        if (!sharedPrefs.isCastoolaBanneringEnabled) return@withContext null

        // A null URL (no castoolaBannersUrl set) or response without data also ends in null.
        val url = buildDisplayUrl() ?: return@withContext null
        // The mapped AvodData is returned only when the parsed Result carries data; otherwise the
        // result is null.
        okHttpClient.newCall(
            Request.Builder().url(url).get().build()
        ).getResult<AdsDataResponse>(gson).data?.let { AdBannerMapper.map(it) }
    }

    // Returns null when no base URL is configured
    private fun buildDisplayUrl(): String? {
        val baseUrl = sharedPrefs.castoolaBannersUrl ?: return null

        // The subscriber id is "anonymous" unless hasConsentBeenGiven is set; then userSubscriberId is
        // used, falling back to userName.
        val subscriberId = if (!sharedPrefs.hasConsentBeenGiven) ANONYMOUS
        else sharedPrefs.userSubscriberId ?: sharedPrefs.userName

        // The paths are appended to the base, so a base path of /v1 becomes /v1/ads/display before
        // the query parameters are added in a fixed order.
        val url = Uri.parse(baseUrl)
            .buildUpon()
            .appendPath("ads")
            .appendPath("display")

        url.appendQueryParameter(SUBSCRIBER_ID, subscriberId)
        // The user type parameter is left out entirely when entitlementsUserType is null.
        sharedPrefs.entitlementsUserType?.let { url.appendQueryParameter(USER_TYPE, it) }
        url.appendQueryParameter(DEVICE_TYPE, requestsHelper.deviceType(false))
        url.appendQueryParameter(DEVICE_ID, requestsHelper.deviceId())
        url.appendQueryParameter(PLACEMENT_NAME, getPlacementName())
        url.appendQueryParameter(CONTEXT, getDiscoveryContext())
        url.appendQueryParameter(BUST, getNow().toString()) // cache-busting

        return url.build().toString()
    }

    /**
     * Both helpers return constants, so every request carries placement fullscreen and context
     * discovery.
     */
    private fun getPlacementName() = FULLSCREEN
    private fun getDiscoveryContext() = "discovery"

    /**
     * URLs are requested one after another and each response is closed without reading its body.
     * An exception from one call stops the rest of the list, and the outcome is returned as a
     * Result through safeApiCall.
     */
    suspend fun sendTrackingUrls(trackUrl: List<String>): Result<Unit> =
        ApiCallWrapper.safeApiCall {
            trackUrl.forEach {
                okHttpClient.newCall(Request.Builder().url(it).get().build()).execute().close()
            }
        }

    companion object {
        private const val TESTING_URL =
            "https://dev.ads-api.example/v2.2/ads/display?subscriber_id=sub2&device_type=5&device_id=dev2&placement_name=fullscreen&context=Sport"
        private const val BILLBOARD = "billboard"
        private const val FULLSCREEN = "fullscreen"
        private const val HALFPAGE = "halfpage"

        private const val ANONYMOUS ="anonymous"

        /**
         * Short query keys for the display URL, so a request without consent carries
         * sid=anonymous.
         */
        private const val SUBSCRIBER_ID = "sid"
        private const val USER_TYPE = "ut"
        private const val DEVICE_TYPE = "dt"
        private const val DEVICE_ID = "did"
        private const val PLACEMENT_NAME = "plc"
        private const val CONTEXT = "ctx"
        private const val BUST = "b"
    }

}
