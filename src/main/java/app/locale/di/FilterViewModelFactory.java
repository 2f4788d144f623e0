/*
 * Builds a FilterViewModel from preferences, a translator and a locale state flow, each taken from
 * its Provider when get() runs. create mirrors the constructor, and provideFilterViewModel builds
 * from ready instances.
 */
package app.locale.di;

import app.di.module.AppPreferences;
import app.di3.Translator;
import kotlinx.coroutines.flow.StateFlow;
import java.util.Locale;
import javax.inject.Provider;

public final class FilterViewModelFactory implements Provider<FilterViewModel> {
  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  public FilterViewModelFactory(Provider<AppPreferences> sharedPrefsProvider,
      Provider<Translator> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
  }

  public static FilterViewModelFactory create(Provider<AppPreferences> sharedPrefsProvider,
      Provider<Translator> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    return new FilterViewModelFactory(sharedPrefsProvider, translatorProvider, preferredLocaleProvider);
  }

  public static FilterViewModel provideFilterViewModel(AppPreferences sharedPrefs,
      Translator translator, StateFlow<Locale> preferredLocale) {
    return new FilterViewModel(sharedPrefs, translator, preferredLocale);
  }

  @Override
  public FilterViewModel get() {
    // Each call builds a new FilterViewModel, so its day list is fixed from the current date, the
    // day-range preferences and the locale flow's value at this moment.
    return provideFilterViewModel(sharedPrefsProvider.get(), translatorProvider.get(), preferredLocaleProvider.get());
  }
}
