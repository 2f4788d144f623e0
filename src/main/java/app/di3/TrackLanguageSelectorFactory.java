package app.di3;

import app.di.module.AppPreferences;
import app.player.language.TrackLanguageSelector;
import dagger.internal.Preconditions;
import java.util.Locale;
import javax.inject.Provider;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Supplies TrackLanguageSelector through the module's createTrackLanguageSelector, given the app locale as a
 * StateFlow and the preferences.
 */
public final class TrackLanguageSelectorFactory implements Provider<TrackLanguageSelector> {
  private final AppModule module;

  private final Provider<StateFlow<Locale>> appLocaleProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public TrackLanguageSelectorFactory(AppModule module, Provider<StateFlow<Locale>> appLocaleProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.module = module;
    this.appLocaleProvider = appLocaleProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static TrackLanguageSelectorFactory create(AppModule module,
      Provider<StateFlow<Locale>> appLocaleProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new TrackLanguageSelectorFactory(module, appLocaleProvider, sharedPrefsProvider);
  }

  public static TrackLanguageSelector provideTrackLanguageSelector(AppModule instance, StateFlow<Locale> appLocale,
      AppPreferences sharedPrefs) {
    // The flow itself is passed, not its current value; no locale is read here.
    return Preconditions.<TrackLanguageSelector>checkNotNull(instance.createTrackLanguageSelector(appLocale, sharedPrefs));
  }

  @Override
  public TrackLanguageSelector get() {
    return provideTrackLanguageSelector(module, appLocaleProvider.get(), sharedPrefsProvider.get());
  }
}
