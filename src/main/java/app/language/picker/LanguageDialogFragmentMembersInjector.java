/*
 * Sets the translator field of a LanguageDialogFragment directly from the value passed in.
 */
package app.language.picker;

import javax.inject.Provider;

import app.di3.Translator;

public final class LanguageDialogFragmentMembersInjector {
  private Provider<Translator> translatorProvider;
  public static void injectTranslator(LanguageDialogFragment instance, Translator translator) {
    instance.translator = translator;
  }
}
