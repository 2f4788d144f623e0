package app.player.di;

import app.di.module.AppPreferences;
import static dagger.internal.Preconditions.checkNotNull;
import playerapi.ApiService;
import playerapi.PlayerTransaction;
import javax.inject.Provider;

/**
 * Supplies the PlayerTransaction from ApiModule.createPlayerRepository. It is layered on the
 * ApiService that ApiClientFactory builds.
 */
public final class PlayerApiFactory implements Provider<PlayerTransaction> {
    private final ApiModule module;
    private final Provider<ApiService> playerApiProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public PlayerApiFactory(ApiModule module, Provider<ApiService> playerApiProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.playerApiProvider = playerApiProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static PlayerApiFactory newPlayerApiFactory(ApiModule module, Provider<ApiService> playerApiProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new PlayerApiFactory(module, playerApiProvider, sharedPrefsProvider);
    }

    public static PlayerTransaction providePlayerApi(ApiModule module, ApiService playerApi, AppPreferences sharedPrefs) {
        return checkNotNull(module.createPlayerRepository(playerApi, sharedPrefs));
    }

    @Override
    public PlayerTransaction get() {
        // Both the ApiService and the AppPreferences are fetched again on every get().
        return providePlayerApi(module, playerApiProvider.get(), sharedPrefsProvider.get());
    }
}
