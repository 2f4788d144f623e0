package helpers

import app.norvator.tv.norvator.model.packages.LocalizedText

/** The text in language [langCode], else the first one given; null for an empty list. */
fun List<LocalizedText>.findTextForLang(langCode: String?): LocalizedText? =
    firstOrNull { it.lang.equals(langCode, ignoreCase = true) } ?: firstOrNull()
