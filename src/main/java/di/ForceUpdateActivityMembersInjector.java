/*
 * Writes a Translator into a ForceUpdateActivity through a static method, so injection needs no
 * injector instance.
 */
package di;

import app.norvator.tv.norvator.login.ForceUpdateActivity;

import app.di3.Translator;

import javax.inject.Provider;

public final class ForceUpdateActivityMembersInjector {
  private Provider<Translator> translatorProvider;

  public static void injectTranslator(ForceUpdateActivity instance, Translator translator) {
    instance.translator = translator;
  }
}
