package app.di.locale

import cache.Caches

/**
 * languageNames builds a new map on every read, while languageCodes is built once and then served
 * from Caches.
 */
object LanguageTables {

    /**
     * Save format: java.util.Locale#toString()
     * e.g. en_US
     */
    val languageNames: Map<String, String>
        get() = mapOf(
            /* English */              "en_US" to "English",
            /* Vietnamese */           "vi_VN" to "Tiếng Việt",
            /* Czech */                "cs_CZ" to "Čeština",
            /* German Austria */       "de_AT" to "Deutsch",
            /* German Germany */       "de_DE" to "Deutsch",
            /* French Belgium */       "fr_BE" to "Français",
            /* Flemish (Belgium) */    "nl_BE" to "Vlaams",
            /* Dutch (Belgium) */      "nl_NL" to "Nederlands",
            /* Slovak */               "sk_SK" to "Slovenčina",
            /* Norwegian Bokmål */     "nb_NO" to "Norsk",
            /* Romanian */             "ro_RO" to "Română",
            /* Hungarian */            "hu_HU" to "Magyar",
            /* Burmese */              "my_MM" to "မြန်မာ"
        )

    /**
     * Maps 3 letter language codes to their unified 3 letter form.
     * The map is cached after the first access.
     */
    val languageCodes: HashMap<String, String>
        get() {
            // The unchecked cast relies on this key only ever holding the map stored below.
            if (Caches.has(LANGUAGE_CODES_CACHE_KEY)) {
                return Caches.load(LANGUAGE_CODES_CACHE_KEY) as HashMap<String, String>
            }

            // Keys are mostly ISO 639-2 bibliographic codes and values the terminology codes that
            // Locale.getISO3Language returns, which lets asLocale match them.
            return hashMapOf<String, String>().apply {
                // 3 letter code "=" unified 3 letter code
                put("alb", "sqi")         // Albanian
                put("arm", "hye")         // Armenian
                put("baq", "eus")         // Basque
                put("tib", "bod")         // Tibetan
                put("bur", "mya")         // Burmese
                put("cze", "ces")         // Czech
                put("chi", "zho")         // Chinese
                put("wel", "cym")         // Welsh
                put("ger", "deu")         // German
                put("get", "deu")         // German
                put("dut", "nld")         // Dutch
                put("gre", "ell")         // Greek
                // A repeated key overwrites the earlier entry with the same value, so the map's
                // contents do not change.
                put("baq", "eus")         // Basque
                put("per", "fas")         // Persian
                put("fre", "fra")         // French
                put("ice", "isl")         // Icelandic
                put("geo", "kat")         // Georgian
                put("mac", "mkd")         // Macedonian
                put("may", "msa")         // Malay
                put("rum", "ron")         // Romanian
                put("slo", "slk")         // Slovak
                put("geo", "kat")         // Georgian
            }.also {
                Caches.store(LANGUAGE_CODES_CACHE_KEY, it)
            }
        }

    /**
     * Shared by the has, load and store calls so the cached map is found again.
     */
    private const val LANGUAGE_CODES_CACHE_KEY = "language_codes_cache_key"
}
