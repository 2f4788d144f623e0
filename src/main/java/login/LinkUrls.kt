package login

import app.di.module.AppPreferences
import app.di3.Translator

/**
 * The SSO provider's page for [linkType] ("signup", "forgotPassword"), from the brand's
 * translations, in the user's language; null when the brand has none.
 */
suspend fun AppPreferences.fetchLinkUrl(translator: Translator, linkType: String): String? =
    translator.translateIfAvailable("sg.ui.sso.url.$linkType", languageCode)
        ?.let { translator.replacePlaceholders(it) }
        ?.takeIf { it.isNotBlank() }
