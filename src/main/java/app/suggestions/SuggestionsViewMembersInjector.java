/*
 * Static setters assign a SuggestionsView's asset data collector, preferred-locale flow and
 * translator by writing its fields directly, with no checks. Each call sets exactly one field, so
 * the fields can be injected independently and in any order.
 */
package app.suggestions;

import app.norvator.tv.norvator.player.suggestions.SuggestionsView;

import app.di.core.AssetDataCollector;

import app.di3.Translator;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;
import javax.inject.Provider;

public final class SuggestionsViewMembersInjector {
  private Provider<StateFlow<Locale>> preferredLocaleProvider;

  private Provider<AssetDataCollector> assetDataCollectorProvider;

  private Provider<Translator> translatorProvider;

  public static void injectAssetDataCollector(SuggestionsView instance,
      AssetDataCollector assetDataCollector) {
    instance.assetDataCollector = assetDataCollector;
  }

  /**
   * Stores the StateFlow itself rather than its current Locale, so the view can observe later
   * locale changes.
   */
  public static void injectPreferredLocale(SuggestionsView instance,
      StateFlow<Locale> preferredLocale) {
    instance.preferredLocale = preferredLocale;
  }

  public static void injectTranslator(SuggestionsView instance, Translator translator) {
    instance.translator = translator;
  }
}
