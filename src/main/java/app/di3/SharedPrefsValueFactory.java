package app.di3;

import app.di.module.AppPreferences;

import dd.e_2;

import le.a_2;

public final class SharedPrefsValueFactory implements a_2 {
    private final AppModule module;

    private final a_2<AppPreferences> sharedPrefsProvider;

    public SharedPrefsValueFactory(AppModule module, a_2<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static SharedPrefsValueFactory create(AppModule module,
            a_2<AppPreferences> sharedPrefsProvider) {
        return new SharedPrefsValueFactory(module, sharedPrefsProvider);
    }

    /**
     * The module's result passes through e_2.e before returning. Calling this static method
     * directly takes the same path as get(), just without a provider.
     */
    public static String provideSharedPrefsValue(AppModule module, AppPreferences sharedPrefs) {
        return e_2.e(module.getStoredValue(sharedPrefs));
    }

    @Override
    public String get() {
        return provideSharedPrefsValue(module, sharedPrefsProvider.get());
    }
}
