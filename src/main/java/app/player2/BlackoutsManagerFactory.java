/*
 * Builds a BlackoutsManager from a PlayerTransaction and a CoroutineScope taken from their
 * providers. Each get() asks both providers again and constructs a new manager, so every call
 * yields a manager with its own watch job, and stop() on one does not cancel a watch started on
 * another.
 */
package app.player2;

import app.player.api.PlayerTransaction;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

/**
 * A creational provider for {@link BlackoutsManager}.
 */
public final class BlackoutsManagerFactory implements Provider<BlackoutsManager> {
    private final Provider<PlayerTransaction> playerTransactionProvider;
    private final Provider<CoroutineScope> scopeProvider;

    public BlackoutsManagerFactory(Provider<PlayerTransaction> playerTransactionProvider,
                              Provider<CoroutineScope> scopeProvider) {
        this.playerTransactionProvider = playerTransactionProvider;
        this.scopeProvider = scopeProvider;
    }

    public static BlackoutsManagerFactory create(Provider<PlayerTransaction> playerTransactionProvider,
                                            Provider<CoroutineScope> scopeProvider) {
        return new BlackoutsManagerFactory(playerTransactionProvider, scopeProvider);
    }

    /**
     * Despite their names, these parameters are the resolved objects, not providers, and they go
     * straight to the constructor in the same order.
     */
    public static BlackoutsManager newInstance(PlayerTransaction playerTransactionProvider,
                                               CoroutineScope scopeProvider) {
        return new BlackoutsManager(playerTransactionProvider, scopeProvider);
    }

    @Override
    public BlackoutsManager get() {
        return newInstance(playerTransactionProvider.get(), scopeProvider.get());
    }
}
