/*
 * Produces a WebRequest on each get() by resolving seven providers. It passes their values, with
 * the module, to provideWebRequestClient, which forwards them to createWebRequest and rejects
 * null. The constructor and create only store providers, so nothing is built before get().
 */
package app.di3;

import android.app.Application;
import app.di.core.AppComponentProvider2;
import app.di.module.DpConfigModel;
import app.http.UserAgentInterceptor;
import dagger.internal.Preconditions;
import okhttp3.Interceptor;
import javax.inject.Provider;
import network.BaseUrlHelper;
import network.WebRequest;

/**
 * Builds a WebRequest, the type that StopMarkerRepositoryFactory, SessionTokenRepositoryFactory and
 * DeviceRepositoryFactory take. Its inputs are the application, the DpConfigModel, the HTTP
 * client, the user-agent interceptor, the component provider, the base URL helper and an endpoint
 * string.
 */
public final class WebRequestClientFactory implements Provider<WebRequest> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DpConfigModel> dpConfigModelProvider;

  /**
   * Typed as a plain okhttp3 Interceptor and kept apart from the user-agent interceptor; the two
   * reach createWebRequest as separate arguments.
   */
  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<AppComponentProvider2> componentProvider;

  private final Provider<BaseUrlHelper> baseUrlHelperProvider;

  /**
   * This is a plain String, the same type AppNameFactory and DeviceModelFactory supply. Only the
   * wiring decides which value becomes the endpoint.
   */
  private final Provider<String> endpointProvider;

  /**
   * Stores all eight arguments unchanged and calls none of them.
   */
  public WebRequestClientFactory(AppModule module, Provider<Application> applicationProvider,
      Provider<DpConfigModel> dpConfigModelProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<AppComponentProvider2> componentProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider, Provider<String> endpointProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.dpConfigModelProvider = dpConfigModelProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.componentProvider = componentProvider;
    this.baseUrlHelperProvider = baseUrlHelperProvider;
    this.endpointProvider = endpointProvider;
  }

  public static WebRequestClientFactory create(AppModule module,
      Provider<Application> applicationProvider,
      Provider<DpConfigModel> dpConfigModelProvider,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<AppComponentProvider2> componentProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider, Provider<String> endpointProvider) {
    return new WebRequestClientFactory(module, applicationProvider, dpConfigModelProvider, loggingInterceptorProvider, userAgentInterceptorProvider, componentProvider, baseUrlHelperProvider, endpointProvider);
  }

  /**
   * Values are forwarded in the order received, so this parameter list must stay aligned with
   * createWebRequest's, with the endpoint string last.
   */
  public static WebRequest provideWebRequestClient(AppModule instance, Application application,
      DpConfigModel dpConfigModel, Interceptor loggingInterceptor,
      UserAgentInterceptor userAgentInterceptor, AppComponentProvider2 component,
      BaseUrlHelper baseUrlHelper, String endpoint) {
    // checkNotNull throws NullPointerException if createWebRequest returns null, so callers of
    // get() always receive a WebRequest.
    return Preconditions.<WebRequest>checkNotNull(instance.createWebRequest(application, dpConfigModel, loggingInterceptor, userAgentInterceptor, component, baseUrlHelper, endpoint));
  }

  @Override
  public WebRequest get() {
    // Java evaluates these left to right, so the application is resolved first and the endpoint
    // last; if a provider throws, later ones are skipped and createWebRequest is not reached. Each
    // get() asks every provider again, so whether objects are shared depends on the providers'
    // scopes.
    return provideWebRequestClient(module, applicationProvider.get(), dpConfigModelProvider.get(), loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), componentProvider.get(), baseUrlHelperProvider.get(), endpointProvider.get());
  }
}
