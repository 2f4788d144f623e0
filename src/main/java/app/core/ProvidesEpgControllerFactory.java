/*
 * A javax.inject Provider for EpgController: it stores the module and six dependency providers,
 * and each get() resolves them and passes them to the static provideEpgController, which calls
 * ControllerFactory.createEpgController and rejects a null result.
 */
package app.core;

import app.di.translation.AssetLabelsMapper;
import app.messagequeue.MessageQueueClient;
import app.stopmarker.TvApiService;
import javax.inject.Provider;
import translations.NewTranslationsEvent;
import kotlinx.coroutines.CoroutineScope;
import dagger.internal.Preconditions;

/**
 * Supplies EpgController through ControllerFactory.createEpgController. It depends on
 * BouquetController, which in turn needs EntitlementsRepository, so all three must be resolvable.
 */
public final class ProvidesEpgControllerFactory implements Provider<EpgController> {
    private final Provider<AssetLabelsMapper> dataMapperProvider;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final ControllerFactory module;
    private final Provider<NewTranslationsEvent> newTranslationsEventProvider;
    private final Provider<CoroutineScope> scopeProvider;
    /**
     * EpgController.loadBouquetChannels reads only through this BouquetController, so the bouquet
     * cache an EpgController sees belongs to whichever instance this provider yields.
     */
    private final Provider<BouquetController> bouquetControllerProvider;
    private final Provider<TvApiService> tvapiTransactionProvider;

    /**
     * The constructor order (module, API service, bouquet controller, message queue, mapper,
     * scope, translations event) differs from the field order. The create and provideEpgController
     * methods follow the constructor's order.
     */
    public ProvidesEpgControllerFactory(ControllerFactory controllerFactory, Provider<TvApiService> tvapiTransactionProvider, Provider<BouquetController> bouquetControllerProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<AssetLabelsMapper> dataMapperProvider, Provider<CoroutineScope> scopeProvider, Provider<NewTranslationsEvent> newTranslationsEventProvider) {
        // Only stores the providers; none is called until get(), so no BouquetController is built
        // when this factory is.
        this.module = controllerFactory;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.bouquetControllerProvider = bouquetControllerProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.dataMapperProvider = dataMapperProvider;
        this.scopeProvider = scopeProvider;
        this.newTranslationsEventProvider = newTranslationsEventProvider;
    }

    /**
     * Static entry that only calls the constructor, adding no checks or caching.
     */
    public static ProvidesEpgControllerFactory create(ControllerFactory controllerFactory, Provider<TvApiService> tvapiTransactionProvider, Provider<BouquetController> bouquetControllerProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<AssetLabelsMapper> dataMapperProvider, Provider<CoroutineScope> scopeProvider, Provider<NewTranslationsEvent> newTranslationsEventProvider) {
        return new ProvidesEpgControllerFactory(controllerFactory, tvapiTransactionProvider, bouquetControllerProvider, messageQueueProvider, dataMapperProvider, scopeProvider, newTranslationsEventProvider);
    }

    /**
     * For a caller holding resolved instances; nothing here caches the controller, so every call
     * asks the module afresh.
     */
    public static EpgController provideEpgController(ControllerFactory module, TvApiService tvapiTransaction, BouquetController bouquetController, MessageQueueClient messageQueue, AssetLabelsMapper dataMapper, CoroutineScope scope, NewTranslationsEvent newTranslationsEvent) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null, rather
        // than handing null to an injection site.
        return Preconditions.checkNotNullFromProvides(module.createEpgController(tvapiTransaction, bouquetController, messageQueue, dataMapper, scope, newTranslationsEvent));
    }

    /**
     * A BouquetController built by its provider during this call registers its cache-clear and
     * entitlements callbacks before the EpgController that uses it exists.
     */
    @Override // javax.inject.Provider
    public EpgController get() {
        // Providers are asked left to right, and createEpgController runs again on every
        // call.
        return provideEpgController(this.module, this.tvapiTransactionProvider.get(), this.bouquetControllerProvider.get(), this.messageQueueProvider.get(), this.dataMapperProvider.get(), this.scopeProvider.get(), this.newTranslationsEventProvider.get());
    }
}
