/*
 * Builds one credits line of the form "label: name, name": it translates the role label and each
 * name, caps the names at maxItems and shortens the joined names for phone or tablet.
 */
package app.ui.details

import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.tvapi.CreditData
import app.di3.Translator

private fun String.appendSuffix(postFix: String): String {
    return String.format("%s" + postFix, this)
}

fun formatRoleCredits(
    translator: Translator,
    roleData: CreditData,
    maxItems: Int = Int.MAX_VALUE,
    isTablet: Boolean = false
): String {
    val prefix = translator.translate(roleData.label).appendSuffix(": ")
    // Names are joined with the default ", " separator; items A, B, C with maxItems 2 give "label:
    // A, B" before shortening.
    val persons = roleData.items.take(maxItems).map { translator.translate(it) }.joinToString()
    return String.format("%s%s", prefix, persons.shortenedText(isTablet))
}
