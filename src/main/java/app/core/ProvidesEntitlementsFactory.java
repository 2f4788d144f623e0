/*
 * Adapts ControllerFactory.createEntitlementsRepository into a javax.inject Provider, so a
 * dependency graph can obtain an EntitlementsRepository on demand. The constructor or create
 * stores one module object and seven dependency providers. The get method pulls a value from each
 * provider and hands them to the static provideEntitlements, which calls the module and rejects a
 * null result. Nothing is cached here, so whether callers share one repository depends on the
 * module and on how this provider is wrapped.
 */
package app.core;

import app.di.module.AppPreferences;
import app.di.module.BroadcastIntentMap;
import app.di3.AppComponent;
import app.messagequeue.MessageQueueClient;
import app.stopmarker.TvApiService;
import cache.CacheRegistry;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import dagger.internal.Preconditions;

/**
 * Supplies EntitlementsRepository through ControllerFactory.createEntitlementsRepository. The result
 * is consumed by the BouquetController factory.
 */
public final class ProvidesEntitlementsFactory implements Provider<EntitlementsRepository> {
    private final Provider<BroadcastIntentMap> broadcastIntentMapProvider;
    private final Provider<CacheRegistry> cacheCleanerProvider;
    private final Provider<AppComponent> dataProvider;
    /**
     * Held directly rather than through a Provider, so every get calls
     * createEntitlementsRepository on this one instance.
     */
    private final ControllerFactory module;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<TvApiService> tvapiTransactionProvider;

    /**
     * Parameter order differs from the field declaration order. The create and provideEntitlements
     * methods follow this parameter order, and the values are passed by position to
     * createEntitlementsRepository, from tvapiTransaction through broadcastIntentMap.
     */
    public ProvidesEntitlementsFactory(ControllerFactory controllerFactory, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CacheRegistry> cacheCleanerProvider, Provider<AppComponent> dataProvider, Provider<BroadcastIntentMap> broadcastIntentMapProvider) {
        this.module = controllerFactory;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.dataProvider = dataProvider;
        this.broadcastIntentMapProvider = broadcastIntentMapProvider;
    }

    public static ProvidesEntitlementsFactory create(ControllerFactory controllerFactory, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CacheRegistry> cacheCleanerProvider, Provider<AppComponent> dataProvider, Provider<BroadcastIntentMap> broadcastIntentMapProvider) {
        return new ProvidesEntitlementsFactory(controllerFactory, tvapiTransactionProvider, messageQueueProvider, scopeProvider, sharedPrefsProvider, cacheCleanerProvider, dataProvider, broadcastIntentMapProvider);
    }

    /**
     * Usable without a factory instance when plain values are already at hand. If
     * createEntitlementsRepository returns null, checkNotNullFromProvides throws a
     * NullPointerException, so null is never passed on to the caller.
     */
    public static EntitlementsRepository provideEntitlements(ControllerFactory module, TvApiService tvapiTransaction, MessageQueueClient messageQueue, CoroutineScope scope, AppPreferences sharedPrefs, CacheRegistry cacheCleaner, AppComponent data, BroadcastIntentMap broadcastIntentMap) {
        return Preconditions.checkNotNullFromProvides(module.createEntitlementsRepository(tvapiTransaction, messageQueue, scope, sharedPrefs, cacheCleaner, data, broadcastIntentMap));
    }

    @Override // javax.inject.Provider
    public EntitlementsRepository get() {
        // Each call fetches all seven dependencies left to right and invokes
        // createEntitlementsRepository again, with the same module object every time.
        return provideEntitlements(this.module, this.tvapiTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.cacheCleanerProvider.get(), this.dataProvider.get(), this.broadcastIntentMapProvider.get());
    }
}
