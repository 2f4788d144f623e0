package localization

import translations.NewTranslationsEvent

/**
 * Holds the translations the server sent last, keyed like "sg.ui.account".
 */
interface TranslationStore {

    fun getTranslations(): Map<String, String>

    /**
     * Replaces every translation with [translations] and tells [newTranslationsEvent].
     */
    suspend fun setTranslations(translations: Map<String, String>)

    fun newTranslationsEvent(): NewTranslationsEvent
}
