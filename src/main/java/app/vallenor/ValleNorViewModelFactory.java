/*
 * Wires a ValleNorViewModel from a preferences provider and a settings repository provider: get()
 * passes one value from each to the static provideValleNorViewModel, which can also be called
 * directly; create only calls the constructor.
 */
package app.vallenor;

import app.di.module.AppPreferences;
import javax.inject.Provider;
import settings.SettingsRepository;

/**
 * Supplies a new ValleNorViewModel on every get(), built from the preferences and the
 * settings repository.
 */
public final class ValleNorViewModelFactory implements Provider<ValleNorViewModel> {
  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<SettingsRepository> settingsManagerProvider;

  public ValleNorViewModelFactory(Provider<AppPreferences> sharedPrefsProvider,
      Provider<SettingsRepository> settingsManagerProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static ValleNorViewModelFactory create(Provider<AppPreferences> sharedPrefsProvider,
      Provider<SettingsRepository> settingsManagerProvider) {
    return new ValleNorViewModelFactory(sharedPrefsProvider, settingsManagerProvider);
  }

  public static ValleNorViewModel provideValleNorViewModel(AppPreferences sharedPrefs,
      SettingsRepository settingsManager) {
    return new ValleNorViewModel(sharedPrefs, settingsManager);
  }

  @Override
  public ValleNorViewModel get() {
    // Both providers are asked again on every call, so whether two view models share the same
    // preferences or repository depends on how those providers are scoped.
    return provideValleNorViewModel(sharedPrefsProvider.get(), settingsManagerProvider.get());
  }
}
