/*
 * Turns the text "null" or an empty string into null and returns any other text unchanged.
 */
package app.crypto

fun readOptional(text: String): String? = text.nullConvert()

private fun String.nullConvert(): String? = when {
    this == "null" || this == "" -> null
    else -> this
}
