package app.vallenor;

import app.di3.PinService;
import javax.inject.Provider;
import settings.SettingsRepository;

/**
 * Supplies a new NorvaRenChecker on every get().
 */
public final class ParentalControlFactory implements Provider<NorvaRenChecker> {
  private final Provider<SettingsRepository> settingsManagerProvider;

  private final Provider<Boolean> parentalControlEnabledProvider;

  private final Provider<PinService> parentalControlDataAccessProvider;

  public ParentalControlFactory(Provider<SettingsRepository> settingsManagerProvider,
      Provider<Boolean> parentalControlEnabledProvider,
      Provider<PinService> parentalControlDataAccessProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.parentalControlEnabledProvider = parentalControlEnabledProvider;
    this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
  }

  public static ParentalControlFactory create(Provider<SettingsRepository> settingsManagerProvider,
      Provider<Boolean> parentalControlEnabledProvider,
      Provider<PinService> parentalControlDataAccessProvider) {
    return new ParentalControlFactory(settingsManagerProvider, parentalControlEnabledProvider, parentalControlDataAccessProvider);
  }

  public static NorvaRenChecker provideParentalControl(SettingsRepository settingsManager,
      boolean parentalControlEnabled, PinService parentalControlDataAccess) {
    return new NorvaRenChecker(settingsManager, parentalControlEnabled, parentalControlDataAccess);
  }

  @Override
  public NorvaRenChecker get() {
    // The Boolean provider's value is unboxed here, so a null would throw NullPointerException.
    // The checker keeps the value read at this moment, and later changes reach only checkers built
    // afterwards.
    return provideParentalControl(settingsManagerProvider.get(), parentalControlEnabledProvider.get(), parentalControlDataAccessProvider.get());
  }
}
