package app.ui.details;

import java.util.Locale;

import app.di3.Translator;

import features.AppConfigProvider;

import le.a_2;

import xe.m0_2;

/**
 * Writes dependencies straight into CastBottomSheet fields; the provider fields here are not read
 * by any method in this class.
 */
public final class ConfigFieldInjector {
    private a_2<AppConfigProvider> flavorConstantsProvider;
    private a_2<m0_2<Locale>> prefferedLocaleProvider;
    private a_2<Translator> translatorProvider;

    /**
     * Each inject method overwrites the field on every call, storing null without a check.
     */
    public static void injectFlavorConstants(CastBottomSheet castBottomSheet, AppConfigProvider flavorConstants) {
        castBottomSheet.dependencies = flavorConstants;
    }

    public static void injectLocale(CastBottomSheet castBottomSheet, m0_2<Locale> stateFlow) {
        castBottomSheet.preferredLocale = stateFlow;
    }

    public static void injectTranslator(CastBottomSheet castBottomSheet, Translator translator) {
        castBottomSheet.translator = translator;
    }
}
