/*
 * Produces a PermissionManager for injection. get() resolves the application, the preferences and
 * the DpConfigModel from its providers. It hands them, with the module, to
 * providePermissionManager, which calls the module's createPermissionManager and rejects a null
 * result. The static create and providePermissionManager methods let callers build the factory, or
 * obtain an instance from values they already hold, without going through get().
 */
package app.di3;

import android.app.Application;

import app.di.module.AppPreferences;
import app.di.module.DpConfigModel;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, yet get() declares PermissionManager as its return type, which
 * Java accepts as a covariant override of Object get().
 */
public final class PermissionManagerFactory implements Provider {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<AppPreferences> sharedPrefsProvider;

    private final Provider<DpConfigModel> dpConfigModelProvider;

    public PermissionManagerFactory(AppModule module, Provider<Application> applicationProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<DpConfigModel> dpConfigModelProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.dpConfigModelProvider = dpConfigModelProvider;
    }

    public static PermissionManagerFactory create(AppModule module,
            Provider<Application> applicationProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<DpConfigModel> dpConfigModelProvider) {
        return new PermissionManagerFactory(module, applicationProvider, sharedPrefsProvider, dpConfigModelProvider);
    }

    public static PermissionManager providePermissionManager(AppModule module, Application application,
            AppPreferences sharedPrefs, DpConfigModel dpConfigModel) {
        // checkNotNullFromProvides throws NullPointerException when createPermissionManager
        // returns null, so get() never hands out null.
        return Preconditions.checkNotNullFromProvides(module.createPermissionManager(application,sharedPrefs,dpConfigModel));
    }

    @Override
    public PermissionManager get() {
        return providePermissionManager(module, applicationProvider.get(), sharedPrefsProvider.get(), dpConfigModelProvider.get());
    }
}
