/*
 * Assigns a Translator to a GenericActionsBottomSheetDialog's translator field through one static
 * method, storing the value as given.
 */
package login;

import app.di3.Translator;

import javax.inject.Provider;

public final class GenericActionsBottomSheetDialogMembersInjector {
    private Provider<Translator> translatorProvider;

    public static void injectTranslator(GenericActionsBottomSheetDialog genericActionsBottomSheet, Translator translator) {
        genericActionsBottomSheet.translator = translator;
    }
}
