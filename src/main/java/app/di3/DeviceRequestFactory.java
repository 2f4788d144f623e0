package app.di3;

import app.di.module.AppPreferences;

import app.login2.DeviceInfoProvider;

import app.stopmarker.LoginRepository;

import dd.e_2;

import features.AppConfigProvider;

import le.a_2;

import network.RequestsHelper;
import network.WebRequest;

public final class DeviceRequestFactory implements a_2 {
    private final AppModule module;

    private final a_2<WebRequest> webRequestProvider;

    private final a_2<RequestsHelper> requestsHelperProvider;

    private final a_2<DeviceInfoProvider> deviceInfoProvider;

    private final a_2<AppConfigProvider> flavorConstantsProvider;

    private final a_2<AppPreferences> sharedPrefsProvider;

    public DeviceRequestFactory(AppModule module, a_2<WebRequest> webRequestProvider,
            a_2<RequestsHelper> requestsHelperProvider,
            a_2<DeviceInfoProvider> deviceInfoProvider,
            a_2<AppConfigProvider> flavorConstantsProvider,
            a_2<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.webRequestProvider = webRequestProvider;
        this.requestsHelperProvider = requestsHelperProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static DeviceRequestFactory create(AppModule module,
            a_2<WebRequest> webRequestProvider,
            a_2<RequestsHelper> requestsHelperProvider,
            a_2<DeviceInfoProvider> deviceInfoProvider,
            a_2<AppConfigProvider> flavorConstantsProvider,
            a_2<AppPreferences> sharedPrefsProvider) {
        return new DeviceRequestFactory(module, webRequestProvider, requestsHelperProvider, deviceInfoProvider, flavorConstantsProvider, sharedPrefsProvider);
    }

    /**
     * The order here differs from WebRequestHelperFactory: requestsHelper and deviceInfo come
     * before config and prefs. Keep it aligned with createPairingService when editing.
     */
    public static LoginRepository provideDeviceRequest(AppModule module, WebRequest webRequest,
            RequestsHelper requestsHelper, DeviceInfoProvider deviceInfo,
            AppConfigProvider flavorConstants, AppPreferences sharedPrefs) {
        return e_2.e(module.createPairingService(webRequest,requestsHelper,deviceInfo,flavorConstants,sharedPrefs));
    }

    @Override
    public LoginRepository get() {
        // Arguments are evaluated left to right, so providers are asked in constructor order. If
        // one throws, the later ones and the module are never called.
        return provideDeviceRequest(module, webRequestProvider.get(), requestsHelperProvider.get(), deviceInfoProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get());
    }
}
