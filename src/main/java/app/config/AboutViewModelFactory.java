/*
 * Supplies AboutViewModel instances from providers of app configuration, platform, preferences and
 * the base URL helper. get() resolves the providers and hands the values to newInstance, which is
 * the only place in this file that calls the view model's constructor.
 */
package app.config;

import network.BaseUrlHelper;
import app.di.module.AppPreferences;
import app.ui.navbar.PlatformProvider;

import features.AppConfigProvider;

import javax.inject.Provider;

/**
 * Builds AboutViewModel instances, a new one per get(), with all four dependencies fetched at call
 * time.
 */
public final class AboutViewModelFactory implements Provider<AboutViewModel> {
    /**
     * Final fields, set once in the constructor; a null provider shows up only when get() runs.
     */
    private final Provider<AppConfigProvider> flavorConstantsProvider;

    private final Provider<PlatformProvider> platformProvider;

    private final Provider<AppPreferences> sharedPrefsProvider;

    private final Provider<BaseUrlHelper> baseUrlHelperProvider;

    public AboutViewModelFactory(Provider<AppConfigProvider> flavorConstantsProvider,
                            Provider<PlatformProvider> platformProvider,
                            Provider<AppPreferences> sharedPrefsProvider,
                            Provider<BaseUrlHelper> baseUrlHelperProvider) {
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.platformProvider = platformProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.baseUrlHelperProvider = baseUrlHelperProvider;
    }

    @Override
    public AboutViewModel get() {
        // The arguments resolve left to right, from the flavor constants first to the base URL
        // helper last; a provider that throws stops the build.
        return newInstance(flavorConstantsProvider.get(), platformProvider.get(), sharedPrefsProvider.get(), baseUrlHelperProvider.get());
    }

    /**
     * Shortcut for the constructor, with the same parameter order.
     */
    public static AboutViewModelFactory create(Provider<AppConfigProvider> flavorConstantsProvider, Provider<PlatformProvider> platformProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<BaseUrlHelper> baseUrlHelperProvider) {
        return new AboutViewModelFactory(flavorConstantsProvider, platformProvider, sharedPrefsProvider, baseUrlHelperProvider);
    }

    /**
     * For callers that already hold the four dependencies, this skips the suppliers entirely. The
     * argument order matches the AboutViewModel constructor.
     */
    public static AboutViewModel newInstance(AppConfigProvider flavorConstants, PlatformProvider platform, AppPreferences sharedPrefs, BaseUrlHelper baseUrlHelper) {
        return new AboutViewModel(flavorConstants, platform, sharedPrefs, baseUrlHelper);
    }
}
