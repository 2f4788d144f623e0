package app.di3;

import app.di.module.AppPreferences;
import app.player.language.TrackLanguageSelector;
import dagger.internal.Preconditions;
import java.util.Locale;
import javax.inject.Provider;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Supplies TrackLanguageSelector through the module's createLocaleStore, given the app locale as a
 * StateFlow and the preferences.
 */
public final class LocaleFactory implements Provider<TrackLanguageSelector> {
  private final AppModule module;

  private final Provider<StateFlow<Locale>> appLocaleProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public LocaleFactory(AppModule module, Provider<StateFlow<Locale>> appLocaleProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.module = module;
    this.appLocaleProvider = appLocaleProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static LocaleFactory create(AppModule module,
      Provider<StateFlow<Locale>> appLocaleProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new LocaleFactory(module, appLocaleProvider, sharedPrefsProvider);
  }

  public static TrackLanguageSelector provideLocale(AppModule instance, StateFlow<Locale> appLocale,
      AppPreferences sharedPrefs) {
    // The flow itself is passed, not its current value; no locale is read here.
    return Preconditions.<TrackLanguageSelector>checkNotNull(instance.createLocaleStore(appLocale, sharedPrefs));
  }

  @Override
  public TrackLanguageSelector get() {
    return provideLocale(module, appLocaleProvider.get(), sharedPrefsProvider.get());
  }
}
