package login;

import app.di3.Translator;

import le.a_2;

public final class TranslatorFieldInjector {
    private a_2<Translator> translatorProvider;

    /**
     * Assigns directly, replacing any earlier translator; null is not rejected.
     */
    public static void injectTranslator(GenericActionsBottomSheet genericActionsBottomSheet, Translator translator) {
        genericActionsBottomSheet.translator = translator;
    }
}
