/*
 * Builds a DeepLinkManager from four dependencies, each supplied through its own Provider. The
 * constructor and create only store the providers, so nothing is resolved until get. get resolves
 * all four at call time and passes them, in constructor order, to newInstance. Each get therefore
 * yields a new manager holding whatever instances those providers hand out then.
 */
package app.di.providers;

import app.di.module.AppPreferences;
import app.login.di.ProvisionRepository;
import app.network.UrlResolver;
import di.LoginByTokenUseCase;
import javax.inject.Provider;

public final class DeepLinkLoginFactory implements Provider<DeepLinkManager> {
  private final Provider<UrlResolver> deepLinkSolverProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<LoginByTokenUseCase> loginByTokenUseCaseProvider;

  public DeepLinkLoginFactory(Provider<UrlResolver> deepLinkSolverProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<LoginByTokenUseCase> loginByTokenUseCaseProvider) {
    this.deepLinkSolverProvider = deepLinkSolverProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.loginByTokenUseCaseProvider = loginByTokenUseCaseProvider;
  }

  public static DeepLinkLoginFactory create(Provider<UrlResolver> deepLinkSolverProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<LoginByTokenUseCase> loginByTokenUseCaseProvider) {
    return new DeepLinkLoginFactory(deepLinkSolverProvider, sharedPrefsProvider, provisionRepositoryProvider, loginByTokenUseCaseProvider);
  }

  /**
   * Takes already-resolved dependencies, so a manager can be built without providers; arguments
   * follow the DeepLinkManager constructor order: resolver, preferences, provision repository,
   * login-by-token use case.
   */
  public static DeepLinkManager newInstance(UrlResolver deepLinkSolver, AppPreferences sharedPrefs,
      ProvisionRepository provisionRepository, LoginByTokenUseCase loginByTokenUseCase) {
    return new DeepLinkManager(deepLinkSolver, sharedPrefs, provisionRepository, loginByTokenUseCase);
  }

  @Override
  public DeepLinkManager get() {
    return newInstance(deepLinkSolverProvider.get(), sharedPrefsProvider.get(), provisionRepositoryProvider.get(), loginByTokenUseCaseProvider.get());
  }
}
