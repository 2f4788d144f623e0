/*
 * Supplies the text for the About screen. Two display strings come from the config provider once,
 * at construction. It also sends an analytics event when the licences page is opened. The
 * environment description is built fresh on each call from stored preferences, so its result
 * depends on which authentication API is currently stored.
 */
package app.config

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider
import app.di.module.AppPreferences
import network.BaseUrlHelper
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.ui.navbar.PlatformProvider
import features.AppConfigProvider

class AboutViewModel(
    flavorConstants: AppConfigProvider,
    private val platformProvider: PlatformProvider,
    private val sharedPrefs: AppPreferences,
    private val baseUrlHelper: BaseUrlHelper) : ViewModel() {

    /**
     * A getter rather than a stored field, so the tracker is fetched from the component provider
     * on each access.
     */
    private val tracker: AnalyticsTracker get() = AppComponentProvider.getAnalyticsTracker()

    val editorContent: String = flavorConstants.getBatchDevApiKey()
    val headOfficeContent: String = flavorConstants.getBatchLiveApiKey()
    private val hspContent: String = flavorConstants.getDiscoveryPageName()

    fun openOpenSourceLibs() {
        tracker.eventAccessWebPage(AnalyticsTracker.PageLinkType.OPEN_SOURCE_LIBS)
    }

    /**
     * SAPI yields the base URL only when a channel id is stored, else null. TVAPI joins the
     * customer id and the non-blank platform name and server URL. Example: customer "c1", platform
     * "p", URL "u" gives "c1 (p, u)". With only "c1" the result is "c1 " with a trailing space,
     * and with nothing stored it is an empty string, not null.
     */
    fun getApiDescription(): String? {
        val authApi = sharedPrefs.authenticationApi
        return when (authApi) {

            AuthenticationApi.SAPI -> if (sharedPrefs.getChannelId() != null) baseUrlHelper.baseUrl else null

            AuthenticationApi.TVAPI -> {

                ArrayList<String>().run {
                    platformProvider.platformName()?.takeIf { it.isNotBlank() }?.let { add(it) }
                    sharedPrefs.getServerUrl()?.takeIf { it.isNotBlank() }?.let { add(it) }

                    val customerId = sharedPrefs.customerId
                    // An alias is needed because inside StringBuilder.apply, this refers to the
                    // builder rather than the list.
                    val parts = this
                    val tvapiDesc = StringBuilder().apply {
                        // Inside run, this is the customer id, which is appended with a trailing
                        // space before any parenthesised part.
                        customerId?.run { append("$this ") }
                        parts.takeIf { it.size > 0 }?.joinToString(", ")?.run {
                            append("($this)")
                        }
                    }

                    tvapiDesc.toString()
                }
            }
        }
    }
}
