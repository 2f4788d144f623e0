/*
 * Turns a RedirectInterceptor into the okhttp Interceptor that ProvidersModule builds from it. get
 * first resolves the RedirectInterceptor provider, then passes it with the module to the static
 * provideInterceptor. The module's wrapping therefore runs again on each get call.
 */
package app.di.providers;

import app.network.RedirectInterceptor;
import dagger.internal.Preconditions;
import okhttp3.Interceptor;
import javax.inject.Provider;

/**
 * Supplies the Interceptor that the module builds around a RedirectInterceptor.
 */
public final class InterceptorModuleFactory implements Provider<Interceptor> {
  private final ProvidersModule module;

  /**
   * Resolved only inside get, so no RedirectInterceptor is requested until an Interceptor is.
   */
  private final Provider<RedirectInterceptor> interceptorProvider;

  public InterceptorModuleFactory(ProvidersModule module,
      Provider<RedirectInterceptor> interceptorProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
  }

  public static InterceptorModuleFactory create(ProvidersModule module,
      Provider<RedirectInterceptor> interceptorProvider) {
    return new InterceptorModuleFactory(module, interceptorProvider);
  }

  public static Interceptor provideInterceptor(ProvidersModule instance,
      RedirectInterceptor interceptor) {
    // The module's result goes through Preconditions.checkNotNull before it is handed out.
    return Preconditions.checkNotNull(instance.provideInterceptor(interceptor));
  }

  @Override
  public Interceptor get() {
    return provideInterceptor(module, interceptorProvider.get());
  }
}
