/*
 * Wires createCastManager into injection: the constructor stores the module and three providers,
 * get() resolves them in the order application, translator, app config, and the static method
 * passes them on and rejects a null result. Nothing is cached, so each get() asks the module for a
 * controller again.
 */
package app.di.cast;

import android.app.Application;

import app.di3.Translator;

import cast.CastController;

import dagger.internal.Preconditions;

import features.AppConfigProvider;

import javax.inject.Provider;

/**
 * Supplies a CastController built by the module's createCastManager from the application, the
 * translator and the app config.
 */
public final class CastManagerFactory implements Provider<CastController> {
  private final CastControllerModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  public CastManagerFactory(
      CastControllerModule module,
      Provider<Application> applicationProvider,
      Provider<Translator> translatorProvider,
      Provider<AppConfigProvider> flavorConstantsProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  public static CastManagerFactory create(
      CastControllerModule module,
      Provider<Application> applicationProvider,
      Provider<Translator> translatorProvider,
      Provider<AppConfigProvider> appConfigProvider) {
    // The parameter named appConfigProvider lands in the field named flavorConstantsProvider; the
    // argument order must match the constructor's.
    return new CastManagerFactory(module, applicationProvider, translatorProvider, appConfigProvider);
  }

  /**
   * A null from createCastManager throws NullPointerException here. The field named
   * flavorConstantsProvider supplies the AppConfigProvider argument.
   */
  public static CastController provideCastManager(
      CastControllerModule instance,
      Application application,
      Translator translator,
      AppConfigProvider appConfig) {
    return Preconditions.checkNotNullFromProvides(
        instance.createCastManager(application, translator, appConfig));
  }

  @Override
  public CastController get() {
    // Providers resolve left to right before createCastManager runs, so a failing translator
    // provider stops the call before the module is reached.
    return provideCastManager(
        module, applicationProvider.get(), translatorProvider.get(), flavorConstantsProvider.get());
  }
}
