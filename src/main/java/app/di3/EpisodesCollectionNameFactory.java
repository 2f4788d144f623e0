package app.di3;

import app.di.module.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EpisodesCollectionNameFactory implements Provider {
    private final AppModule module;

    private final Provider<AppPreferences> sharedPrefsProvider;

    public EpisodesCollectionNameFactory(AppModule module, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static EpisodesCollectionNameFactory create(AppModule module,
            Provider<AppPreferences> sharedPrefsProvider) {
        return new EpisodesCollectionNameFactory(module, sharedPrefsProvider);
    }

    /**
     * The module's result passes through Preconditions.checkNotNullFromProvides before returning. Calling this static method
     * directly takes the same path as get(), just without a provider.
     */
    public static String provideEpisodesCollectionName(AppModule module, AppPreferences sharedPrefs) {
        return Preconditions.checkNotNullFromProvides(module.getEpisodesCollectionName(sharedPrefs));
    }

    @Override
    public String get() {
        return provideEpisodesCollectionName(module, sharedPrefsProvider.get());
    }
}
