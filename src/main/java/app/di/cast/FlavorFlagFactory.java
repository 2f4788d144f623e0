/*
 * Produces the boolean returned by CastControllerModule.isFlavorCastEnabled for an
 * AppConfigProvider taken from its provider on each get call.
 */
package app.di.cast;

import features.AppConfigProvider;

import javax.inject.Provider;

public final class FlavorFlagFactory implements Provider<Boolean> {
  private final CastControllerModule module;

  private final Provider<AppConfigProvider> flavorConstantsKtProvider;

  public FlavorFlagFactory(CastControllerModule module,
      Provider<AppConfigProvider> flavorConstantsKtProvider) {
    this.module = module;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
  }

  public static FlavorFlagFactory create(CastControllerModule module,
      Provider<AppConfigProvider> appConfigProvider) {
    return new FlavorFlagFactory(module, appConfigProvider);
  }

  public static boolean provideFlavorFlag(CastControllerModule instance,
      AppConfigProvider appConfig) {
    // The primitive result is returned as is; get boxes it into a Boolean so the class can serve
    // as a Provider<Boolean>, and no null check is needed because a primitive cannot be null.
    return instance.isFlavorCastEnabled(appConfig);
  }

  @Override
  public Boolean get() {
    return provideFlavorFlag(module, flavorConstantsKtProvider.get());
  }
}
