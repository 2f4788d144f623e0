/*
 * Provides the TV API base URL as a string. Each get() resolves the flavour config and the
 * preferences again and delegates to AppModule.Companion.resolveOverrideOrDefault. A preference
 * saved after start-up can therefore apply the next time this provider is queried, unless the
 * binding is cached.
 */
package app.player.di;

import app.di.module.AppPreferences;
import features.AppConfigProvider;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The TV API base URL: the override saved in the preferences, else the flavour's endpoint.
 */
public final class TvApiBaseUrlFactory implements Provider<String> {
    private final AppModule module;
    private final Provider<AppConfigProvider> flavorConstantsProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public TvApiBaseUrlFactory(AppModule module, Provider<AppConfigProvider> flavorConstantsProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static TvApiBaseUrlFactory create(AppModule module, Provider<AppConfigProvider> flavorConstantsProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new TvApiBaseUrlFactory(module, flavorConstantsProvider, sharedPrefsProvider);
    }

    public static String provideTVAPIBaseUrl(AppModule module, AppConfigProvider flavorConstants, AppPreferences sharedPrefs) {
        // resolveOverrideOrDefault is a companion method that needs only the config and the
        // preferences. checkNotNull throws NullPointerException if it returns null.
        return checkNotNull(AppModule.Companion.resolveOverrideOrDefault(flavorConstants, sharedPrefs));
    }

    @Override
    public String get() {
        return provideTVAPIBaseUrl(module, flavorConstantsProvider.get(), sharedPrefsProvider.get());
    }
}
