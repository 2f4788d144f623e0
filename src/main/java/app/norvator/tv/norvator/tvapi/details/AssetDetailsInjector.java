/*
 * Static setters assign six dependencies straight into a DetailsAdapter's fields, one field per
 * call. Each setter is independent, so callers may run them in any order. None checks for null,
 * and a field keeps its previous value until its setter runs.
 */
package app.norvator.tv.norvator.tvapi.details;

import app.di.core.AssetDataCollector;

import app.di.module.AppPreferences;

import app.di3.Translator;

import app.seasonlabel.SeasonLabelProvider;

import features.AppConfigProvider;

import java.util.Locale;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

public final class AssetDetailsInjector {
  private Provider<AssetDataCollector> assetDataCollectorProvider;

  private Provider<AppConfigProvider> flavorConstantsProvider;

  private Provider<StateFlow<Locale>> preferredLocaleProvider;

  private Provider<SeasonLabelProvider> seriesVodSubtitleProvider;

  private Provider<AppPreferences> sharedPrefsProvider;

  private Provider<Translator> translatorProvider;

  public static void setAssetDataCollector(DetailsAdapter instance,
      AssetDataCollector assetDataCollector) {
    instance.assetDataCollector = assetDataCollector;
  }

  public static void setFlavorConstants(DetailsAdapter instance,
      AppConfigProvider flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }

  public static void setPreferredLocale(DetailsAdapter instance,
      StateFlow<Locale> preferredLocale) {
    instance.preferredLocale = preferredLocale;
  }

  /**
   * The value lands in the adapter field named seriesVodSubtitleProvider, which holds the
   * SeasonLabelProvider itself rather than a javax.inject Provider wrapping it.
   */
  public static void setSeriesVodSubtitle(DetailsAdapter instance,
      SeasonLabelProvider seriesVodSubtitle) {
    instance.seriesVodSubtitleProvider = seriesVodSubtitle;
  }

  public static void setSharedPrefs(DetailsAdapter instance, AppPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void setTranslator(DetailsAdapter instance, Translator translator) {
    instance.translator = translator;
  }
}
