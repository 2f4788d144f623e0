package app.di3;

import app.di.module.AppPreferences;

import dd.e_2;

import features.AppConfigProvider;

import le.a_2;

import network.RequestsHelper;
import network.WebRequest;

/**
 * Holds providers, not instances. None of the five inputs is resolved until get() runs, and all of
 * them are resolved again on each call.
 */
public final class WebRequestHelperFactory implements a_2 {
    private final AppModule module;

    private final a_2<WebRequest> webRequestProvider;

    private final a_2<AppConfigProvider> flavorConstantsProvider;

    private final a_2<AppPreferences> sharedPrefsProvider;

    private final a_2<RequestsHelper> requestsHelperProvider;

    private final a_2<Boolean> isTabletProvider;

    public WebRequestHelperFactory(AppModule module, a_2<WebRequest> webRequestProvider,
            a_2<AppConfigProvider> flavorConstantsProvider,
            a_2<AppPreferences> sharedPrefsProvider,
            a_2<RequestsHelper> requestsHelperProvider, a_2<Boolean> isTabletProvider) {
        this.module = module;
        this.webRequestProvider = webRequestProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.requestsHelperProvider = requestsHelperProvider;
        this.isTabletProvider = isTabletProvider;
    }

    public static WebRequestHelperFactory create(AppModule module,
            a_2<WebRequest> webRequestProvider,
            a_2<AppConfigProvider> flavorConstantsProvider,
            a_2<AppPreferences> sharedPrefsProvider,
            a_2<RequestsHelper> requestsHelperProvider,
            a_2<Boolean> isTabletProvider) {
        return new WebRequestHelperFactory(module, webRequestProvider, flavorConstantsProvider, sharedPrefsProvider, requestsHelperProvider, isTabletProvider);
    }

    public static LoginRepositoryImpl provideWebRequestHelper(AppModule module,
            WebRequest webRequest, AppConfigProvider flavorConstants, AppPreferences sharedPrefs,
            RequestsHelper requestsHelper, boolean isTablet) {
        return e_2.e(module.createLoginService(webRequest,flavorConstants,sharedPrefs,requestsHelper,isTablet));
    }

    @Override
    public LoginRepositoryImpl get() {
        // Java evaluates these arguments left to right, so the providers run in parameter order.
        // The Boolean from isTabletProvider is unboxed here, so a null from it throws
        // NullPointerException.
        return provideWebRequestHelper(module, webRequestProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), requestsHelperProvider.get(), isTabletProvider.get());
    }
}
