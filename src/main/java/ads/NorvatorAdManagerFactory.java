/*
 * Builds NorvatorAdManager instances from six javax.inject providers: create wraps the providers
 * in a factory, and get resolves each provider and hands the values to newNorvatorAdManager, which
 * calls the manager's constructor. The factory keeps no manager of its own, so every get call
 * yields a new one. Whether managers share a dependency rests only on what the providers return.
 */
package ads;

import android.app.Application;

import app.norvator.tv.norvator.model.account.UserDataProvider;

import app.di.module.AppPreferences;

import kotlinx.coroutines.CoroutineScope;

import network.RequestsHelper;

import features.AppConfigProvider;

import javax.inject.Provider;

public final class NorvatorAdManagerFactory implements Provider<NorvatorAdManager> {
    /**
     * The fields are declared in a different order from the constructor parameters; the
     * assignments below pair them by name, not by position.
     */
    private final Provider<Application> applicationProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<RequestsHelper> requestsHelperProvider;
    private final Provider<UserDataProvider> userDataProvider;
    private final Provider<AppConfigProvider> flavorConstantsProvider;

    /**
     * The order is application, preferences, user data, requests helper, scope, flavor constants.
     * create, get and newNorvatorAdManager all follow it.
     */
    public NorvatorAdManagerFactory(Provider<Application> applicationProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<UserDataProvider> userDataProvider, Provider<RequestsHelper> requestsHelperProvider, Provider<CoroutineScope> scopeProvider, Provider<AppConfigProvider> flavorConstantsProvider) {
        this.applicationProvider = applicationProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.userDataProvider = userDataProvider;
        this.requestsHelperProvider = requestsHelperProvider;
        this.scopeProvider = scopeProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    @Override // javax.inject.Provider
    public NorvatorAdManager get() {
        return newNorvatorAdManager(this.applicationProvider.get(), this.sharedPrefsProvider.get(), this.userDataProvider.get(), this.requestsHelperProvider.get(), this.scopeProvider.get(), this.flavorConstantsProvider.get());
    }

    public static NorvatorAdManagerFactory create(Provider<Application> applicationProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<UserDataProvider> userDataProvider, Provider<RequestsHelper> requestsHelperProvider, Provider<CoroutineScope> scopeProvider, Provider<AppConfigProvider> flavorConstantsProvider) {
        return new NorvatorAdManagerFactory(applicationProvider, sharedPrefsProvider, userDataProvider, requestsHelperProvider, scopeProvider, flavorConstantsProvider);
    }

    /**
     * Lets a caller with resolved values build a manager without providers; the arguments pass to
     * the constructor unchanged and in the same order.
     */
    public static NorvatorAdManager newNorvatorAdManager(Application application, AppPreferences appPreferences, UserDataProvider userDataProvider, RequestsHelper requestsHelper, CoroutineScope coroutineScope, AppConfigProvider appConfigProvider) {
        return new NorvatorAdManager(application, appPreferences, userDataProvider, requestsHelper, coroutineScope, appConfigProvider);
    }
}
