package app.norvator.tv.norvator.model.tvapi.lang

import java.io.Serializable

/**
 * The language picker: the chosen language's name and flag, and every language the user can
 * choose. Serializable, so the picker dialog keeps it in its arguments.
 */
data class LanguagesModel(
    val chosenLanguage: String = "",
    val chosenLanguageCountryFlagUrl: String? = null,
    val availableLanguages: List<LanguageItem> = emptyList()
) : Serializable

data class LanguageItem(
    val code: String,
    val name: String,
    val isChosen: Boolean,
    val countryFlagUrl: String?
) : Serializable
