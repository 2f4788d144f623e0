/*
 * Supplies WatchButtonResolver instances as a javax.inject Provider: it stores one Provider for
 * each of the resolver's six constructor arguments and resolves them only when get is called. The
 * static newInstance holds the construction itself, so get and callers that already have the
 * values build the resolver the same way. create only wraps the providers and builds nothing yet.
 */
package app.norvator.tv.norvator.tvapi.details;

import android.app.Application;

import app.deals.RentInteractor;

import app.di.module.AppPreferences;

import app.di3.Translator;

import features.AppConfigProvider;

import java.util.Locale;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

/**
 * The raw Provider type is implemented, but get narrows the return type to WatchButtonResolver.
 */
public final class WatchButtonResolverFactory implements Provider {
  private final Provider<Translator> translatorProvider;

  private final Provider<RentInteractor> rentManagerProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  public WatchButtonResolverFactory(Provider<Translator> translatorProvider,
      Provider<RentInteractor> rentManagerProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<AppPreferences> sharedPrefsProvider, Provider<Application> applicationProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    this.translatorProvider = translatorProvider;
    this.rentManagerProvider = rentManagerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.applicationProvider = applicationProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
  }

  /**
   * Equivalent to the constructor; no provider is called here, so missing dependencies only
   * surface when get runs.
   */
  public static WatchButtonResolverFactory create(Provider<Translator> translatorProvider,
      Provider<RentInteractor> rentManagerProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<AppPreferences> sharedPrefsProvider, Provider<Application> applicationProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    return new WatchButtonResolverFactory(translatorProvider, rentManagerProvider, flavorConstantsProvider, sharedPrefsProvider, applicationProvider, preferredLocaleProvider);
  }

  /**
   * Builds a resolver straight from already resolved values, passed in the same order as the
   * resolver's constructor expects.
   */
  public static WatchButtonResolver newInstance(Translator translator, RentInteractor rentManager,
      AppConfigProvider flavorConstants, AppPreferences sharedPrefs, Application application,
      StateFlow<Locale> preferredLocale) {
    return new WatchButtonResolver(translator, rentManager, flavorConstants, sharedPrefs, application, preferredLocale);
  }

  @Override
  public WatchButtonResolver get() {
    // Every call asks each of the six providers for a value, in field order, and builds a new
    // WatchButtonResolver; nothing is cached in this factory.
    return newInstance(translatorProvider.get(), rentManagerProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), applicationProvider.get(), preferredLocaleProvider.get());
  }
}
