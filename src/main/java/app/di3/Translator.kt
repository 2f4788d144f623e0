package app.di3

/**
 * Translates keys such as "sg.ui.account" with the translations the server sends. A key with no
 * translation comes back as the key itself; the forms that take a fallback (or may return null)
 * use that instead. [TranslationManager] is the implementation; the members with a body are the
 * forms the screens call, each passing on to one of the others.
 */
interface Translator {

    fun translate(translationKey: String, vararg formatArgs: Any?): String

    fun translateIfAvailable(translationKey: String, vararg formatArgs: Any?): String?

    suspend fun translateToString(translationKey: String, vararg formatArgs: Any?): String

    fun translateToCharSequence(translationKey: String, vararg formatArgs: Any?): CharSequence

    fun translateAppendErrorCode(translationKey: String, errorCode: String?, vararg formatArgs: Any?): String

    suspend fun replacePlaceholders(string: String): String

    suspend fun translateOrElse(translationKey: String?, formatArgs: Array<Any?>, otherwise: () -> String?): String?

    fun translateWithList(translationKey: String, formatArgs: List<Any?>?): String

    fun translateWithErrorCodeBlocking(translationKey: String, errorCode: String?, formatArgs: List<Any?>?): String

    suspend fun translateWithArgList(translationKey: String, formatArgs: List<Any?>?): String

    suspend fun translateWithErrorCodeAsync(translationKey: String, errorCode: String, formatArgs: List<Any?>): String

    fun translateOrElseBlocking(translationKey: String?, formatArgs: Array<Any?>, otherwise: () -> String?): String?

    fun translateOrElseAppendErrorCode(
        translationKey: String?,
        errorCode: String?,
        formatArgs: Array<Any?>,
        otherwise: () -> String?
    ): String?

    suspend fun appendTldCountry(string: String): String

    /**
     * True when the server sent a translation for [translationKey] (or keys are shown raw).
     */
    fun hasTranslation(translationKey: String): Boolean

    operator fun get(translationKey: String, vararg formatArgs: Any?): String = translate(translationKey, *formatArgs)

    fun translateKey(translationKey: String): String = translate(translationKey)

    fun getTranslation(translationKey: String): String? =
        if (hasTranslation(translationKey)) translate(translationKey) else null

    suspend fun translateHeader(translationKey: String): String = translateToString(translationKey)

    fun translateWithArgs(translationKey: String, vararg formatArgs: Any?): String = translate(translationKey, *formatArgs)

    suspend fun translateFormatted(translationKey: String, formatArgs: Array<out Any?>): String =
        translateToString(translationKey, *formatArgs)

    suspend fun translateWithPlaceholders(key: String, placeholders: Array<out Any?>): String =
        translateToString(key, *placeholders)

    fun translateWithParams(translationKey: String, labelParams: List<Any?>?): String =
        translateWithList(translationKey, labelParams)

    fun translateWithParams(translationKey: String, errorCode: String?, labelParams: List<Any?>?): String =
        translateWithErrorCodeBlocking(translationKey, errorCode, labelParams)

    fun translateWithErrorCode(translationKey: String, errorCode: String?, labelParams: List<Any?>?): String =
        translateWithErrorCodeBlocking(translationKey, errorCode, labelParams)

    fun translateError(translationKey: String, errorCode: String?): String =
        translateAppendErrorCode(translationKey, errorCode)

    fun translateError(
        translationKey: String?,
        errorCode: String?,
        formatArgs: Array<Any?>,
        otherwise: () -> String?
    ): String? = translateOrElseAppendErrorCode(translationKey, errorCode, formatArgs, otherwise)

    fun translateMessage(translationKey: String, errorCode: String?): String =
        translateAppendErrorCode(translationKey, errorCode)

    /**
     * Null when [translationKey] has no translation, so the caller can show its own text.
     */
    fun translateLabel(translationKey: String?, labelParams: List<Any?>?): String? =
        translationKey?.takeIf { hasTranslation(it) }?.let { translateWithList(it, labelParams) }

    fun translateWith(translationKey: String?, otherwise: () -> String?): String? =
        if (translationKey != null && translationKey.isNotBlank() && !hasTranslation(translationKey)) otherwise()
        else translateOrElseBlocking(translationKey, arrayOf(), otherwise)

    fun translateOr(translationKey: String?, otherwise: () -> String): String =
        translateWith(translationKey, otherwise) ?: otherwise()

    fun translateOrDefault(translationKey: String?, otherwise: () -> String): String =
        translateOr(translationKey, otherwise)

    /**
     * Resolves the placeholders ("[LANG]" …) of an image URL.
     */
    suspend fun resolveImageUrl(url: String): String = replacePlaceholders(url)
}

/**
 * [default] is used for a null or blank key and for a key with no translation. An extension rather than a member, so
 * that [Translator.translate] with format arguments stays the only two-argument member of that name for reflective
 * callers.
 */
fun Translator.translate(translationKey: String?, default: () -> String?): String =
    translateWith(translationKey, default).orEmpty()
