/*
 * Assigns the configuration provider, the preferred-locale state flow and the translator straight
 * into a CastBottomSheet's fields, one static method per dependency, with no checks on the values.
 */
package app.ui.details;

import java.util.Locale;

import app.di3.Translator;

import features.AppConfigProvider;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

public final class CastBottomSheetMembersInjector {
    private Provider<AppConfigProvider> flavorConstantsProvider;
    private Provider<StateFlow<Locale>> prefferedLocaleProvider;
    private Provider<Translator> translatorProvider;

    /**
     * The config provider goes into the sheet's dependencies field.
     */
    public static void injectFlavorConstants(CastBottomSheet castBottomSheet, AppConfigProvider flavorConstants) {
        castBottomSheet.dependencies = flavorConstants;
    }

    /**
     * Stores the flow itself rather than its current value.
     */
    public static void injectLocale(CastBottomSheet castBottomSheet, StateFlow<Locale> stateFlow) {
        castBottomSheet.prefferedLocale = stateFlow;
    }

    public static void injectTranslator(CastBottomSheet castBottomSheet, Translator translator) {
        castBottomSheet.translator = translator;
    }
}
