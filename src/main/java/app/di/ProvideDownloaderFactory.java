/*
 * Builds a DownloadManager2 on demand. get() pulls a value from each of seven providers and hands
 * them, with the AppModule, to the static provideDownloader, which calls the module and
 * null-checks the result. Nothing is cached, so each get() asks every provider and the module
 * again.
 */
package app.di;

import android.app.Application;
import android.net.ConnectivityManager;

import app.di3.Translator;

import app.network2.NetworkMonitor;

import app.ui.navbar.BackoffEvent;

import downloads.DownloadManager2;

import events.FullStorageEvent;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

/**
 * Provider is implemented raw; get() narrows the return type to DownloadManager2 through a
 * covariant override.
 */
public final class ProvideDownloaderFactory implements Provider {
    private final AppModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    /**
     * Named networkReceiverProvider but typed for NetworkMonitor; it fills the networkReceiver
     * parameter of provideDownloader.
     */
    private final Provider<NetworkMonitor> networkReceiverProvider;
    private final Provider<BackoffEvent> backoffEventProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<Translator> translatorProvider;
    private final Provider<FullStorageEvent> fullStorageEventProvider;

    /**
     * Stores the module and providers without calling them, so no dependency is created until
     * get() runs.
     */
    public ProvideDownloaderFactory(AppModule module, Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<NetworkMonitor> networkReceiverProvider, Provider<BackoffEvent> backoffEventProvider, Provider<CoroutineScope> scopeProvider, Provider<Translator> translatorProvider, Provider<FullStorageEvent> fullStorageEventProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.networkReceiverProvider = networkReceiverProvider;
        this.backoffEventProvider = backoffEventProvider;
        this.scopeProvider = scopeProvider;
        this.translatorProvider = translatorProvider;
        this.fullStorageEventProvider = fullStorageEventProvider;
    }

    /**
     * Static alias for the constructor, taking the same arguments in the same order.
     */
    public static ProvideDownloaderFactory create(AppModule module, Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<NetworkMonitor> networkReceiverProvider, Provider<BackoffEvent> backoffEventProvider, Provider<CoroutineScope> scopeProvider, Provider<Translator> translatorProvider, Provider<FullStorageEvent> fullStorageEventProvider) {
        return new ProvideDownloaderFactory(module, applicationProvider, connectivityManagerProvider, networkReceiverProvider, backoffEventProvider, scopeProvider, translatorProvider, fullStorageEventProvider);
    }

    @Override
    public DownloadManager2 get() {
        // Java evaluates arguments left to right, so providers are queried in this order:
        // application, connectivity manager, network monitor, backoff event, scope, translator,
        // full-storage event.
        return provideDownloader(module, applicationProvider.get(), connectivityManagerProvider.get(), networkReceiverProvider.get(), backoffEventProvider.get(), scopeProvider.get(), translatorProvider.get(), fullStorageEventProvider.get());
    }

    public static DownloadManager2 provideDownloader(AppModule instance, Application context, ConnectivityManager connectivityManager, NetworkMonitor networkReceiver, BackoffEvent tracker, CoroutineScope appScope, Translator translator, FullStorageEvent fullStorageEvent) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null, so this
        // method never hands back a null manager.
        return Preconditions.checkNotNullFromProvides(instance.provideDownloader(context, connectivityManager, networkReceiver, tracker, appScope, translator, fullStorageEvent));
    }
}
