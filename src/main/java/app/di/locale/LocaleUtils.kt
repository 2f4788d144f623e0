package app.di.locale

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale
import java.util.MissingResourceException

/**
 * Converts a language string such as "en" or "en_US" to a [Locale].
 * A single language part is first unified via [LanguageTables.languageCodes] and then
 * matched against the available locales by language or ISO3 language code.
 * @return a valid locale (might be undefined)
 */
fun String.asLocale(): Locale = split("_").let { parts ->
    if (parts.size == 1) {
        // Unify the code first (e.g. "ger" becomes "deu"), then match it against an available
        // locale's two-letter language or its ISO3 code; "de" matches by language, "deu" by ISO3.
        val langIso = with(LanguageTables.languageCodes[this] ?: this) {
            Locale.getAvailableLocales().firstOrNull {
                it.language == this || it.iso3LanguageOrNull == this
            }
        }
        // With no available match, build the locale from the raw input rather than the unified
        // code; an ill-formed tag yields an undefined locale instead of throwing.
        langIso ?: Locale.forLanguageTag(parts[0])
    } else {
        // Only language and country are used; a third part such as a variant is dropped.
        Locale(parts[0], parts[1])
    }
}

/**
 * Converts a language string to its ISO3 language code.
 * @return the ISO3 language code, or null if it is not available
 */
fun String.toIso3Language(): String? = asLocale().iso3LanguageOrNull

/**
 * ISO3 language code of this locale.
 * @return the ISO3 language code, or null if it is not available
 */
val Locale.iso3LanguageOrNull: String?
    get() {
        // isO3Language throws when no three-letter code exists; null lets callers fall through to
        // the next check.
        return try {
            isO3Language
        } catch (e: MissingResourceException) {
            e.printStackTrace()
            null
        }
    }

/**
 * Primary locale of the system configuration, falling back to the default locale.
 */
val locale: Locale
    get() {
        val configuration = Resources.getSystem().configuration
        var deviceLocale: Locale? =
            ConfigurationCompat.getLocales(configuration).takeIf { it.size() >= 1 }?.get(0)
        if (deviceLocale == null) {
            deviceLocale = Locale.getDefault()
        }
        return deviceLocale
    }

/**
 * Maps a language code to its unified ISO3 form, if one is known.
 */
fun String.unifyLanguage() = LanguageTables.languageCodes[this] ?: this

/**
 * The same conversions for callers that name the holder, e.g. LocaleUtils.asLocale("en_US").
 */
object LocaleUtils {

    fun asLocale(languageCode: String): Locale = languageCode.asLocale()

    fun getDeviceLocale(): Locale = locale
}
