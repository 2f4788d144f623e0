/*
 * Turns the module's isCastSupported check on the app config into an injectable Boolean; get()
 * resolves the config and asks the module each time, so the answer follows whatever config the
 * provider returns then.
 */
package app.di.cast;

import features.AppConfigProvider;

import javax.inject.Provider;

public final class CastSupportedFactory implements Provider<Boolean> {
  private final CastControllerModule module;

  private final Provider<AppConfigProvider> flavorConstantsKtProvider;

  public CastSupportedFactory(CastControllerModule module,
      Provider<AppConfigProvider> flavorConstantsKtProvider) {
    this.module = module;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
  }

  public static CastSupportedFactory create(CastControllerModule module,
      Provider<AppConfigProvider> appConfigProvider) {
    // The parameter appConfigProvider becomes the field flavorConstantsKtProvider.
    return new CastSupportedFactory(module, appConfigProvider);
  }

  /**
   * Same shape as FlavorFlagFactory, but delegates to isCastSupported. get() boxes the primitive
   * result, so this provider never yields null.
   */
  public static boolean provideCastSupported(CastControllerModule instance,
      AppConfigProvider appConfig) {
    return instance.isCastSupported(appConfig);
  }

  @Override
  public Boolean get() {
    return provideCastSupported(module, flavorConstantsKtProvider.get());
  }
}
