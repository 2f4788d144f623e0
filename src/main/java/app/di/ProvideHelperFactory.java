package app.di;

import app.di.module.RemoteConfigProvider;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideHelperFactory implements Provider {
    private final AppModule module;

    public ProvideHelperFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideHelperFactory create(AppModule module) {
        return new ProvideHelperFactory(module);
    }

    /**
     * Returns module.provideRemoteConfig() as a RemoteConfigProvider, passed through Preconditions.checkNotNullFromProvides.
     * Each get() calls the module.
     */
    public static RemoteConfigProvider provideHelper(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideRemoteConfig());
    }

    @Override
    public RemoteConfigProvider get() {
        return provideHelper(module);
    }
}
