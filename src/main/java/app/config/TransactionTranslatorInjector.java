package app.config;

import app.di3.Translator;
import app.stopmarker.TvApiService;

import le.a_2;

public final class TransactionTranslatorInjector  {
    private a_2<Translator> translatorProvider;

    private a_2<TvApiService> transactionProvider;

    /**
     * Static setters write straight into EnvironmentDialog. Injecting twice keeps only the last
     * value.
     */
    public static void injectTransaction(EnvironmentDialog instance, TvApiService transaction) {
        instance.transaction = transaction;
    }

    public static void injectTranslator(EnvironmentDialog instance, Translator translator) {
        instance.translator = translator;
    }
}
