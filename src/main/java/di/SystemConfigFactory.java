/*
 * Builds a SystemConfig from a provision repository, a SystemPropertiesMerger and app preferences.
 * get reads the three providers in that order on every call and passes the values to the static
 * newInstance, which invokes the SystemConfig constructor. newFactory is a static entry point that
 * just calls the public constructor.
 */
package di;

import javax.inject.Provider;

import app.di.module.AppPreferences;

import app.login.di.ProvisionRepository;

import app.ui.navbar.SystemPropertiesMerger;

public final class SystemConfigFactory implements Provider {
  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<SystemPropertiesMerger> systemPropertiesMergerProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public SystemConfigFactory(Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<SystemPropertiesMerger> systemPropertiesMergerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.systemPropertiesMergerProvider = systemPropertiesMergerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public SystemConfig get() {
    // Argument order differs from the other factories here: the provision repository comes first
    // and preferences last.
    return newInstance(provisionRepositoryProvider.get(), systemPropertiesMergerProvider.get(), sharedPrefsProvider.get());
  }

  public static SystemConfigFactory newFactory(
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<SystemPropertiesMerger> systemPropertiesMergerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new SystemConfigFactory(provisionRepositoryProvider, systemPropertiesMergerProvider, sharedPrefsProvider);
  }

  /**
   * Lets a caller build a SystemConfig directly from values it already holds, skipping the
   * providers.
   */
  public static SystemConfig newInstance(ProvisionRepository provisionRepository,
      SystemPropertiesMerger systemPropertiesMerger, AppPreferences sharedPrefs) {
    return new SystemConfig(provisionRepository, systemPropertiesMerger, sharedPrefs);
  }
}
