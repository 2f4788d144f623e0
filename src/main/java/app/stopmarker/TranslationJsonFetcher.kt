/*
 * Implements JsonFetcher over the translation API, running the fetch inside
 * ApiCallWrapper.safeApiCall to produce the Result.
 */
package app.stopmarker

import app.norvator.tv.norvator.model.tvapi.Result
import app.ui.navbar.ApiCallWrapper
import com.google.gson.JsonObject
import request.TranslationRequest

class TranslationJsonFetcher(
    private val translationRequest: TranslationRequest
) : JsonFetcher {

    override suspend fun fetchJson(url: String): Result<JsonObject> = ApiCallWrapper.safeApiCall {
        translationRequest.translationApi().fetchJson(url)
    }
}
