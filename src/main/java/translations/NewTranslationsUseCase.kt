package translations

import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.stopmarker.JsonFetcher
import com.google.gson.JsonObject
import localization.TranslationStore

/**
 * Loads the translations of a language from the server and stores them; the store then tells
 * [NewTranslationsEvent], so the screens translate their texts again.
 */
class NewTranslationsUseCase(
    private val jsonFetcher: JsonFetcher,
    private val translationStore: TranslationStore
) {

    /**
     * [languageCode] as stored in the preferences, e.g. "en_US". False when the server could not
     * be read; the translations held so far stay.
     */
    suspend fun sync(languageCode: String): Boolean {
        val json = (jsonFetcher.fetchJson(TRANSLATIONS_PATH + languageCode) as? SuccessResult)?.data
            ?: return false
        translationStore.setTranslations(json.toTranslations())
        return true
    }

    /**
     * Keeps the entries whose value is text; anything else the file holds is not a translation.
     */
    private fun JsonObject.toTranslations(): Map<String, String> = entrySet()
        .filter { it.value.isJsonPrimitive }
        .associate { it.key to it.value.asString }

    companion object {
        /** Read against the TV API endpoint: GET {endpoint}translations/en_US. */
        const val TRANSLATIONS_PATH = "translations/"
    }
}
