/*
 * Creates a new AssetOwnersCache from the TV API service and app preferences fetched from its two
 * providers on each get(); the factory holds only the providers.
 */
package app.di.core;

import app.di.module.AppPreferences;
import app.stopmarker.TvApiService;
import javax.inject.Provider;

public final class AssetOwnersCacheFactory implements Provider<AssetOwnersCache> {
    private final Provider<TvApiService> tvapiTransactionProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public AssetOwnersCacheFactory(Provider<TvApiService> tvapiTransactionProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static AssetOwnersCacheFactory create(Provider<TvApiService> tvapiTransactionProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new AssetOwnersCacheFactory(tvapiTransactionProvider, sharedPrefsProvider);
    }

    /**
     * Each call constructs a separate cache, so cached owners are shared only when callers share
     * the same instance.
     */
    public static AssetOwnersCache newInstance(TvApiService tvapiTransaction, AppPreferences sharedPrefs) {
        return new AssetOwnersCache(tvapiTransaction, sharedPrefs);
    }

    @Override
    public AssetOwnersCache get() {
        // Providers are asked in constructor order, service then preferences.
        return newInstance(tvapiTransactionProvider.get(), sharedPrefsProvider.get());
    }
}
