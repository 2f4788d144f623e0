/*
 * Hands back the objects it was built with through the DataProvider getters, builds two of them
 * lazily, and fetches the configuration from the application component on every call.
 */
package app.di3

import android.app.Application
import app.analytics.AnalyticsTracker
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.login.di.SessionProvisionProvider
import features.AppConfigProvider
import network.RequestsHelper
import okhttp3.Interceptor
import settings.SettingsRepository

/**
 * The app-wide objects that AppModule.createDataProvider gathers; the provision repository is built
 * on first use from the provision provider and the settings, and kept.
 */
class DataProviderImpl(
    application: Application,
    private val sharedPrefs: AppPreferences,
    private val flavorConstants: AppConfigProvider,
    private val analyticsTracker: AnalyticsTracker,
    private val loggingInterceptor: Interceptor,
    private val requestsHelper: RequestsHelper,
    private val provisionProvider: SessionProvisionProvider,
    private val settingsRepository: SettingsRepository,
    private val login: LoginRepositoryImpl,
) : DataProvider {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getProvisionRepository
     * still build only one ProvisionRepository.
     */
    private val provisions by lazy { ProvisionRepository(provisionProvider, settingsRepository, sharedPrefs) }

    override fun getAnalyticsTracker(): AnalyticsTracker = analyticsTracker

    override fun getHttpClient(): Interceptor = loggingInterceptor

    override fun getAppPreferences(): AppPreferences = sharedPrefs

    /**
     * The login repository is returned as the SecretRepository, which compiles only because
     * LoginRepositoryImpl is one.
     */
    override fun getSecretRepository(): SecretRepository = login

    override fun getProvisionRepository(): ProvisionRepository = provisions

    override fun getRequestsHelper(): RequestsHelper = requestsHelper

    override fun getAppConfigProvider(): AppConfigProvider = flavorConstants

    /**
     * Built on the first getSapi call from the preferences and the flavour constants, then reused
     * for every later call.
     */
    private val sapiInstance by lazy { Sapi(sharedPrefs, flavorConstants) }

    override fun getSapi(): Sapi = sapiInstance

    /** The application component's, which holds what the configuration is built from. */
    override fun getConfig(): di.Config = app.norvator.tv.norvator.ExApplication.getAppComponent().getConfig()
}
