package app.config;

import app.account.VersionInfo;
import app.di.module.AppPreferences;
import app.di3.Translator;

import features.AppConfigProvider;

import le.a_2;

public final class BuildInfoInjector {
    private a_2<VersionInfo> buildInfoProvider;

    private a_2<AppPreferences> sharedPrefsProvider;

    private a_2<AppConfigProvider> flavorConstantsProvider;

    private a_2<Translator> translatorProvider;

    /**
     * Writes the given VersionInfo directly into AboutFragment and replaces any value set before.
     */
    public static void injectBuildInfo(AboutFragment instance, VersionInfo buildInfo) {
        instance.buildInfoProvider = buildInfo;
    }
}
