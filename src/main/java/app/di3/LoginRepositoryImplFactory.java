/*
 * Supplies the LoginRepositoryImpl that AppModule.createLoginService builds from four objects and
 * a tablet flag; DataProviderImpl takes this type as its login and returns it as the
 * SecretRepository.
 */
package app.di3;

import app.di.module.AppPreferences;

import dagger.internal.Preconditions;

import features.AppConfigProvider;

import javax.inject.Provider;

import network.RequestsHelper;
import network.WebRequest;

/**
 * Raw Provider, so through that type get() returns Object; the LoginRepositoryImpl return type
 * shows only through this class.
 */
public final class LoginRepositoryImplFactory implements Provider {
    private final AppModule module;

    private final Provider<WebRequest> webRequestProvider;

    private final Provider<AppConfigProvider> flavorConstantsProvider;

    private final Provider<AppPreferences> sharedPrefsProvider;

    private final Provider<RequestsHelper> requestsHelperProvider;

    /**
     * Yields a boxed Boolean that get() unboxes for provideLoginRepositoryImpl, so a null from it
     * throws NullPointerException.
     */
    private final Provider<Boolean> isTabletProvider;

    public LoginRepositoryImplFactory(AppModule module, Provider<WebRequest> webRequestProvider,
            Provider<AppConfigProvider> flavorConstantsProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<RequestsHelper> requestsHelperProvider, Provider<Boolean> isTabletProvider) {
        this.module = module;
        this.webRequestProvider = webRequestProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.requestsHelperProvider = requestsHelperProvider;
        this.isTabletProvider = isTabletProvider;
    }

    public static LoginRepositoryImplFactory create(AppModule module,
            Provider<WebRequest> webRequestProvider,
            Provider<AppConfigProvider> flavorConstantsProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<RequestsHelper> requestsHelperProvider,
            Provider<Boolean> isTabletProvider) {
        return new LoginRepositoryImplFactory(module, webRequestProvider, flavorConstantsProvider, sharedPrefsProvider, requestsHelperProvider, isTabletProvider);
    }

    /**
     * The flag is a primitive boolean here, so direct callers pass it without boxing; a null from
     * createLoginService throws NullPointerException.
     */
    public static LoginRepositoryImpl provideLoginRepositoryImpl(AppModule module,
            WebRequest webRequest, AppConfigProvider flavorConstants, AppPreferences sharedPrefs,
            RequestsHelper requestsHelper, boolean isTablet) {
        return Preconditions.checkNotNullFromProvides(module.createLoginService(webRequest,flavorConstants,sharedPrefs,requestsHelper,isTablet));
    }

    @Override
    public LoginRepositoryImpl get() {
        // Providers are read in createLoginService's parameter order: web request, flavour
        // constants, preferences, requests helper, then the tablet flag.
        return provideLoginRepositoryImpl(module, webRequestProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), requestsHelperProvider.get(), isTabletProvider.get());
    }
}
