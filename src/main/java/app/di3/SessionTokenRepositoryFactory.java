package app.di3;

import dagger.internal.Preconditions;
import features.AppConfigProvider;
import javax.inject.Provider;
import network.WebRequest;

/**
 * Supplies SessionTokenRepository from the module's createSessionTokenRepository, given a WebRequest and
 * the app config.
 */
public final class SessionTokenRepositoryFactory implements Provider<SessionTokenRepository> {
  private final AppModule module;

  private final Provider<WebRequest> webRequestProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  public SessionTokenRepositoryFactory(AppModule module, Provider<WebRequest> webRequestProvider,
      Provider<AppConfigProvider> flavorConstantsProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  public static SessionTokenRepositoryFactory create(AppModule module,
      Provider<WebRequest> webRequestProvider,
      Provider<AppConfigProvider> flavorConstantsProvider) {
    return new SessionTokenRepositoryFactory(module, webRequestProvider, flavorConstantsProvider);
  }

  public static SessionTokenRepository provideSessionTokenRepository(AppModule instance,
      WebRequest webRequest, AppConfigProvider flavorConstants) {
    return Preconditions.<SessionTokenRepository>checkNotNull(instance.createSessionTokenRepository(webRequest, flavorConstants));
  }

  @Override
  public SessionTokenRepository get() {
    // Both providers are resolved again on every call; no repository is cached here.
    return provideSessionTokenRepository(module, webRequestProvider.get(), flavorConstantsProvider.get());
  }
}
