/*
 * Gives the dependency graph a RecordingsController made by
 * ControllerFactory.createRecordingsController. get() asks each of the five providers for its
 * instance (TV API service, message queue client, coroutine scope, cache registry, app
 * preferences). It forwards them with the module to provideRecordingsController. That static
 * method wraps the module's result in checkNotNull, so a null controller surfaces as a
 * NullPointerException at the point of injection rather than later.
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
 * Supplies a RecordingsController by delegating to the module's createRecordingsController. Nothing is
 * kept here: every get() goes back to the module with freshly fetched dependencies.
 */
public final class ProvidesRecordingsControllerFactory implements Provider<RecordingsController> {
    /**
     * Held for the factory's lifetime; every get() delegates to it.
     */
    private final ControllerFactory module;
    private final Provider<TvApiService> tvapiTransactionProvider;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<CacheRegistry> cacheCleanerProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public ProvidesRecordingsControllerFactory(ControllerFactory module, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<CacheRegistry> cacheCleanerProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Same as calling the constructor; the static entry point takes an identical parameter order.
     */
    public static ProvidesRecordingsControllerFactory newProvidesRecordingsControllerFactory(ControllerFactory module, Provider<TvApiService> tvapiTransactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<CoroutineScope> scopeProvider, Provider<CacheRegistry> cacheCleanerProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new ProvidesRecordingsControllerFactory(module, tvapiTransactionProvider, messageQueueProvider, scopeProvider, cacheCleanerProvider, sharedPrefsProvider);
    }

    /**
     * Static form for a caller that already holds the five dependencies. Argument order must match
     * createRecordingsController.
     */
    public static RecordingsController provideRecordingsController(ControllerFactory module, TvApiService tvapi, MessageQueueClient messageQueue, CoroutineScope scope, CacheRegistry cacheCleaner, AppPreferences sharedPrefs) {
        // A null from the module is rejected here rather than returned to the injection site.
        return checkNotNull(module.createRecordingsController(tvapi, messageQueue, scope, cacheCleaner, sharedPrefs));
    }

    @Override
    public RecordingsController get() {
        // Dependencies are requested in parameter order each time, then the module builds the
        // controller from them.
        return provideRecordingsController(module, tvapiTransactionProvider.get(), messageQueueProvider.get(), scopeProvider.get(), cacheCleanerProvider.get(), sharedPrefsProvider.get());
    }
}
