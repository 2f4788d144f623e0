/*
 * Declares provider fields for four TvApiSettingsFragment dependencies, plus a static method that
 * sets the fragment's permissionManager field directly.
 */
package app.account;

import app.di.module.AppPreferences;
import app.di3.PermissionManager;
import app.di3.Translator;

import features.AppConfigProvider;

import javax.inject.Provider;

public final class TvApiSettingsFragmentMembersInjector {
    private Provider<PermissionManager> permissionManagerProvider;

    private Provider<AppPreferences> sharedPrefsProvider;

    private Provider<Translator> translatorProvider;

    private Provider<AppConfigProvider> flavorConstantsProvider;

    /**
     * Writes straight to the fragment's field, so that field must be visible from this package.
     * Passing a null instance throws a NullPointerException.
     */
    public static void injectPermissionManager(TvApiSettingsFragment instance, PermissionManager permissionManager) {
        instance.permissionManager = permissionManager;
    }
}
