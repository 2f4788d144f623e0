/*
 * Declares a suspend call that fetches a URL's JSON as a Result.
 */
package app.stopmarker

import app.norvator.tv.norvator.model.tvapi.Result
import com.google.gson.JsonObject

interface JsonFetcher {
    suspend fun fetchJson(url: String): Result<JsonObject>
}
