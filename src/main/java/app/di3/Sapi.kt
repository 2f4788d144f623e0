package app.di3

import app.di.module.AppPreferences
import features.AppConfigProvider
import kotlinx.coroutines.flow.Flow

/** The SAPI (IDX) server the SAPI sign-in talks to: the stored base URL, else the flavour's. */
class Sapi(private val sharedPrefs: AppPreferences, private val flavorConstants: AppConfigProvider) {
    val sapiFlow: Flow<String?> = sharedPrefs.asPreferencesFlow { baseUrl?.takeIf { it.isNotBlank() } ?: flavorConstants.getServerUrl() }
}
