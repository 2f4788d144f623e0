package app.language.picker;

import le.a_2;

import app.di3.Translator;

public final class TranslatorInjector {
  private a_2<Translator> translatorProvider;
  /**
   * Writes the translator straight into the fragment's field, replacing any earlier value.
   */
  public static void injectTranslator(LanguageDialogFragment instance, Translator translator) {
    instance.translator = translator;
  }
}
