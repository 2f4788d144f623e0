package app.di.module

import config.AppConfig
import features.AppConfigProvider

/**
 * Provides the flavour's fixed configuration.
 */
class ConfigModule {

    fun provideFlavorConstants(): AppConfigProvider = AppConfig()

    /**
     * The flavour flag the component hands out with the configuration: renting, the same feature
     * app.di3.AppModule.isFeatureEnabled reads.
     */
    fun isFlavorEnabled(appConfigProvider: AppConfigProvider): Boolean = appConfigProvider.isFeatureRenting()
}
