package app.di;

import java.util.Locale;

import app.di.module.AppPreferences;

public final class ProvideLocaleFlowFactory implements le.a_2 {
    private final AppModule module;
    private final le.a_2<AppPreferences> sharedPrefsProvider;

    public ProvideLocaleFlowFactory(AppModule module, le.a_2<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static ProvideLocaleFlowFactory create(AppModule module, le.a_2<AppPreferences> sharedPrefsProvider) {
        return new ProvideLocaleFlowFactory(module, sharedPrefsProvider);
    }

    /**
     * The module builds the locale flow from the given preferences. get() fetches preferences from
     * sharedPrefsProvider on each call, so that provider decides whether they are shared.
     */
    public static xe.y_2<Locale> provideLocaleFlow(AppModule module, AppPreferences appPreferences) {
        return dd.e_2.e(module.provideLocaleState(appPreferences));
    }

    @Override
    public xe.y_2<Locale> get() {
        return provideLocaleFlow(module, sharedPrefsProvider.get());
    }
}
