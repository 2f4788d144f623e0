/*
 * Supplies a LoginRepository built by AppModule.createPairingService from five resolved
 * dependencies; nothing is cached, so each get() resolves them all and calls the module again.
 */
package app.di3;

import app.di.module.AppPreferences;

import app.login2.DeviceInfoProvider;

import app.stopmarker.LoginRepository;

import dagger.internal.Preconditions;

import features.AppConfigProvider;

import javax.inject.Provider;

import network.RequestsHelper;
import network.WebRequest;

/**
 * Raw Provider, so holders typed as Provider see get() return Object; the LoginRepository return
 * type shows only through this class. It is a different type from the LoginRepositoryImpl that
 * LoginRepositoryImplFactory supplies.
 */
public final class LoginRepositoryFactory implements Provider {
    private final AppModule module;

    private final Provider<WebRequest> webRequestProvider;

    private final Provider<RequestsHelper> requestsHelperProvider;

    /**
     * Unlike LoginRepositoryImplFactory, this factory needs the device info and takes no tablet
     * flag.
     */
    private final Provider<DeviceInfoProvider> deviceInfoProvider;

    private final Provider<AppConfigProvider> flavorConstantsProvider;

    private final Provider<AppPreferences> sharedPrefsProvider;

    public LoginRepositoryFactory(AppModule module, Provider<WebRequest> webRequestProvider,
            Provider<RequestsHelper> requestsHelperProvider,
            Provider<DeviceInfoProvider> deviceInfoProvider,
            Provider<AppConfigProvider> flavorConstantsProvider,
            Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.webRequestProvider = webRequestProvider;
        this.requestsHelperProvider = requestsHelperProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static LoginRepositoryFactory create(AppModule module,
            Provider<WebRequest> webRequestProvider,
            Provider<RequestsHelper> requestsHelperProvider,
            Provider<DeviceInfoProvider> deviceInfoProvider,
            Provider<AppConfigProvider> flavorConstantsProvider,
            Provider<AppPreferences> sharedPrefsProvider) {
        return new LoginRepositoryFactory(module, webRequestProvider, requestsHelperProvider, deviceInfoProvider, flavorConstantsProvider, sharedPrefsProvider);
    }

    /**
     * The order here differs from LoginRepositoryImplFactory: requestsHelper and deviceInfo come
     * before config and prefs. Keep it aligned with createPairingService when editing.
     */
    public static LoginRepository provideLoginRepository(AppModule module, WebRequest webRequest,
            RequestsHelper requestsHelper, DeviceInfoProvider deviceInfo,
            AppConfigProvider flavorConstants, AppPreferences sharedPrefs) {
        // A null from createPairingService throws NullPointerException instead of being returned.
        return Preconditions.checkNotNullFromProvides(module.createPairingService(webRequest,requestsHelper,deviceInfo,flavorConstants,sharedPrefs));
    }

    @Override
    public LoginRepository get() {
        // Each provider is read in provideLoginRepository's parameter order; every type differs,
        // so a swapped pair fails to compile.
        return provideLoginRepository(module, webRequestProvider.get(), requestsHelperProvider.get(), deviceInfoProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get());
    }
}
