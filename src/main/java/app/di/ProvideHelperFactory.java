package app.di;

import app.di.module.RemoteConfigProvider;

public final class ProvideHelperFactory implements le.a_2 {
    private final AppModule module;

    public ProvideHelperFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideHelperFactory create(AppModule module) {
        return new ProvideHelperFactory(module);
    }

    /**
     * Returns module.provideRemoteConfig() as a RemoteConfigProvider, passed through dd.e_2.e.
     * Each get() calls the module.
     */
    public static RemoteConfigProvider provideHelper(AppModule module) {
        return dd.e_2.e(module.provideRemoteConfig());
    }

    @Override
    public RemoteConfigProvider get() {
        return provideHelper(module);
    }
}
