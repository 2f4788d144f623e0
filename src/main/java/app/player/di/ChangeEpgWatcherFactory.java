/*
 * Provides ChangeEpgWatcher through AppModule.createChangeEpgWatcher. get() resolves the
 * PlayerTransaction, the coroutine scope and the process-resumed flow, and the module method
 * builds the watcher from them. The EpgListener callback that the watcher's constructor also needs
 * is not passed through this factory.
 */
package app.player.di;

import app.di.core.DelegatingBooleanFlow;
import app.player.api.PlayerTransaction;
import app.player.source.ChangeEpgWatcher;
import kotlinx.coroutines.CoroutineScope;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The channel EPG watcher from AppModule.createChangeEpgWatcher.
 */
public final class ChangeEpgWatcherFactory implements Provider<ChangeEpgWatcher> {
    private final AppModule module;
    private final Provider<PlayerTransaction> playerTransactionProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<DelegatingBooleanFlow> isProcessResumedProvider;

    public ChangeEpgWatcherFactory(AppModule module, Provider<PlayerTransaction> playerTransactionProvider, Provider<CoroutineScope> scopeProvider, Provider<DelegatingBooleanFlow> isProcessResumedProvider) {
        this.module = module;
        this.playerTransactionProvider = playerTransactionProvider;
        this.scopeProvider = scopeProvider;
        this.isProcessResumedProvider = isProcessResumedProvider;
    }

    public static ChangeEpgWatcherFactory create(AppModule module, Provider<PlayerTransaction> playerTransactionProvider, Provider<CoroutineScope> scopeProvider, Provider<DelegatingBooleanFlow> isProcessResumedProvider) {
        return new ChangeEpgWatcherFactory(module, playerTransactionProvider, scopeProvider, isProcessResumedProvider);
    }

    /**
     * The argument order matches createChangeEpgWatcher: transaction, then scope, then the resumed
     * flow. The watcher suspends on that flow before each EPG fetch. checkNotNull rejects a null
     * watcher with NullPointerException.
     */
    public static ChangeEpgWatcher provideChangeEpgForChannelWatcher(AppModule module, PlayerTransaction playerTransaction, CoroutineScope scope, DelegatingBooleanFlow isProcessResumed) {
        return checkNotNull(module.createChangeEpgWatcher(playerTransaction, scope, isProcessResumed));
    }

    @Override
    public ChangeEpgWatcher get() {
        // Each get() resolves all three providers and calls the module method again.
        return provideChangeEpgForChannelWatcher(module, playerTransactionProvider.get(), scopeProvider.get(), isProcessResumedProvider.get());
    }
}
