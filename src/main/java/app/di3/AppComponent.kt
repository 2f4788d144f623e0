package app.di3

import app.analytics.AnalyticsTracker
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import features.AppConfigProvider
import network.RequestsHelper
import okhttp3.Interceptor

/** The modules and factories name this component DataProvider. */
typealias DataProvider = AppComponent

/**
 * Declares the app-wide dependencies that an implementation of this component must provide.
 */
interface AppComponent {
    fun getAnalyticsTracker(): AnalyticsTracker
    fun getHttpClient(): Interceptor

    fun getAppPreferences(): AppPreferences

    fun getSecretRepository(): SecretRepository

    fun getProvisionRepository(): ProvisionRepository

    fun getRequestsHelper(): RequestsHelper

    fun getAppConfigProvider(): AppConfigProvider

    /** The flavour's settings, as the sign-in screens name them. */
    val brand: AppConfigProvider get() = getAppConfigProvider()
}
