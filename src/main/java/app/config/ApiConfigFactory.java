package app.config;

import network.BaseUrlHelper;
import app.di.module.AppPreferences;
import app.ui.navbar.PlatformProvider;

import features.AppConfigProvider;

import le.a_2;

/**
 * Builds AboutViewModel instances, a new one per get(), with all four dependencies fetched at call
 * time.
 */
public final class ApiConfigFactory implements a_2<AboutViewModel> {
    private final a_2<AppConfigProvider> flavorConstantsProvider;

    private final a_2<PlatformProvider> platformProvider;

    private final a_2<AppPreferences> sharedPrefsProvider;

    private final a_2<BaseUrlHelper> baseUrlHelperProvider;

    public ApiConfigFactory(a_2<AppConfigProvider> flavorConstantsProvider,
                            a_2<PlatformProvider> platformProvider,
                            a_2<AppPreferences> sharedPrefsProvider,
                            a_2<BaseUrlHelper> baseUrlHelperProvider) {
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.platformProvider = platformProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.baseUrlHelperProvider = baseUrlHelperProvider;
    }

    @Override
    public AboutViewModel get() {
        return newInstance(flavorConstantsProvider.get(), platformProvider.get(), sharedPrefsProvider.get(), baseUrlHelperProvider.get());
    }

    public static ApiConfigFactory create(a_2<AppConfigProvider> flavorConstantsProvider, a_2<PlatformProvider> platformProvider, a_2<AppPreferences> sharedPrefsProvider, a_2<BaseUrlHelper> baseUrlHelperProvider) {
        return new ApiConfigFactory(flavorConstantsProvider, platformProvider, sharedPrefsProvider, baseUrlHelperProvider);
    }

    /**
     * For callers that already hold the four dependencies, this skips the suppliers entirely. The
     * argument order matches the AboutViewModel constructor.
     */
    public static AboutViewModel newInstance(AppConfigProvider flavorConstants, PlatformProvider platform, AppPreferences sharedPrefs, BaseUrlHelper baseUrlHelper) {
        return new AboutViewModel(flavorConstants, platform, sharedPrefs, baseUrlHelper);
    }
}
