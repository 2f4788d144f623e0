/*
 * Supplies a CastContext by asking CastControllerModule to create one from the application and a
 * chromecast-enabled flag. get resolves both inputs from their providers on each call and hands
 * them to the static provideCastContext, which callers can also use directly with concrete values.
 */
package app.di.cast;

import android.app.Application;

import com.google.android.gms.cast.framework.CastContext;

import javax.inject.Provider;

public final class CastContextFactory implements Provider<CastContext> {
  private final CastControllerModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Boolean> isChromecastEnabledProvider;

  public CastContextFactory(CastControllerModule module,
      Provider<Application> applicationProvider, Provider<Boolean> isChromecastEnabledProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.isChromecastEnabledProvider = isChromecastEnabledProvider;
  }

  public static CastContextFactory create(CastControllerModule module,
      Provider<Application> applicationProvider,
      Provider<Boolean> isChromecastEnabledProvider) {
    return new CastContextFactory(module, applicationProvider, isChromecastEnabledProvider);
  }

  public static CastContext provideCastContext(CastControllerModule instance,
      Application application, boolean isChromecastEnabled) {
    return instance.createCastContext(application, isChromecastEnabled);
  }

  @Override
  public CastContext get() {
    // The Boolean from the provider is unboxed to a primitive here, so a null flag would throw
    // NullPointerException before the module is ever called.
    return provideCastContext(module, applicationProvider.get(), isChromecastEnabledProvider.get());
  }
}
