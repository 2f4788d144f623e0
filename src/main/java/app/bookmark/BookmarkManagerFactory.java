/*
 * Builds BookmarkManager objects from seven providers: preferences, the TV API service, the
 * translator, a shared flow of DeletableType events, a coroutine scope, the message-queue client
 * and the cache registry. create wraps the providers, and get resolves each one and passes the
 * values to newInstance, which calls the BookmarkManager constructor with the same arguments in
 * the same order. No manager is kept, so each get returns a new one. Whether managers share the
 * event flow, scope or registry depends only on what those providers return.
 */
package app.bookmark;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.di.module.AppPreferences;

import app.di3.Translator;

import app.stopmarker.TvApiService;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.MutableSharedFlow;

import app.messagequeue.MessageQueueClient;

import cache.CacheRegistry;

import javax.inject.Provider;

/**
 * A creational provider for {@link BookmarkManager}.
 */
public final class BookmarkManagerFactory implements Provider<BookmarkManager> {
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<TvApiService> transactionProvider;
    private final Provider<Translator> translatorProvider;
    /**
     * Supplies the MutableSharedFlow itself rather than a read-only view, so a manager built from
     * it can emit DeletableType events as well as collect them.
     */
    private final Provider<MutableSharedFlow<DeletableType>> deletableEventProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<CacheRegistry> cacheCleanerProvider;

    public BookmarkManagerFactory(Provider<AppPreferences> sharedPrefsProvider, Provider<TvApiService> transactionProvider,
                             Provider<Translator> translatorProvider, Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
                             Provider<CoroutineScope> scopeProvider, Provider<MessageQueueClient> messageQueueProvider,
                             Provider<CacheRegistry> cacheCleanerProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.transactionProvider = transactionProvider;
        this.translatorProvider = translatorProvider;
        this.deletableEventProvider = deletableEventProvider;
        this.scopeProvider = scopeProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    public static BookmarkManagerFactory create(Provider<AppPreferences> sharedPrefsProvider, Provider<TvApiService> transactionProvider,
                                           Provider<Translator> translatorProvider, Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
                                           Provider<CoroutineScope> scopeProvider, Provider<MessageQueueClient> messageQueueProvider,
                                           Provider<CacheRegistry> cacheCleanerProvider) {
        return new BookmarkManagerFactory(sharedPrefsProvider, transactionProvider, translatorProvider, deletableEventProvider,
                scopeProvider, messageQueueProvider, cacheCleanerProvider);
    }

    /**
     * The parameters whose names end in Provider hold resolved values, not javax.inject providers.
     * They go to the BookmarkManager constructor in the order given.
     */
    public static BookmarkManager newInstance(AppPreferences sharedPrefs, TvApiService transaction,
                                              Translator translatorProvider, MutableSharedFlow<DeletableType> deletableEventProvider,
                                              CoroutineScope scopeProvider, MessageQueueClient messageQueueProvider,
                                              CacheRegistry cacheCleanerProvider) {
        return new BookmarkManager(sharedPrefs, transaction, translatorProvider, deletableEventProvider, scopeProvider,
                messageQueueProvider, cacheCleanerProvider);
    }

    @Override
    public BookmarkManager get() {
        // Resolves all seven providers in constructor order on each call. If a provider throws, no
        // manager is built.
        return newInstance(sharedPrefsProvider.get(), transactionProvider.get(), translatorProvider.get(),
                deletableEventProvider.get(), scopeProvider.get(), messageQueueProvider.get(), cacheCleanerProvider.get());
    }
}
