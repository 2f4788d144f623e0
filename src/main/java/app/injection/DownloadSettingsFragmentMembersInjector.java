/*
 * Static helper that writes a supplied Translator into a DownloadSettingsFragment's settings
 * field.
 */
package app.injection;

import javax.inject.Provider;

import app.di3.Translator;

public final class DownloadSettingsFragmentMembersInjector {
   private Provider<Translator> translatorProvider;

   public static void injectTranslator(DownloadSettingsFragment downloadSettingsFragment, Translator translator) {
      downloadSettingsFragment.settings = translator;
   }
}
