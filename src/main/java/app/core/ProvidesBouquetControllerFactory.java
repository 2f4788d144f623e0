/*
 * A javax.inject Provider that builds a BouquetController from seven dependency providers and the
 * ControllerFactory module. The constructor and create only store the providers; get() resolves
 * each one and hands the instances to the static provideBouquetController, which calls the module
 * and checks the result.
 */
package app.core;

import app.di.module.AppPreferences;
import app.messagequeue.MessageQueueClient;
import app.stopmarker.TvApiService;
import cache.CacheRegistry;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineDispatcher;
import dagger.internal.Preconditions;

/**
 * Supplies BouquetController through ControllerFactory.createBouquetController. The module is held
 * directly rather than through a Provider, so the same module object serves every get().
 */
public final class ProvidesBouquetControllerFactory implements Provider<BouquetController> {
    /**
     * These are providers rather than instances, so each dependency is looked up only when get()
     * runs, and looked up again on every call.
     */
    private final Provider<CacheRegistry> cacheCleanerProvider;
    private final Provider<CoroutineDispatcher> dispatcherProvider;
    private final Provider<EntitlementsRepository> entitlementsControllerProvider;
    private final ControllerFactory module;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<TvApiService> tvapiTransactionProvider;

    /**
     * The constructor order (module, API service, message queue, entitlements, scope, preferences,
     * dispatcher, cache registry) differs from the field order. The create and provideBouquetController
     * methods use the constructor's order.
     */
    public ProvidesBouquetControllerFactory(ControllerFactory controllerFactory, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<EntitlementsRepository> entitlementsControllerProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<CacheRegistry> cacheCleanerProvider) {
        // Only assignments: no provider is called here, so building the factory resolves nothing
        // and cannot fail on a missing dependency.
        this.module = controllerFactory;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.entitlementsControllerProvider = entitlementsControllerProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    /**
     * Static entry that only calls the constructor; it adds no checks or caching.
     */
    public static ProvidesBouquetControllerFactory create(ControllerFactory controllerFactory, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<EntitlementsRepository> entitlementsControllerProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<CacheRegistry> cacheCleanerProvider) {
        return new ProvidesBouquetControllerFactory(controllerFactory, tvapiTransactionProvider, messageQueueProvider, entitlementsControllerProvider, scopeProvider, sharedPrefsProvider, dispatcherProvider, cacheCleanerProvider);
    }

    /**
     * Usable without a factory object when the caller already has every instance; the dispatcher
     * passed here is the one BouquetController's loadBouquetChannels switches to for each load.
     */
    public static BouquetController provideBouquetController(ControllerFactory module, TvApiService tvapiTransaction, MessageQueueClient messageQueue, EntitlementsRepository entitlementsController, CoroutineScope scope, AppPreferences sharedPrefs, CoroutineDispatcher dispatcher, CacheRegistry cacheCleaner) {
        // checkNotNullFromProvides throws NullPointerException when createBouquetController
        // returns null, so no caller receives a null controller.
        return Preconditions.checkNotNullFromProvides(module.createBouquetController(tvapiTransaction, messageQueue, entitlementsController, scope, sharedPrefs, dispatcher, cacheCleaner));
    }

    /**
     * The result is not stored: unless the module hands back the same object, two calls give two
     * BouquetControllers, each with its own kept bouquet, its own mutex and its own callbacks
     * registered on the cache registry and the entitlements repository.
     */
    @Override // javax.inject.Provider
    public BouquetController get() {
        // Each call invokes createBouquetController again with freshly fetched dependencies. It
        // also asks the entitlements provider, so an EntitlementsRepository must be obtainable
        // first.
        return provideBouquetController(this.module, this.tvapiTransactionProvider.get(), this.messageQueueProvider.get(), this.entitlementsControllerProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.dispatcherProvider.get(), this.cacheCleanerProvider.get());
    }
}
