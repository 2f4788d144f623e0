/*
 * Supplies a ConsentRepository built by the module from the preferences and a WebRequest,
 * resolving both dependencies again on each get(). The static create() and
 * provideConsentRepository() give the same result without a factory instance.
 */
package app.di3;

import app.di.module.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import network.WebRequest;

public final class ConsentRepositoryFactory implements Provider {
    private final AppModule module;

    private final Provider<AppPreferences> sharedPrefsProvider;

    private final Provider<WebRequest> webRequestProvider;

    public ConsentRepositoryFactory(AppModule module, Provider<AppPreferences> sharedPrefsProvider,
            Provider<WebRequest> webRequestProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.webRequestProvider = webRequestProvider;
    }

    public static ConsentRepositoryFactory create(AppModule module,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<WebRequest> webRequestProvider) {
        return new ConsentRepositoryFactory(module, sharedPrefsProvider, webRequestProvider);
    }

    /**
     * Prefs come before the request here, the reverse of the other factories. The module call
     * takes that order, and get() resolves prefs first.
     */
    public static ConsentRepository provideConsentRepository(AppModule module, AppPreferences sharedPrefs,
            WebRequest webRequest) {
        // checkNotNullFromProvides throws if createConsentRepository returns null, so callers
        // never receive a null repository.
        return Preconditions.checkNotNullFromProvides(module.createConsentRepository(sharedPrefs,webRequest));
    }

    @Override
    public ConsentRepository get() {
        // The preferences provider is queried before the web request provider. An exception from
        // either stops get() before the module is called.
        return provideConsentRepository(module, sharedPrefsProvider.get(), webRequestProvider.get());
    }
}
