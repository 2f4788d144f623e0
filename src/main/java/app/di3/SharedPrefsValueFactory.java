package app.di3;

import app.di.module.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPrefsValueFactory implements Provider {
    private final AppModule module;

    private final Provider<AppPreferences> sharedPrefsProvider;

    public SharedPrefsValueFactory(AppModule module, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static SharedPrefsValueFactory create(AppModule module,
            Provider<AppPreferences> sharedPrefsProvider) {
        return new SharedPrefsValueFactory(module, sharedPrefsProvider);
    }

    /**
     * The module's result passes through Preconditions.checkNotNullFromProvides before returning. Calling this static method
     * directly takes the same path as get(), just without a provider.
     */
    public static String provideSharedPrefsValue(AppModule module, AppPreferences sharedPrefs) {
        return Preconditions.checkNotNullFromProvides(module.getStoredValue(sharedPrefs));
    }

    @Override
    public String get() {
        return provideSharedPrefsValue(module, sharedPrefsProvider.get());
    }
}
