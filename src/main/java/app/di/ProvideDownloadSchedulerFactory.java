/*
 * Produces the ConnectionChangeListener that AppModule.provideDownloadScheduler builds from app
 * preferences, the resume and pause download use cases, the ConnectivityManager and a coroutine
 * scope. get() requests one instance from each of the five providers and forwards them, in
 * constructor order, through the static provideDownloadScheduler. That method uses
 * checkNotNullFromProvides to reject a null result from the module with a NullPointerException.
 * The declared result is the listener interface, so injection sites see only
 * ConnectionChangeListener whatever the module builds.
 */
package app.di;

import android.net.ConnectivityManager;

import app.di.module.AppPreferences;

import drm.PauseDownloadUseCase;

import drm.ResumeDownloadUseCase;

import connection.ConnectionChangeListener;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class ProvideDownloadSchedulerFactory implements Provider {
    private final AppModule module;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;
    private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    /**
     * Its value arrives in the module call as appScope.
     */
    private final Provider<CoroutineScope> scopeProvider;

    public ProvideDownloadSchedulerFactory(AppModule module, Provider<AppPreferences> sharedPrefsProvider, Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider, Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CoroutineScope> scopeProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
        this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.scopeProvider = scopeProvider;
    }

    /**
     * Static twin of the constructor, with identical parameter order.
     */
    public static ProvideDownloadSchedulerFactory create(AppModule module, Provider<AppPreferences> sharedPrefsProvider, Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider, Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CoroutineScope> scopeProvider) {
        return new ProvideDownloadSchedulerFactory(module, sharedPrefsProvider, resumeDownloadUseCaseProvider, pauseDownloadUseCaseProvider, connectivityManagerProvider, scopeProvider);
    }

    /**
     * Callable directly when all five values are already in hand; the module is invoked on every
     * call.
     */
    public static ConnectionChangeListener provideDownloadScheduler(AppModule module, AppPreferences appPreferences, ResumeDownloadUseCase resumeDownloadUseCase, PauseDownloadUseCase pauseDownloadUseCase, ConnectivityManager connectivityManager, CoroutineScope appScope) {
        return Preconditions.checkNotNullFromProvides(module.provideDownloadScheduler(appPreferences, resumeDownloadUseCase, pauseDownloadUseCase, connectivityManager, appScope));
    }

    @Override
    public ConnectionChangeListener get() {
        // Provider order here matches the module's parameter order: preferences, resume, pause,
        // connectivity, scope.
        return provideDownloadScheduler(module, sharedPrefsProvider.get(), resumeDownloadUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), connectivityManagerProvider.get(), scopeProvider.get());
    }
}
