/*
 * Fetches, posts and caches the server's settings as a Gson JsonObject, converting to the Settings
 * model on demand. Reads return the cached JSON while it is unexpired and otherwise fetch it.
 * Successful fetches and posts both replace the cache with a fresh expiry taken from the
 * preferences timeout. When getData yields null, null is returned and the cache stays as it was.
 */
package settings

import app.ui.navbar.ApiCallWrapper
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Settings
import app.norvator.tv.norvator.model.tvapi.getData
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.di.module.AppPreferences
import network.WebRequest

class SettingsRepository(private val sharedPrefs: AppPreferences, private val webRequest: WebRequest, private val gson: Gson) {

    // Last settings JSON from the server, valid until the preferences' cache timeout passes
    private var cache = Expirable<JsonObject>()

    private fun cacheResult(json: JsonObject): JsonObject {
        cache = expireIn(json, sharedPrefs.cacheTimeout())
        return json
    }
    private fun Settings.toJson(): JsonObject = gson.toJsonTree(this).asJsonObject

    private fun JsonObject.asSettings(): Settings =  gson.fromJson(this, Settings::class.java)

    suspend fun getSettings(): Settings? = getSettingsJson()?.asSettings()

    /**
     * A cache hit skips the network; the API is called only when the cached value is null.
     */
    suspend fun getSettingsJson(): JsonObject? = cache.value
            ?: ApiCallWrapper.safeApiCall { webRequest.tvApiService.fetchSettings() }.getData()?.let(::cacheResult)

    suspend fun sendSettings(json: JsonObject): JsonObject? =
            ApiCallWrapper.safeApiCall { webRequest.tvApiService.postSettings(json) }.getData()?.let(::cacheResult)

    /**
     * Sends a whole new Settings built from the arguments, not a patch of the cached one; the
     * server's reply, not the input, is cached and returned.
     */
    suspend fun updateSettings(parentalControlEnabled: Boolean, valleNorAge: Int, languageCode: String? = null): Settings? = sendSettings(
            Settings(parentalControlEnabled, valleNorAge, languageCode).toJson()
    )?.asSettings()

}
