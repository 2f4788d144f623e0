/*
 * Supplies a Boolean flag that ConfigModule.isFlavorEnabled works out from an AppConfigProvider.
 * Each get() first pulls that config from the injected provider, for example a
 * FlavorConstantsFactory, and then asks the module.
 */
package app.di.module;

import features.AppConfigProvider;

import javax.inject.Provider;

public final class FlavorEnabledFactory implements Provider<Boolean> {
    private final Provider<AppConfigProvider> flavorConstantsProvider;
    private final ConfigModule module;

    public FlavorEnabledFactory(ConfigModule configModule, Provider<AppConfigProvider> provider) {
        this.module = configModule;
        this.flavorConstantsProvider = provider;
    }

    @Override // javax.inject.Provider
    public Boolean get() {
        // Boolean.valueOf boxes the primitive result into the Boolean type that Provider<Boolean>
        // requires.
        return Boolean.valueOf(isFlavorEnabled(this.module, this.flavorConstantsProvider.get()));
    }

    public static FlavorEnabledFactory create(ConfigModule configModule, Provider<AppConfigProvider> provider) {
        return new FlavorEnabledFactory(configModule, provider);
    }

    public static boolean isFlavorEnabled(ConfigModule configModule, AppConfigProvider appConfigProvider) {
        return configModule.isFlavorEnabled(appConfigProvider);
    }
}
