package request

import com.google.gson.JsonObject
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Hands out the client that loads translation files. [retrofit] is built on the TV API endpoint
 * with a Gson converter; a relative url is read against that endpoint.
 */
class TranslationRequest(private val retrofit: Retrofit) {

    private val translationApi: TranslationApi by lazy { retrofit.create(TranslationApi::class.java) }

    fun translationApi(): TranslationApi = translationApi

    interface TranslationApi {
        /** One JSON object of key → translated text, e.g. {"sg.ui.account": "Account"}. */
        @GET
        suspend fun fetchJson(@Url url: String): JsonObject
    }
}
