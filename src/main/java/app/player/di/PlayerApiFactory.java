/*
 * Pairs a PlayerApi with AppPreferences. get() fetches both and defers to the static
 * providePlayerApi, which rejects a null from createPlayerRepository with a NullPointerException.
 */
package app.player.di;

import app.di.module.AppPreferences;
import static dagger.internal.Preconditions.checkNotNull;
import app.player.api.PlayerApi;
import app.player.api.PlayerTransaction;
import javax.inject.Provider;

/**
 * Supplies the PlayerTransaction from ApiModule.createPlayerRepository. It is layered on the
 * PlayerApi that ApiClientFactory builds.
 */
public final class PlayerApiFactory implements Provider<PlayerTransaction> {
    private final ApiModule module;
    /**
     * If this provider is an ApiClientFactory, each get() here also re-runs createApiService,
     * because that factory caches nothing.
     */
    private final Provider<PlayerApi> playerApiProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public PlayerApiFactory(ApiModule module, Provider<PlayerApi> playerApiProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.playerApiProvider = playerApiProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static PlayerApiFactory newPlayerApiFactory(ApiModule module, Provider<PlayerApi> playerApiProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new PlayerApiFactory(module, playerApiProvider, sharedPrefsProvider);
    }

    /**
     * Static, so a caller that already has a PlayerApi and AppPreferences can build the
     * transaction without a factory instance.
     */
    public static PlayerTransaction providePlayerApi(ApiModule module, PlayerApi playerApi, AppPreferences sharedPrefs) {
        return checkNotNull(module.createPlayerRepository(playerApi, sharedPrefs));
    }

    @Override
    public PlayerTransaction get() {
        // Both the PlayerApi and the AppPreferences are fetched again on every get().
        return providePlayerApi(module, playerApiProvider.get(), sharedPrefsProvider.get());
    }
}
