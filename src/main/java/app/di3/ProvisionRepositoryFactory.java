package app.di3;

import app.login.di.ProvisionRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvisionRepositoryFactory implements Provider {
    private final AppModule module;

    private final Provider<AppComponent> dpiProvider;

    public ProvisionRepositoryFactory(AppModule module, Provider<AppComponent> dpiProvider) {
        this.module = module;
        this.dpiProvider = dpiProvider;
    }

    public static ProvisionRepositoryFactory create(AppModule module, Provider<AppComponent> dpiProvider) {
        return new ProvisionRepositoryFactory(module, dpiProvider);
    }

    /**
     * Takes the AppComponent itself as input. The ProvisionRepository is obtained from it through
     * the module and passed through Preconditions.checkNotNullFromProvides.
     */
    public static ProvisionRepository provideProvisionRepository(AppModule module, AppComponent dpi) {
        return Preconditions.checkNotNullFromProvides(module.getProvisioningData(dpi));
    }

    @Override
    public ProvisionRepository get() {
        return provideProvisionRepository(module, dpiProvider.get());
    }
}
