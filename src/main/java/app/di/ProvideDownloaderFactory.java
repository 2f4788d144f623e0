package app.di;

import android.app.Application;
import android.net.ConnectivityManager;

import app.di3.Translator;

import app.network2.NetworkMonitor;

import app.ui.navbar.BackoffEvent;

import download.DownloadManager2;

import notification.FullStorageEvent;

public final class ProvideDownloaderFactory implements le.a_2 {
    private AppModule module;
    private le.a_2<Application> applicationProvider;
    private le.a_2<ConnectivityManager> connectivityManagerProvider;
    private le.a_2<NetworkMonitor> networkReceiverProvider;
    private le.a_2<BackoffEvent> backoffEventProvider;
    private le.a_2<ue.k0_2> scopeProvider;
    private le.a_2<Translator> translatorProvider;
    private le.a_2<FullStorageEvent> fullStorageEventProvider;

    @Override
    public DownloadManager2 get() {
        return provideDownloader(module, applicationProvider.get(), connectivityManagerProvider.get(), networkReceiverProvider.get(), backoffEventProvider.get(), scopeProvider.get(), translatorProvider.get(), fullStorageEventProvider.get());
    }

    /**
     * Arguments go to module.provideDownloader in the order listed here. The caller's get()
     * resolves every provider before this call, left to right, so a provider that throws stops the
     * remaining ones from being asked.
     */
    public static DownloadManager2 provideDownloader(AppModule instance, Application context, ConnectivityManager connectivityManager, NetworkMonitor networkReceiver, BackoffEvent tracker, ue.k0_2 appScope, Translator translator, FullStorageEvent fullStorageEvent) {
        return dd.e_2.e(instance.provideDownloader(context, connectivityManager, networkReceiver, tracker, appScope, translator, fullStorageEvent));
    }
}
