package app.network.web

import app.di.module.AppPreferences
import features.AppConfigProvider
import network.BaseUrlHelper

/**
 * The base URL kept in the "baseUrl" preference; until one is set, the flavour's login server
 * (SAPI) URL.
 */
class BaseUrlHelperImpl(
    private val sharedPrefs: AppPreferences,
    private val flavorConstants: AppConfigProvider
) : BaseUrlHelper {

    override fun getBaseUrl(): String = sharedPrefs.baseUrl?.takeIf { it.isNotBlank() } ?: flavorConstants.getServerUrl()

    override fun setBaseUrl(url: String) {
        sharedPrefs.baseUrl = url
    }
}
