/*
 * Keeps a languages model for the UI in step with stored preferences and changes the app language
 * on request. Construction starts a coroutine that combines the language code, the available
 * languages and the flag base URL from preferences. It rebuilds the whole model on each change.
 * setLanguage writes the preference, publishes the new Locale to the shared app locale flow and
 * can push the choice to remote settings.
 */
package app.di.locale

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.extensions.insertLanguage
import app.norvator.tv.norvator.model.tvapi.lang.LanguageItem
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import com.google.gson.JsonObject
import settings.SettingsRepository
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LanguageRepository(
        private val sharedPrefs: AppPreferences,
        private val settingsManager: SettingsRepository,
        private val coroutineScope: CoroutineScope,
        private val mutableAppLocale: MutableStateFlow<Locale>
) {
    /**
     * Holds an empty LanguagesModel until the combined preference flows first emit.
     */
    private val model: MutableStateFlow<LanguagesModel> = MutableStateFlow(LanguagesModel())
    val languageModel: Flow<LanguagesModel>
        get() = model

    init {
        // Runs in the injected scope, so collection lasts as long as that scope does.
        loadLanguages()
    }

    private fun loadLanguages() {
        coroutineScope.launch {
            val flow = combine(
                    sharedPrefs.asPreferencesFlow { languageCode },
                    sharedPrefs.asPreferencesFlow { availableLanguages },
                    sharedPrefs.asPreferencesFlow { countryFlagsBaseUrl }
            ) { languageCode, allLanguages, countryFlagsBaseUrl ->
                buildModel(languageCode, allLanguages, countryFlagsBaseUrl)
            }
            flow.collect { model.value = it }
        }
    }

    private fun buildModel(languageCode : String, allLanguages: List<String>, countryFlagsBaseUrl: String?): LanguagesModel {
        val languageNames = LanguageTables.languageNames
        // A code missing from the name table shows as the code itself, so "xx" gets the name "xx".
        // With no flag base URL, every flag URL is null.
        val languageItems = allLanguages.map { code ->
            LanguageItem(
                    code = code,
                    name = languageNames[code] ?: code,
                    isChosen = code == languageCode,
                    countryFlagUrl = countryFlagsBaseUrl?.insertLanguage(code)
            )
        }
        return LanguagesModel(
                chosenLanguage = languageNames[languageCode] ?: languageCode,
                chosenLanguageCountryFlagUrl = countryFlagsBaseUrl?.insertLanguage(languageCode),
                availableLanguages = languageItems
        )
    }

    // is called when global language changed
    private suspend fun postLanguageSettings(langCode: String) {
        val settings = JsonObject().apply {
            addProperty("language", langCode)
        }
        settingsManager.sendSettings(settings)
    }

    /**
     * NonCancellable lets the preference write, locale emit and optional settings post finish even
     * if the caller is cancelled midway. Returns false and changes nothing when the stored code
     * equals langCode and the current locale's language matches. If either differs, both are
     * rewritten and true is returned.
     */
    suspend fun setLanguage(langCode: String, postSettings: Boolean = false) =
            withContext(Dispatchers.IO + NonCancellable) {
                val locale = LocaleUtils.asLocale(langCode)
                // we just set the language code
                if (sharedPrefs.languageCode == langCode && mutableAppLocale.value.language == locale.language) return@withContext false
                // store the language code before emitting the new locale
                sharedPrefs.languageCode = langCode
                // publish the new app locale
                mutableAppLocale.emit(locale)
                // update the language settings
                if (postSettings)
                    postLanguageSettings(langCode)

                // changed language
                return@withContext true
            }
}
