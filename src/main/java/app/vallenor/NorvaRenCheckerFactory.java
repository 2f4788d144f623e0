/*
 * Wires a NorvaRenChecker from three providers: get() reads each provider once and hands the
 * values to the static provideNorvaRenChecker, which can also be called directly with ready
 * values; create only calls the constructor.
 */
package app.vallenor;

import app.di3.PinService;
import javax.inject.Provider;
import settings.SettingsRepository;

/**
 * Supplies a new NorvaRenChecker on every get().
 */
public final class NorvaRenCheckerFactory implements Provider<NorvaRenChecker> {
  private final Provider<SettingsRepository> settingsManagerProvider;

  private final Provider<Boolean> parentalControlEnabledProvider;

  private final Provider<PinService> parentalControlDataAccessProvider;

  public NorvaRenCheckerFactory(Provider<SettingsRepository> settingsManagerProvider,
      Provider<Boolean> parentalControlEnabledProvider,
      Provider<PinService> parentalControlDataAccessProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.parentalControlEnabledProvider = parentalControlEnabledProvider;
    this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
  }

  public static NorvaRenCheckerFactory create(Provider<SettingsRepository> settingsManagerProvider,
      Provider<Boolean> parentalControlEnabledProvider,
      Provider<PinService> parentalControlDataAccessProvider) {
    return new NorvaRenCheckerFactory(settingsManagerProvider, parentalControlEnabledProvider, parentalControlDataAccessProvider);
  }

  /**
   * Each checker keeps its own age state, so a new one reports no limit from parentalControlAge
   * until its check has read the settings.
   */
  public static NorvaRenChecker provideNorvaRenChecker(SettingsRepository settingsManager,
      boolean parentalControlEnabled, PinService parentalControlDataAccess) {
    return new NorvaRenChecker(settingsManager, parentalControlEnabled, parentalControlDataAccess);
  }

  @Override
  public NorvaRenChecker get() {
    // The flag provider's Boolean is unboxed here, so a null from it throws NullPointerException;
    // the flag then stays fixed for that checker.
    return provideNorvaRenChecker(settingsManagerProvider.get(), parentalControlEnabledProvider.get(), parentalControlDataAccessProvider.get());
  }
}
