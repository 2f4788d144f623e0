package app.di.module;

import checks.ProvidesChecks;

import features.AppConfigProvider;

import inject.Provider;

public final class FlavorConstantsFactory implements Provider<AppConfigProvider> {
    private final ConfigModule module;

    public FlavorConstantsFactory(ConfigModule configModule) {
        this.module = configModule;
    }

    @Override // inject.Provider
    public AppConfigProvider get() {
        // Each call asks the module again, so nothing is cached at this level.
        return provideFlavorConstants(this.module);
    }

    public static FlavorConstantsFactory create(ConfigModule configModule) {
        return new FlavorConstantsFactory(configModule);
    }

    /**
     * Wraps the module's value in ProvidesChecks.requireProvided. Being static, it can be called
     * without a factory instance.
     */
    public static AppConfigProvider provideFlavorConstants(ConfigModule configModule) {
        return ProvidesChecks.requireProvided(configModule.provideFlavorConstants());
    }
}
