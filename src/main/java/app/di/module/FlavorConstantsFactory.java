/*
 * Supplies the AppConfigProvider that ConfigModule builds, in the form of a javax.inject Provider.
 * get() passes the stored module to the static provideFlavorConstants, which calls the module
 * afresh on every request, so nothing is cached here.
 */
package app.di.module;

import dagger.internal.Preconditions;

import features.AppConfigProvider;

import javax.inject.Provider;

public final class FlavorConstantsFactory implements Provider<AppConfigProvider> {
    private final ConfigModule module;

    public FlavorConstantsFactory(ConfigModule configModule) {
        this.module = configModule;
    }

    @Override // javax.inject.Provider
    public AppConfigProvider get() {
        return provideFlavorConstants(this.module);
    }

    public static FlavorConstantsFactory create(ConfigModule configModule) {
        return new FlavorConstantsFactory(configModule);
    }

    /**
     * Wraps the module's value in Preconditions.checkNotNullFromProvides. Being static, it can be called
     * without a factory instance.
     */
    public static AppConfigProvider provideFlavorConstants(ConfigModule configModule) {
        // checkNotNullFromProvides throws if the module returns null, so callers never receive a
        // null config.
        return Preconditions.checkNotNullFromProvides(configModule.provideFlavorConstants());
    }
}
