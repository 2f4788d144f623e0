package app.di3;

import app.di.module.AppPreferences;

import dd.e_2;

import le.a_2;

import network.WebRequest;

public final class SharedRequestFactory implements a_2 {
    private final AppModule module;

    private final a_2<AppPreferences> sharedPrefsProvider;

    private final a_2<WebRequest> webRequestProvider;

    public SharedRequestFactory(AppModule module, a_2<AppPreferences> sharedPrefsProvider,
            a_2<WebRequest> webRequestProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.webRequestProvider = webRequestProvider;
    }

    public static SharedRequestFactory create(AppModule module,
            a_2<AppPreferences> sharedPrefsProvider,
            a_2<WebRequest> webRequestProvider) {
        return new SharedRequestFactory(module, sharedPrefsProvider, webRequestProvider);
    }

    /**
     * Prefs come before the request here, the reverse of the other factories. The module call
     * takes that order, and get() resolves prefs first.
     */
    public static PinService provideSharedRequest(AppModule module, AppPreferences sharedPrefs,
            WebRequest webRequest) {
        return e_2.e(module.createSettingsService(sharedPrefs,webRequest));
    }

    @Override
    public PinService get() {
        return provideSharedRequest(module, sharedPrefsProvider.get(), webRequestProvider.get());
    }
}
