/*
 * Supplies the default endpoint string; nothing is cached, so each get() resolves the preferences
 * and flavour providers and calls getDefaultEndpoint again.
 */
package app.di3;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Declared against raw Provider, so code holding it as a Provider sees get() return Object; the
 * String return type is visible only through this class's own type.
 */
public final class DefaultEndpointFactory implements Provider {
    private final AppModule module;
    private final Provider<app.di.module.AppPreferences> sharedPrefsProvider;
    private final Provider<features.AppConfigProvider> flavorConstantsProvider;

    public DefaultEndpointFactory(AppModule module, Provider<app.di.module.AppPreferences> sharedPrefsProvider,
            Provider<features.AppConfigProvider> flavorConstantsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static DefaultEndpointFactory create(AppModule module, Provider<app.di.module.AppPreferences> sharedPrefsProvider,
            Provider<features.AppConfigProvider> flavorConstantsProvider) {
        return new DefaultEndpointFactory(module, sharedPrefsProvider, flavorConstantsProvider);
    }

    /**
     * Value comes from AppModule.getDefaultEndpoint, passed through checkNotNullFromProvides: the endpoint override
     * in the preferences, else the flavour's tvapi endpoint.
     */
    public static String provideDefaultEndpoint(AppModule module, app.di.module.AppPreferences sharedPrefs,
            features.AppConfigProvider flavorConstants) {
        // A null from getDefaultEndpoint throws NullPointerException instead of being returned.
        return Preconditions.checkNotNullFromProvides(module.getDefaultEndpoint(sharedPrefs, flavorConstants));
    }

    @Override
    public String get() {
        return provideDefaultEndpoint(module, sharedPrefsProvider.get(), flavorConstantsProvider.get());
    }
}
