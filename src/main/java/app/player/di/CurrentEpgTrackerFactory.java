/*
 * Provides CurrentEpgTracker through AppModule.createCurrentEpgTracker. Each get() resolves the
 * PlayerTransaction and the coroutine scope and passes them to the module method. Unlike
 * ChangeEpgWatcherFactory, this factory takes no process-resumed flow.
 */
package app.player.di;

import app.player.api.PlayerTransaction;
import app.player.source.CurrentEpgTracker;
import kotlinx.coroutines.CoroutineScope;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The restart EPG tracker from AppModule.createCurrentEpgTracker.
 */
public final class CurrentEpgTrackerFactory implements Provider<CurrentEpgTracker> {
    private final AppModule module;
    private final Provider<PlayerTransaction> playerTransactionProvider;
    private final Provider<CoroutineScope> scopeProvider;

    public CurrentEpgTrackerFactory(AppModule module, Provider<PlayerTransaction> playerTransactionProvider, Provider<CoroutineScope> scopeProvider) {
        this.module = module;
        this.playerTransactionProvider = playerTransactionProvider;
        this.scopeProvider = scopeProvider;
    }

    public static CurrentEpgTrackerFactory create(AppModule module, Provider<PlayerTransaction> playerTransactionProvider, Provider<CoroutineScope> scopeProvider) {
        return new CurrentEpgTrackerFactory(module, playerTransactionProvider, scopeProvider);
    }

    public static CurrentEpgTracker provideChangeEpgForRestartWatcher(AppModule module, PlayerTransaction playerTransaction, CoroutineScope scope) {
        // checkNotNull turns a null tracker from the module into a NullPointerException, so
        // consumers never receive null.
        return checkNotNull(module.createCurrentEpgTracker(playerTransaction, scope));
    }

    @Override
    public CurrentEpgTracker get() {
        return provideChangeEpgForRestartWatcher(module, playerTransactionProvider.get(), scopeProvider.get());
    }
}
