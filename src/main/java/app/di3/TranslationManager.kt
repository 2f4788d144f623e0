/*
 * Turns translation keys into display text: the key is looked up in the store's map, format
 * arguments are inserted, bracketed placeholders are resolved from preferences and brand config,
 * and the text goes through the text processor and then DateFormatUtils.formatText. Every
 * translating path reaches translateAndFormat on Dispatchers.Default, and the non-suspend variants
 * wrap the suspend ones in runBlocking. A preference read once at construction makes these paths
 * return the raw key instead. The error-code variants append the code to the finished string.
 */
package app.di3

import android.net.Uri

import app.norvator.tv.norvator.model.extensions.appendToErrorCode
import app.norvator.tv.norvator.model.tvapi.insertArgs
import app.norvator.tv.norvator.model.tvapi.translate as translateText

import app.di.locale.LocaleUtils
import app.di.module.AppPreferences
import features.AppConfigProvider
import dateformat.DateFormatUtils
import localization.TranslationStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.kefirsf.bb.TextProcessor

/**
 * Translates internal codes to the user's language.
 */
class TranslationManager(
    private val translations: TranslationStore,
    private val sharedPreferencesHelper: AppPreferences,
    private val flavorConstantsKt: AppConfigProvider,
    private val processor: TextProcessor
) : Translator {

    /**
     * Read once when the instance is built, so changing the preference later does not affect this
     * instance.
     */
    private val shouldShowTranslationKeys: Boolean = sharedPreferencesHelper.showWeblateKeywords

    /**
     * The getter asks the store on every access, so each call sees the map as currently loaded
     * rather than a snapshot.
     */
    private val translationsMap: Map<String, String>
        get() = translations.getTranslations()

    private fun processText(text: String): String = processor.process(text)

    /**
     * Blocks the calling thread until the suspend translation on the Default dispatcher has
     * finished.
     */
    override fun translate(translationKey: String, vararg formatArgs: Any?) = runBlocking {
        translateToString(translationKey, *formatArgs)
    }

    /**
     * Translates [translationKey] only once translations are loaded; returns null while the
     * translations map is still empty.
     */
    override fun translateIfAvailable(translationKey: String, vararg formatArgs: Any?) =
        runBlocking {
            if (translationsMap.isEmpty()) null else translateToString(translationKey, *formatArgs)
        }

    /**
     * While keys are being shown, this reports true for every key, whether or not it is in the
     * map.
     */
    override fun hasTranslation(translationKey: String) =
        shouldShowTranslationKeys || translationsMap.containsKey(translationKey)

    override suspend fun translateToString(translationKey: String, vararg formatArgs: Any?) =
        withContext(Dispatchers.Default) {
            translateAndFormat(translationKey, *formatArgs).toString()
        }

    /**
     * Keeps the CharSequence returned by DateFormatUtils.formatText instead of flattening it to a
     * String.
     */
    override fun translateToCharSequence(translationKey: String, vararg formatArgs: Any?) =
        runBlocking {
            formatCharSequence(translationKey, *formatArgs)
        }

    private suspend fun formatCharSequence(translationKey: String, vararg formatArgs: Any?) =
        withContext(Dispatchers.Default) {
            translateAndFormat(translationKey, *formatArgs)
        }

    /**
     * Order matters: placeholders are resolved after insertArgs, so an argument containing
     * "[LANG]" is also expanded, and BB codes are processed only after all text is final.
     */
    private suspend fun translateAndFormat(translationKey: String, vararg formatArgs: Any?): CharSequence =
        withContext(Dispatchers.Default) {
            if (shouldShowTranslationKeys) {
                return@withContext translationKey
            }

            val translated = translationKey.translateText(translationsMap).let {
                // With no arguments insertArgs is skipped, leaving the translated text exactly as
                // stored.
                if (formatArgs.isEmpty()) it else it.insertArgs(*formatArgs)
            }.let {
                replacePlaceholders(it).let { bbCodes -> processText(bbCodes) }
            }

            return@withContext DateFormatUtils.formatText(translated)
        }

    override fun translateAppendErrorCode(translationKey: String, errorCode: String?, vararg formatArgs: Any?) =
        translate(
            translationKey,
            *formatArgs
        ).appendToErrorCode(
            errorCode
        )

    /**
     * Replaces every bracketed placeholder in [string] with its resolved value.
     */
    override suspend fun replacePlaceholders(string: String): String {
        // Matches only word characters inside brackets, e.g. "[LANG]" or "[CITY_2]", but not
        // "[a-b]" or "[]".
        val knownPlaceholders = knownPlaceholdersRegex.findAll(string).toList()

        if (knownPlaceholders.isEmpty()) return string

        val customHeaders = sharedPreferencesHelper.labelVariables

        var result = string
        // Each String.replace swaps every occurrence of that match, so a second, identical match
        // finds nothing left to replace.
        knownPlaceholders.forEach { ph ->
            result = result.replace(ph.value, resolveVariable(customHeaders, ph.value))
        }

        return result
    }

    /**
     * The four fixed names are checked before labelVariables; any other name is looked up without
     * brackets, e.g. "[CITY]" reads key "CITY". An unknown name is returned unchanged, and a found
     * value is itself resolved, so nested placeholders expand.
     */
    private suspend fun resolveVariable(map: Map<String, String>, variableName: String): String {
        val locale = LocaleUtils.asLocale(sharedPreferencesHelper.languageCode)

        when(variableName) {
            // A missing reseller id becomes an empty string, removing the placeholder.
            RESELLERID -> return sharedPreferencesHelper.resellerId ?: ""
            // Full locale string, which can include a country part, whereas [LANG2] yields only
            // the language code.
            LANGUAGE_VARIABLE -> return locale.toString()
            BRANDKEY -> return flavorConstantsKt.getBrandKey()
            LANGUAGE_2_VARIABLE -> return locale.language
        }

        val v = map[variableName.removeBrackets()] ?: return variableName

        return replacePlaceholders(v)
    }

    private fun String.removeBrackets() = removeBracketsRegex.replace(this, "")

    override suspend fun translateOrElse(
        translationKey: String?,
        formatArgs: Array<Any?>,
        otherwise: () -> String?
    ) = withContext(Dispatchers.Default) {
        // A null key becomes an empty string here rather than falling through to otherwise.
        if (shouldShowTranslationKeys) {
            return@withContext translationKey.orEmpty()
        }
        // translateToString always yields a String, so otherwise runs only for a null or blank
        // key.
        translationKey?.takeIf { it.isNotBlank() }?.run {
            translateToString(this, *formatArgs)
        } ?: otherwise()
    }

    override fun translateWithList(translationKey: String, formatArgs: List<Any?>?) =
        runBlocking {
            translateWithArgList(translationKey, formatArgs)
        }

    override fun translateWithErrorCodeBlocking(translationKey: String, errorCode: String?, formatArgs: List<Any?>?) =
        runBlocking {
            translateWithArgList(translationKey, formatArgs).appendToErrorCode(errorCode)
        }

    override suspend fun translateWithArgList(
        translationKey: String,
        formatArgs: List<Any?>?
    ) = translateToString(translationKey, *formatArgs.orEmpty().toTypedArray())

    override suspend fun translateWithErrorCodeAsync(translationKey: String, errorCode: String, formatArgs: List<Any?>) =
        translateWithArgList(translationKey, formatArgs)
            .appendToErrorCode(errorCode)

    companion object {
        private const val RESELLERID = "[RESELLERID]"
        private const val LANGUAGE_VARIABLE = "[LANG]"
        private const val LANGUAGE_2_VARIABLE = "[LANG2]"
        private const val BRANDKEY = "[BRANDKEY]"
        private const val TLD_COUNTRY = "tldCountry"
        // \w covers letters, digits and underscore.
        private val knownPlaceholdersRegex = "\\[\\w+\\]".toRegex()
        // Removes every bracket character in the string, not only the outer pair.
        private val removeBracketsRegex = "\\[|\\]".toRegex()
    }

    override fun translateOrElseBlocking(
        translationKey: String?,
        formatArgs: Array<Any?>,
        otherwise: () -> String?
    ) = runBlocking {
        translateOrElse(translationKey, formatArgs, otherwise)
    }

    override fun translateOrElseAppendErrorCode(
        translationKey: String?,
        errorCode: String?,
        formatArgs: Array<Any?>,
        otherwise: () -> String?
    ): String? {
        return translateOrElseBlocking(translationKey, formatArgs, otherwise).appendToErrorCode(errorCode)
    }

    /**
     * Resolves placeholders in [string] and, when a user segment is stored, appends it as the
     * tldCountry query parameter.
     */
    override suspend fun appendTldCountry(string: String): String {
        // Placeholders are resolved before parsing so the Uri is built from real values rather
        // than bracketed names.
        val url = replacePlaceholders(string)
        val userSegment = sharedPreferencesHelper.userSegment

        if (userSegment != null) {
            // Uri.Builder encodes the segment when adding it as a query parameter.
            return Uri.parse(url)
                .buildUpon()
                .appendQueryParameter(TLD_COUNTRY, userSegment)
                .build()
                .toString()
        }

        return url
    }
}
