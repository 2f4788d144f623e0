/*
 * Static setters write a locale flow and a translator straight into a TrackNameFormatter's fields,
 * with no null check and no provider lookup.
 */
package app.norvator.tv.norvator.playback.exo2;

import app.di3.Translator;

import java.util.Locale;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

public final class ExoPlayerFieldInjector {
  private Provider<StateFlow<Locale>> prefferedLocaleProvider;

  private Provider<Translator> translatorProvider;

  /**
   * A StateFlow always holds a current value, so the formatter can read the latest locale at any
   * time.
   */
  public static void setPreferredLocale(TrackNameFormatter instance, StateFlow<Locale> preferredLocale) {
    instance.prefferedLocale = preferredLocale;
  }

  public static void setTranslator(TrackNameFormatter instance, Translator translator) {
    instance.translator = translator;
  }
}
