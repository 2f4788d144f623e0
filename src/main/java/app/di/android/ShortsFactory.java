/*
 * Builds a ShortsRepository from an API service, a media parameters factory and a player pool,
 * each supplied by a provider. The get method resolves the three providers and passes the values
 * to newInstance, which calls the ShortsRepository constructor directly. Nothing is cached, so
 * each get yields a new repository.
 */
package app.di.android;

import app.norvator.tv.norvator.model.player.MediaParametersFactory;

import app.stopmarker.TvApiService;
import javax.inject.Provider;
import tv.norvator.shorts.ShortsRepository;

public final class ShortsFactory implements Provider<ShortsRepository> {
    private final Provider<TvApiService> transactionProvider;
    private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;
    private final Provider<PlayerPool> playerProvider;

    public ShortsFactory(Provider<TvApiService> transactionProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<PlayerPool> playerProvider) {
        this.transactionProvider = transactionProvider;
        this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
        this.playerProvider = playerProvider;
    }

    public static ShortsFactory create(Provider<TvApiService> transactionProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<PlayerPool> playerProvider) {
        return new ShortsFactory(transactionProvider, mediaParametersFactoryProvider, playerProvider);
    }

    /**
     * Usable without a factory instance when the three values are already at hand; the arguments
     * reach the constructor in the same order.
     */
    public static ShortsRepository newInstance(TvApiService transaction, MediaParametersFactory mediaParametersFactory, PlayerPool player) {
        return new ShortsRepository(transaction, mediaParametersFactory, player);
    }

    @Override
    public ShortsRepository get() {
        return newInstance(transactionProvider.get(), mediaParametersFactoryProvider.get(), playerProvider.get());
    }
}
