package login;

import app.di.module.AppPreferences;

import app.login.di.ProvisionRepository;

import le.a_2;

/**
 * Builds a new SignInViewModel on every get(); nothing is cached here, so each call yields a
 * distinct instance.
 */
public final class ProvisionStoreFactory implements a_2<SignInViewModel> {

    private final a_2<AppPreferences> sharedPrefsProvider;
    private final a_2<ProvisionRepository> provisionRepositoryProvider;

    public ProvisionStoreFactory(a_2<AppPreferences> provider, a_2<ProvisionRepository> provider2) {
        this.sharedPrefsProvider = provider;
        this.provisionRepositoryProvider = provider2;
    }

    public static ProvisionStoreFactory create(a_2<AppPreferences> provider, a_2<ProvisionRepository> provider2) {
        return new ProvisionStoreFactory(provider, provider2);
    }

    public static SignInViewModel newInstance(AppPreferences appPreferences, ProvisionRepository provisionRepository) {
        return new SignInViewModel(appPreferences, provisionRepository);
    }

    @Override // le.a_2
    public SignInViewModel get() {
        // Both providers are asked again on each call, so their own scoping decides whether
        // dependencies are shared.
        return newInstance(this.sharedPrefsProvider.get(), this.provisionRepositoryProvider.get());
    }
}
