package app.di3;

import app.di.module.AppPreferences;

import app.login2.DeviceInfoProvider;

import app.stopmarker.LoginRepository;

import dagger.internal.Preconditions;

import features.AppConfigProvider;

import javax.inject.Provider;

import network.RequestsHelper;
import network.WebRequest;

public final class DeviceRequestFactory implements Provider {
    private final AppModule module;

    private final Provider<WebRequest> webRequestProvider;

    private final Provider<RequestsHelper> requestsHelperProvider;

    private final Provider<DeviceInfoProvider> deviceInfoProvider;

    private final Provider<AppConfigProvider> flavorConstantsProvider;

    private final Provider<AppPreferences> sharedPrefsProvider;

    public DeviceRequestFactory(AppModule module, Provider<WebRequest> webRequestProvider,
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

    public static DeviceRequestFactory create(AppModule module,
            Provider<WebRequest> webRequestProvider,
            Provider<RequestsHelper> requestsHelperProvider,
            Provider<DeviceInfoProvider> deviceInfoProvider,
            Provider<AppConfigProvider> flavorConstantsProvider,
            Provider<AppPreferences> sharedPrefsProvider) {
        return new DeviceRequestFactory(module, webRequestProvider, requestsHelperProvider, deviceInfoProvider, flavorConstantsProvider, sharedPrefsProvider);
    }

    /**
     * The order here differs from WebRequestHelperFactory: requestsHelper and deviceInfo come
     * before config and prefs. Keep it aligned with createPairingService when editing.
     */
    public static LoginRepository provideDeviceRequest(AppModule module, WebRequest webRequest,
            RequestsHelper requestsHelper, DeviceInfoProvider deviceInfo,
            AppConfigProvider flavorConstants, AppPreferences sharedPrefs) {
        return Preconditions.checkNotNullFromProvides(module.createPairingService(webRequest,requestsHelper,deviceInfo,flavorConstants,sharedPrefs));
    }

    @Override
    public LoginRepository get() {
        // Arguments are evaluated left to right, so providers are asked in constructor order. If
        // one throws, the later ones and the module are never called.
        return provideDeviceRequest(module, webRequestProvider.get(), requestsHelperProvider.get(), deviceInfoProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get());
    }
}
