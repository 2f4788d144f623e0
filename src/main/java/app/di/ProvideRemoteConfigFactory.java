/*
 * Supplies the RemoteConfigProvider that AppModule builds; the factory holds only the module and
 * does no work until get() or the static method runs.
 */
package app.di;

import app.di.module.RemoteConfigProvider;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideRemoteConfigFactory implements Provider {
    private final AppModule module;

    /**
     * Keeps the module without calling it, so any cost or failure of provideRemoteConfig waits for
     * the first get().
     */
    public ProvideRemoteConfigFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideRemoteConfigFactory create(AppModule module) {
        return new ProvideRemoteConfigFactory(module);
    }

    /**
     * Returns module.provideRemoteConfig() as a RemoteConfigProvider, passed through Preconditions.checkNotNullFromProvides.
     * Each get() calls the module.
     */
    public static RemoteConfigProvider provideRemoteConfig(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideRemoteConfig());
    }

    @Override
    public RemoteConfigProvider get() {
        return provideRemoteConfig(module);
    }
}
