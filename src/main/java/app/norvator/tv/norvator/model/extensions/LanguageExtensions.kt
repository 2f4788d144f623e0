package app.norvator.tv.norvator.model.extensions

/**
 * Puts [languageCode] into a URL template at "[LANG]", e.g. "https://host/flags/[LANG].png";
 * a template without the placeholder gets the code appended.
 */
fun String.insertLanguage(languageCode: String): String =
    if (contains(LANGUAGE_PLACEHOLDER)) replace(LANGUAGE_PLACEHOLDER, languageCode) else this + languageCode

/**
 * A message with the error code after it, e.g. "Something went wrong (016)"; without a code the
 * message is returned as it is.
 */
fun String.appendToErrorCode(errorCode: String?): String =
    if (errorCode.isNullOrBlank()) this else "$this ($errorCode)"

@JvmName("appendToErrorCodeOrNull")
fun String?.appendToErrorCode(errorCode: String?): String? = this?.appendToErrorCode(errorCode)

@JvmName("appendErrorCode")
fun appendToErrorCode(message: String?, errorCode: String?): String? = message.appendToErrorCode(errorCode)

private const val LANGUAGE_PLACEHOLDER = "[LANG]"
