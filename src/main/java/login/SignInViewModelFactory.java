/*
 * Supplies SignInViewModel objects through javax.inject's Provider. It keeps a provider of
 * AppPreferences and a provider of ProvisionRepository; each get() resolves both and passes them
 * to newInstance, which builds a new view model.
 */
package login;

import app.di.module.AppPreferences;

import app.login.di.ProvisionRepository;

import javax.inject.Provider;

public final class SignInViewModelFactory implements Provider<SignInViewModel> {

    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;

    public SignInViewModelFactory(Provider<AppPreferences> sharedPrefsProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
    }

    public static SignInViewModelFactory create(Provider<AppPreferences> sharedPrefsProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        return new SignInViewModelFactory(sharedPrefsProvider, provisionRepositoryProvider);
    }

    public static SignInViewModel newInstance(AppPreferences appPreferences, ProvisionRepository provisionRepository) {
        return new SignInViewModel(appPreferences, provisionRepository);
    }

    @Override // javax.inject.Provider
    public SignInViewModel get() {
        // The preferences are resolved before the repository, since Java evaluates arguments left
        // to right; neither provider is null-checked, so a null one fails here.
        return newInstance(this.sharedPrefsProvider.get(), this.provisionRepositoryProvider.get());
    }
}
