/*
 * Supplies a FilterDividerDecoration built from the Application, an app configuration provider,
 * app preferences, a coroutine scope and an app state event source. The constructor or create
 * keeps five providers. The get method reads each provider once, in that order, and hands the
 * values to newInstance, which calls the FilterDividerDecoration constructor. Nothing is stored
 * between calls, so every get constructs a new object.
 */
package app.di.core;

import android.app.Application;

import features.AppConfigProvider;

import app.di.module.AppPreferences;
import app.ui.navbar.AppStateEvents;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

/**
 * Its only product is a FilterDividerDecoration, returned fresh from each get.
 */
public final class CoreServicesFactory implements Provider<FilterDividerDecoration> {
    private final Provider<Application> applicationProvider;
    /**
     * Yields an AppConfigProvider, which is passed as the second constructor argument.
     */
    private final Provider<AppConfigProvider> flavorConstantsProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<AppStateEvents> appStateEventProvider;

    public CoreServicesFactory(Provider<Application> applicationProvider, Provider<AppConfigProvider> flavorConstantsProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CoroutineScope> scopeProvider, Provider<AppStateEvents> appStateEventProvider) {
        this.applicationProvider = applicationProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.scopeProvider = scopeProvider;
        this.appStateEventProvider = appStateEventProvider;
    }

    public static CoreServicesFactory create(Provider<Application> applicationProvider, Provider<AppConfigProvider> flavorConstantsProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CoroutineScope> scopeProvider, Provider<AppStateEvents> appStateEventProvider) {
        return new CoreServicesFactory(applicationProvider, flavorConstantsProvider, sharedPrefsProvider, scopeProvider, appStateEventProvider);
    }

    public static FilterDividerDecoration newInstance(Application application, AppConfigProvider appConfigProvider, AppPreferences sharedPrefs, CoroutineScope scope, AppStateEvents appStateEvents) {
        return new FilterDividerDecoration(application, appConfigProvider, sharedPrefs, scope, appStateEvents);
    }

    @Override
    public FilterDividerDecoration get() {
        return newInstance(this.applicationProvider.get(), this.flavorConstantsProvider.get(), this.sharedPrefsProvider.get(), this.scopeProvider.get(), this.appStateEventProvider.get());
    }
}
