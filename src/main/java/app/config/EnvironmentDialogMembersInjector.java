/*
 * Supplies static setters that write a TvApiService and a Translator straight into an
 * EnvironmentDialog's fields.
 */
package app.config;

import app.di3.Translator;
import app.stopmarker.TvApiService;

import javax.inject.Provider;

public final class EnvironmentDialogMembersInjector  {
    private Provider<Translator> translatorProvider;

    private Provider<TvApiService> transactionProvider;

    /**
     * Assigns the given value to the dialog's transaction field. A null instance throws a
     * NullPointerException.
     */
    public static void injectTransaction(EnvironmentDialog instance, TvApiService transaction) {
        instance.transaction = transaction;
    }

    public static void injectTranslator(EnvironmentDialog instance, Translator translator) {
        instance.translator = translator;
    }
}
