/*
 * Builds a DataProvider on demand. Each get() call pulls one value from every stored provider and
 * passes them, with the module, to provideSessionStore. That method forwards them to the module's
 * createDataProvider and refuses a null result. Construction only stores the providers, so nothing
 * is resolved until get() runs. The static create and provideSessionStore methods expose the same
 * steps to callers that already hold the factory's inputs or the resolved values.
 */
package app.di3;

import android.app.Application;
import app.login.di.SessionProvisionProvider;
import dagger.internal.Preconditions;
import features.AppConfigProvider;
import okhttp3.Interceptor;
import javax.inject.Provider;
import network.RequestsHelper;
import settings.SettingsRepository;
import kotlinx.coroutines.CoroutineScope;
import zenvoto.ZenvotoHelper;
import app.di.module.AppPreferences;

/**
 * Supplies DataProvider, the type TvApiSessionFactory consumes, by handing ten dependencies to the
 * module's createDataProvider. Some field names differ from their types:
 * loggingInterceptorProvider holds an Interceptor and loginProvider a LoginRepositoryImpl. The types
 * decide what gets injected.
 */
public final class SessionStoreFactory implements Provider<DataProvider> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<AppConfigProvider> flavorConstantsKtProvider;

  private final Provider<AppPreferences> sharedPreferencesHelperProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<RequestsHelper> requestsHelperProvider;

  private final Provider<ZenvotoHelper> zenvotoHelperProvider;

  private final Provider<SessionProvisionProvider> provisionProvider;

  private final Provider<SettingsRepository> settingsManagerProvider;

  private final Provider<LoginRepositoryImpl> loginProvider;

  /**
   * Only stores the eleven references and consults no provider, so a dependency that fails to
   * build surfaces at the first get(), not here.
   */
  public SessionStoreFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<AppConfigProvider> flavorConstantsKtProvider,
      Provider<AppPreferences> sharedPreferencesHelperProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Interceptor> loggingInterceptorProvider,
      Provider<RequestsHelper> requestsHelperProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<SessionProvisionProvider> provisionProvider,
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<LoginRepositoryImpl> loginProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    this.sharedPreferencesHelperProvider = sharedPreferencesHelperProvider;
    this.scopeProvider = scopeProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.provisionProvider = provisionProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.loginProvider = loginProvider;
  }

  /**
   * Equivalent to calling the constructor, with an identical argument list, for callers that build
   * factories through a static method.
   */
  public static SessionStoreFactory create(AppModule module,
      Provider<Application> applicationProvider,
      Provider<AppConfigProvider> flavorConstantsKtProvider,
      Provider<AppPreferences> sharedPreferencesHelperProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Interceptor> loggingInterceptorProvider,
      Provider<RequestsHelper> requestsHelperProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<SessionProvisionProvider> provisionProvider,
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<LoginRepositoryImpl> loginProvider) {
    return new SessionStoreFactory(module, applicationProvider, flavorConstantsKtProvider, sharedPreferencesHelperProvider, scopeProvider, loggingInterceptorProvider, requestsHelperProvider, zenvotoHelperProvider, provisionProvider, settingsManagerProvider, loginProvider);
  }

  /**
   * Values are forwarded position by position, so this parameter order must match
   * createDataProvider's. None of the ten inputs is checked for null here; only the result is.
   */
  public static DataProvider provideSessionStore(AppModule instance, Application application,
      AppConfigProvider flavorConstants, AppPreferences sharedPreferencesHelper, CoroutineScope scope,
      Interceptor loggingInterceptor, RequestsHelper requestsHelper,
      ZenvotoHelper zenvotoHelper, SessionProvisionProvider provision,
      SettingsRepository settingsManager, LoginRepositoryImpl login) {
    // checkNotNull throws NullPointerException if createDataProvider returns null, so a
    // DataProvider obtained from this factory is never null.
    return Preconditions.<DataProvider>checkNotNull(instance.createDataProvider(application, flavorConstants, sharedPreferencesHelper, scope, loggingInterceptor, requestsHelper, zenvotoHelper, provision, settingsManager, login));
  }

  @Override
  public DataProvider get() {
    // Java evaluates these arguments left to right, so applicationProvider is asked first and
    // loginProvider last; if one provider throws, the ones after it are never consulted. Whether
    // repeated get() calls share objects depends on how each provider is scoped, not on this
    // factory.
    return provideSessionStore(module, applicationProvider.get(), flavorConstantsKtProvider.get(), sharedPreferencesHelperProvider.get(), scopeProvider.get(), loggingInterceptorProvider.get(), requestsHelperProvider.get(), zenvotoHelperProvider.get(), provisionProvider.get(), settingsManagerProvider.get(), loginProvider.get());
  }
}
