package app.di;

import android.net.ConnectivityManager;

import app.di.module.AppPreferences;

import drm.PauseDownloadUseCase;

import drm.ResumeDownloadUseCase;

import connection.ConnectionChangeListener;

/**
 * Builds a ConnectionChangeListener through module.provideDownloadScheduler from preferences, the
 * resume and pause use cases, the connectivity manager and the scope.
 */
public final class ProvideDownloadControllerFactory implements le.a_2 {
    private final AppModule module;
    private final le.a_2<AppPreferences> sharedPrefsProvider;
    private final le.a_2<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;
    private final le.a_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
    private final le.a_2<ConnectivityManager> connectivityManagerProvider;
    private final le.a_2<ue.k0_2> scopeProvider;

    /**
     * Only stores the providers, without resolving or null-checking them. Nothing is fetched until
     * get() runs.
     */
    public ProvideDownloadControllerFactory(AppModule module, le.a_2<AppPreferences> sharedPrefsProvider, le.a_2<ResumeDownloadUseCase> resumeDownloadUseCaseProvider, le.a_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider, le.a_2<ConnectivityManager> connectivityManagerProvider, le.a_2<ue.k0_2> scopeProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
        this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.scopeProvider = scopeProvider;
    }

    /**
     * Static equivalent of the constructor, with the same argument order.
     */
    public static ProvideDownloadControllerFactory create(AppModule module, le.a_2<AppPreferences> sharedPrefsProvider, le.a_2<ResumeDownloadUseCase> resumeDownloadUseCaseProvider, le.a_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider, le.a_2<ConnectivityManager> connectivityManagerProvider, le.a_2<ue.k0_2> scopeProvider) {
        return new ProvideDownloadControllerFactory(module, sharedPrefsProvider, resumeDownloadUseCaseProvider, pauseDownloadUseCaseProvider, connectivityManagerProvider, scopeProvider);
    }

    public static ConnectionChangeListener provideDownloadController(AppModule module, AppPreferences appPreferences, ResumeDownloadUseCase resumeDownloadUseCase, PauseDownloadUseCase pauseDownloadUseCase, ConnectivityManager connectivityManager, ue.k0_2 appScope) {
        return dd.e_2.e(module.provideDownloadScheduler(appPreferences, resumeDownloadUseCase, pauseDownloadUseCase, connectivityManager, appScope));
    }

    /**
     * Each call resolves all five providers, left to right, and asks the module for a listener
     * again. Whether the result is the same instance depends on the module and the providers.
     */
    @Override
    public ConnectionChangeListener get() {
        return provideDownloadController(module, sharedPrefsProvider.get(), resumeDownloadUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), connectivityManagerProvider.get(), scopeProvider.get());
    }
}
