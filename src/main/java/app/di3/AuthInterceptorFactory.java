/*
 * Produces an AuthInterceptor on demand by resolving five providers and handing their values, with
 * the module, to AppModule.createAuthInterceptor. No instance is kept here, so each get() resolves
 * every provider again and calls the module again; whether callers share one interceptor depends
 * on the module and the wiring.
 */
package app.di3;

import app.di.module.AppPreferences;
import app.http.AuthInterceptor;
import app.network2.SessionChecker;
import app.ui.navbar.BackoffEvent;
import app.ui.navbar.SessionHandler2;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds the AuthInterceptor through createAuthInterceptor. It takes a SessionHandler2, the
 * type TvApiSessionFactory supplies, so resolving this factory also resolves that handler.
 */
public final class AuthInterceptorFactory implements Provider<AuthInterceptor> {
  private final AppModule module;

  private final Provider<SessionHandler2> tvApiSessionHandlerProvider;

  private final Provider<SessionChecker> tokenValidatorProvider;

  private final Provider<BackoffEvent> backoffEventProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  /**
   * AppNameFactory and DeviceModelFactory also supply a plain String. The type alone does not say
   * which value arrives as the endpoint; the wiring must pick it.
   */
  private final Provider<String> endpointProvider;

  public AuthInterceptorFactory(AppModule module,
      Provider<SessionHandler2> tvApiSessionHandlerProvider,
      Provider<SessionChecker> tokenValidatorProvider,
      Provider<BackoffEvent> backoffEventProvider, Provider<AppPreferences> sharedPrefsProvider,
      Provider<String> endpointProvider) {
    this.module = module;
    this.tvApiSessionHandlerProvider = tvApiSessionHandlerProvider;
    this.tokenValidatorProvider = tokenValidatorProvider;
    this.backoffEventProvider = backoffEventProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.endpointProvider = endpointProvider;
  }

  public static AuthInterceptorFactory create(AppModule module,
      Provider<SessionHandler2> tvApiSessionHandlerProvider,
      Provider<SessionChecker> tokenValidatorProvider,
      Provider<BackoffEvent> backoffEventProvider, Provider<AppPreferences> sharedPrefsProvider,
      Provider<String> endpointProvider) {
    return new AuthInterceptorFactory(module, tvApiSessionHandlerProvider, tokenValidatorProvider, backoffEventProvider, sharedPrefsProvider, endpointProvider);
  }

  /**
   * Static entry point that takes ready values instead of providers, so a caller that already
   * holds the objects gets the same null check as get(); a null from createAuthInterceptor throws
   * NullPointerException instead of being returned.
   */
  public static AuthInterceptor provideAuthInterceptor(AppModule instance,
      SessionHandler2 tvApiSessionHandler, SessionChecker tokenValidator,
      BackoffEvent backoffEvent, AppPreferences sharedPrefs, String endpoint) {
    return Preconditions.<AuthInterceptor>checkNotNull(instance.createAuthInterceptor(tvApiSessionHandler, tokenValidator, backoffEvent, sharedPrefs, endpoint));
  }

  @Override
  public AuthInterceptor get() {
    // Providers are resolved left to right in the order of provideAuthInterceptor's parameters;
    // all five parameter types differ, so a misordered call fails to compile instead of passing
    // the wrong object.
    return provideAuthInterceptor(module, tvApiSessionHandlerProvider.get(), tokenValidatorProvider.get(), backoffEventProvider.get(), sharedPrefsProvider.get(), endpointProvider.get());
  }
}
