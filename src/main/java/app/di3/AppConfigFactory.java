package app.di3;

import android.app.Application;

import app.di.module.AppPreferences;
import app.di.module.DpConfigModel;

import dd.e_2;

import le.a_2;

/**
 * The module is fixed at construction, while the other three inputs are looked up lazily on every
 * get().
 */
public final class AppConfigFactory implements a_2 {
    private final AppModule module;

    private final a_2<Application> applicationProvider;

    private final a_2<AppPreferences> sharedPrefsProvider;

    private final a_2<DpConfigModel> dpConfigModelProvider;

    public AppConfigFactory(AppModule module, a_2<Application> applicationProvider,
            a_2<AppPreferences> sharedPrefsProvider,
            a_2<DpConfigModel> dpConfigModelProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.dpConfigModelProvider = dpConfigModelProvider;
    }

    public static AppConfigFactory create(AppModule module,
            a_2<Application> applicationProvider,
            a_2<AppPreferences> sharedPrefsProvider,
            a_2<DpConfigModel> dpConfigModelProvider) {
        return new AppConfigFactory(module, applicationProvider, sharedPrefsProvider, dpConfigModelProvider);
    }

    /**
     * Needs the Application as well as prefs and the DP config model. get() fetches all three in
     * that order before the module builds the PermissionManager.
     */
    public static PermissionManager provideAppConfig(AppModule module, Application application,
            AppPreferences sharedPrefs, DpConfigModel dpConfigModel) {
        return e_2.e(module.createPermissionManager(application,sharedPrefs,dpConfigModel));
    }

    @Override
    public PermissionManager get() {
        return provideAppConfig(module, applicationProvider.get(), sharedPrefsProvider.get(), dpConfigModelProvider.get());
    }
}
