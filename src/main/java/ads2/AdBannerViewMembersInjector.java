/*
 * Writes a supplied Translator straight into the translator field of the given AdBannerView
 * instance.
 */
package ads2;

import app.di3.Translator;

import javax.inject.Provider;

public final class AdBannerViewMembersInjector {
  private Provider<Translator> translatorProvider;

  public static void injectTranslator(AdBannerView instance, Translator translator) {
    instance.translator = translator;
  }
}
