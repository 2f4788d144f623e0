/*
 * Builds an AssetDataCollector from four providers: the TV API service, the episode collection
 * string, the markers controller and the asset owners cache. get() asks each provider once and
 * passes the values to newInstance. newInstance constructs a fresh collector every time, so two
 * get() calls never return the same object. The fields are declared in a different order from the
 * constructor's parameters. Only the parameter order of the constructor and newInstance matters,
 * and it matches AssetDataCollector's own.
 */
package app.di.core;

import app.core.MarkersController;
import app.stopmarker.TvApiService;
import javax.inject.Provider;

public final class AssetDataCollectorFactory implements Provider<AssetDataCollector> {
    /**
     * A plain String binding, passed on as the collection argument of detailsCollectionRows when a
     * series' first episode is looked up.
     */
    private final Provider<String> episodeCollectionProvider;
    private final Provider<MarkersController> markersControllerProvider;
    private final Provider<AssetOwnersCache> ownersUseCaseProvider;
    private final Provider<TvApiService> tvapiTransactionProvider;

    public AssetDataCollectorFactory(Provider<TvApiService> tvapiTransactionProvider, Provider<String> episodeCollectionProvider, Provider<MarkersController> markersControllerProvider, Provider<AssetOwnersCache> ownersUseCaseProvider) {
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.episodeCollectionProvider = episodeCollectionProvider;
        this.markersControllerProvider = markersControllerProvider;
        this.ownersUseCaseProvider = ownersUseCaseProvider;
    }

    public static AssetDataCollectorFactory create(Provider<TvApiService> tvapiTransactionProvider, Provider<String> episodeCollectionProvider, Provider<MarkersController> markersControllerProvider, Provider<AssetOwnersCache> ownersUseCaseProvider) {
        return new AssetDataCollectorFactory(tvapiTransactionProvider, episodeCollectionProvider, markersControllerProvider, ownersUseCaseProvider);
    }

    public static AssetDataCollector newInstance(TvApiService tvapiTransaction, String episodeCollection, MarkersController markersController, AssetOwnersCache ownersUseCase) {
        return new AssetDataCollector(tvapiTransaction, episodeCollection, markersController, ownersUseCase);
    }

    @Override // javax.inject.Provider
    public AssetDataCollector get() {
        return newInstance(this.tvapiTransactionProvider.get(), this.episodeCollectionProvider.get(), this.markersControllerProvider.get(), this.ownersUseCaseProvider.get());
    }
}
