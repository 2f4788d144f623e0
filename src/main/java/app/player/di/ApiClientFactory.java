/*
 * Builds a PlayerApi on demand. get() resolves the logging, user-agent and auth interceptors and
 * the base URL from their providers, then hands them to the static provideApiClient, which
 * forwards them to ApiModule.createApiService. Nothing is cached, so every get() runs the module
 * method afresh.
 */
package app.player.di;

import app.http.AuthInterceptor;
import app.http.UserAgentInterceptor;
import static dagger.internal.Preconditions.checkNotNull;
import app.player.api.PlayerApi;
import okhttp3.Interceptor;
import javax.inject.Provider;

/**
 * Supplies the PlayerApi from ApiModule.createApiService, given three interceptors and the base
 * URL. PlayerApiFactory builds on its result.
 */
public final class ApiClientFactory implements Provider<PlayerApi> {
    private final ApiModule module;
    /**
     * Typed as a plain okhttp3 Interceptor, unlike the user-agent and auth providers, so any
     * interceptor bound to that general type is accepted here.
     */
    private final Provider<Interceptor> loggingInterceptorProvider;
    private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;
    private final Provider<AuthInterceptor> tokenInterceptorProvider;
    private final Provider<String> tvapiBaseUrlProvider;

    public ApiClientFactory(ApiModule module, Provider<Interceptor> loggingInterceptorProvider, Provider<UserAgentInterceptor> userAgentInterceptorProvider, Provider<AuthInterceptor> tokenInterceptorProvider, Provider<String> tvapiBaseUrlProvider) {
        this.module = module;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.userAgentInterceptorProvider = userAgentInterceptorProvider;
        this.tokenInterceptorProvider = tokenInterceptorProvider;
        this.tvapiBaseUrlProvider = tvapiBaseUrlProvider;
    }

    public static ApiClientFactory newApiClientFactory(ApiModule module, Provider<Interceptor> loggingInterceptorProvider, Provider<UserAgentInterceptor> userAgentInterceptorProvider, Provider<AuthInterceptor> tokenInterceptorProvider, Provider<String> tvapiBaseUrlProvider) {
        return new ApiClientFactory(module, loggingInterceptorProvider, userAgentInterceptorProvider, tokenInterceptorProvider, tvapiBaseUrlProvider);
    }

    /**
     * Callers that already hold resolved values can use this and bypass the providers. A null from
     * createApiService makes checkNotNull throw a NullPointerException instead of returning null.
     */
    public static PlayerApi provideApiClient(ApiModule module, Interceptor loggingInterceptor, UserAgentInterceptor userAgentInterceptor, AuthInterceptor tokenInterceptor, String tvapiBaseUrl) {
        return checkNotNull(module.createApiService(loggingInterceptor, userAgentInterceptor, tokenInterceptor, tvapiBaseUrl));
    }

    @Override
    public PlayerApi get() {
        // Java evaluates arguments left to right, so the providers are queried in the order
        // logging, user agent, auth, then URL.
        return provideApiClient(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), tokenInterceptorProvider.get(), tvapiBaseUrlProvider.get());
    }
}
