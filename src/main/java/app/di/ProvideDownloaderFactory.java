package app.di;

import android.app.Application;
import android.net.ConnectivityManager;

import app.di3.Translator;

import app.network2.NetworkMonitor;

import app.ui.navbar.BackoffEvent;

import download.DownloadManager2;

import events.FullStorageEvent;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class ProvideDownloaderFactory implements Provider {
    private AppModule module;
    private Provider<Application> applicationProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<NetworkMonitor> networkReceiverProvider;
    private Provider<BackoffEvent> backoffEventProvider;
    private Provider<CoroutineScope> scopeProvider;
    private Provider<Translator> translatorProvider;
    private Provider<FullStorageEvent> fullStorageEventProvider;

    @Override
    public DownloadManager2 get() {
        return provideDownloader(module, applicationProvider.get(), connectivityManagerProvider.get(), networkReceiverProvider.get(), backoffEventProvider.get(), scopeProvider.get(), translatorProvider.get(), fullStorageEventProvider.get());
    }

    /**
     * Arguments go to module.provideDownloader in the order listed here. The caller's get()
     * resolves every provider before this call, left to right, so a provider that throws stops the
     * remaining ones from being asked.
     */
    public static DownloadManager2 provideDownloader(AppModule instance, Application context, ConnectivityManager connectivityManager, NetworkMonitor networkReceiver, BackoffEvent tracker, CoroutineScope appScope, Translator translator, FullStorageEvent fullStorageEvent) {
        return Preconditions.checkNotNullFromProvides(instance.provideDownloader(context, connectivityManager, networkReceiver, tracker, appScope, translator, fullStorageEvent));
    }
}
