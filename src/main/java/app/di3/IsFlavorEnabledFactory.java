/*
 * Produces a Boolean feature flag by taking an AppConfigProvider from an injected provider and
 * passing it to AppModule.isFeatureEnabled.
 */
package app.di3;

import features.AppConfigProvider;

import javax.inject.Provider;

/**
 * Raw Provider type, so get may return Boolean where Object is declared.
 */
public final class IsFlavorEnabledFactory implements Provider {
    private final AppModule module;

    private final Provider<AppConfigProvider> flavorConstantsProvider;

    public IsFlavorEnabledFactory(AppModule module, Provider<AppConfigProvider> flavorConstantsProvider) {
        this.module = module;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static IsFlavorEnabledFactory create(AppModule module, Provider<AppConfigProvider> flavorConstantsProvider) {
        return new IsFlavorEnabledFactory(module, flavorConstantsProvider);
    }

    public static boolean provideIsFlavorEnabled(AppModule module, AppConfigProvider flavorConstants) {
        return module.isFeatureEnabled(flavorConstants);
    }

    @Override
    public Boolean get() {
        // Looks up the config on every call and caches nothing, so each get reflects the current
        // provider result.
        return provideIsFlavorEnabled(module, flavorConstantsProvider.get());
    }
}
