package app.account;

import app.di.module.AppPreferences;
import app.di3.PermissionManager;
import app.di3.Translator;

import features.AppConfigProvider;

import le.a_2;

public final class PermissionManagerInjector {
    private a_2<PermissionManager> permissionManagerProvider;

    private a_2<AppPreferences> sharedPrefsProvider;

    private a_2<Translator> translatorProvider;

    private a_2<AppConfigProvider> flavorConstantsProvider;

    /**
     * Writes straight into the TvApiSettingsFragment field. The fragment sees this
     * PermissionManager only after this call runs, and a later call replaces it.
     */
    public static void injectPermissionManager(TvApiSettingsFragment instance, PermissionManager permissionManager) {
        instance.permissionManager = permissionManager;
    }
}
