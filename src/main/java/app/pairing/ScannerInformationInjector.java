/*
 * Sets the translator field of a ScannerInformationActivity directly from the value passed in.
 */
package app.pairing;

import app.norvator.tv.norvator.login.qr.ScannerInformationActivity;

import javax.inject.Provider;

import app.di3.Translator;

public final class ScannerInformationInjector {
  private Provider<Translator> translatorProvider;
  public static void injectTranslator(ScannerInformationActivity instance, Translator translator) {
    instance.translator = translator;
  }
}
