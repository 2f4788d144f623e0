/*
 * Holds providers for four AboutFragment dependencies and offers a static setter that writes the
 * build info into the fragment.
 */
package app.config;

import app.account.VersionInfo;
import app.di.module.AppPreferences;
import app.di3.Translator;

import features.AppConfigProvider;

import javax.inject.Provider;

public final class AboutFragmentMembersInjector {
    private Provider<VersionInfo> buildInfoProvider;

    private Provider<AppPreferences> sharedPrefsProvider;

    private Provider<AppConfigProvider> flavorConstantsProvider;

    private Provider<Translator> translatorProvider;

    /**
     * Writes the given VersionInfo directly into AboutFragment and replaces any value set before.
     */
    public static void injectBuildInfo(AboutFragment instance, VersionInfo buildInfo) {
        // Package access to the field is enough, because AboutFragment is in this package without
        // an import.
        instance.buildInfoProvider = buildInfo;
    }
}
