/*
 * Supplies a StateFlow of Locale for injection by fetching AppPreferences from its provider on
 * each get and handing them to the module's provideLocale.
 */
package app.player.di;

import app.di.module.AppPreferences;
import java.util.Locale;
import kotlinx.coroutines.flow.StateFlow;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The player's locale from AppModule.provideLocale, fixed when the flow is made.
 */
public final class LocaleFactory implements Provider<StateFlow<Locale>> {
    private final AppModule module;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public LocaleFactory(AppModule module, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static LocaleFactory create(AppModule module, Provider<AppPreferences> sharedPrefsProvider) {
        return new LocaleFactory(module, sharedPrefsProvider);
    }

    /**
     * Static so callers can run the module method without a factory instance; checkNotNull throws
     * on a null result instead of injecting null.
     */
    public static StateFlow<Locale> providePlayerAppLocale(AppModule module, AppPreferences sharedPrefs) {
        return checkNotNull(module.provideLocale(sharedPrefs));
    }

    @Override
    public StateFlow<Locale> get() {
        // Preferences are fetched and the module consulted on every call; this factory keeps
        // nothing between calls.
        return providePlayerAppLocale(module, sharedPrefsProvider.get());
    }
}
