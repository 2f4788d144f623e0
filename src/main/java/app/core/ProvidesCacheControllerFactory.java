/*
 * Builds a CacheController on demand by handing the module's createCacheController one instance
 * from each of five dependency providers. get() pulls those instances in a fixed order (TV API
 * service, message queue, coroutine scope, cache registry, preferences) and routes them through
 * the static provideCacheController. A caller that already holds the values can call that static
 * method directly. A null result from the module is never passed on, because checkNotNull turns it
 * into a NullPointerException.
 */
package app.core;

import app.di.module.AppPreferences;
import app.messagequeue.MessageQueueClient;
import app.stopmarker.TvApiService;
import cache.CacheRegistry;
import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

/**
 * Supplies a CacheController through createCacheController. It takes the same five dependencies,
 * in the same order, as ProvidesRecordingsControllerFactory.
 */
public final class ProvidesCacheControllerFactory implements Provider<CacheController> {
    /**
     * The module that actually builds the controller; this class only gathers its arguments.
     */
    private final ControllerFactory module;
    private final Provider<TvApiService> tvapiTransactionProvider;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<CacheRegistry> cacheCleanerProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public ProvidesCacheControllerFactory(ControllerFactory module, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<CacheRegistry> cacheCleanerProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Equivalent to the constructor; takes the module and the five providers in the same order.
     */
    public static ProvidesCacheControllerFactory newProvidesCacheControllerFactory(ControllerFactory module, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<CacheRegistry> cacheCleanerProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new ProvidesCacheControllerFactory(module, tvapiTransactionProvider, messageQueueProvider, scopeProvider, cacheCleanerProvider, sharedPrefsProvider);
    }

    /**
     * Usable without a factory instance when the five values are already resolved; the module is
     * called to build a controller on every call.
     */
    public static CacheController provideCacheController(ControllerFactory module, TvApiService tvapi, MessageQueueClient messageQueue, CoroutineScope scope, CacheRegistry cacheCleaner, AppPreferences sharedPrefs) {
        return checkNotNull(module.createCacheController(tvapi, messageQueue, scope, cacheCleaner, sharedPrefs));
    }

    @Override
    public CacheController get() {
        // Each provider is asked once per call, in parameter order, before the module runs.
        return provideCacheController(module, tvapiTransactionProvider.get(), messageQueueProvider.get(), scopeProvider.get(), cacheCleanerProvider.get(), sharedPrefsProvider.get());
    }
}
