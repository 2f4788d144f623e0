/*
 * Wraps ControllerFactory.createStopMarkerController as a Provider of MarkersController, built
 * from a StopMarkerRepository, a message queue client, a coroutine scope, app preferences and a
 * cache registry. The get method resolves the five providers in that order and passes the values,
 * with the stored module, to provideStopMarker, which rejects a null result. Each get builds a new
 * controller unless the module itself hands back a reused one.
 */
package app.core;

import app.di.module.AppPreferences;
import app.messagequeue.MessageQueueClient;
import app.stopmarker.StopMarkerRepository;
import cache.CacheRegistry;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import dagger.internal.Preconditions;

public final class ProvidesStopMarkerFactory implements Provider<MarkersController> {
    private final Provider<CacheRegistry> cacheCleanerProvider;
    private final ControllerFactory module;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<CoroutineScope> scopeProvider;
    /**
     * Supplies a StopMarkerRepository, not a transaction object. It is passed first to
     * createStopMarkerController.
     */
    private final Provider<StopMarkerRepository> tvapiStopMarkerTransactionProvider;

    public ProvidesStopMarkerFactory(ControllerFactory controllerFactory, Provider<StopMarkerRepository> tvapiStopMarkerTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CacheRegistry> cacheCleanerProvider) {
        this.module = controllerFactory;
        this.tvapiStopMarkerTransactionProvider = tvapiStopMarkerTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    public static ProvidesStopMarkerFactory create(ControllerFactory controllerFactory, Provider<StopMarkerRepository> tvapiStopMarkerTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CacheRegistry> cacheCleanerProvider) {
        return new ProvidesStopMarkerFactory(controllerFactory, tvapiStopMarkerTransactionProvider, messageQueueProvider, scopeProvider, sharedPrefsProvider, cacheCleanerProvider);
    }

    /**
     * Calls the module once and throws NullPointerException through checkNotNullFromProvides if
     * the module returns null, so get never yields null.
     */
    public static MarkersController provideStopMarker(ControllerFactory module, StopMarkerRepository tvapiStopMarkerTransaction, MessageQueueClient messageQueue, CoroutineScope scope, AppPreferences sharedPrefs, CacheRegistry cacheCleaner) {
        return Preconditions.checkNotNullFromProvides(module.createStopMarkerController(tvapiStopMarkerTransaction, messageQueue, scope, sharedPrefs, cacheCleaner));
    }

    @Override // javax.inject.Provider
    public MarkersController get() {
        // Providers are read left to right on every call, so each underlying provider is asked
        // again per get.
        return provideStopMarker(this.module, this.tvapiStopMarkerTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.cacheCleanerProvider.get());
    }
}
