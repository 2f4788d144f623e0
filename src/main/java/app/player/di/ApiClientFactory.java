package app.player.di;

import app.http.AuthInterceptor;
import app.http.UserAgentInterceptor;
import static dagger.internal.Preconditions.checkNotNull;
import playerapi.ApiService;
import logging.LoggingInterceptor;
import javax.inject.Provider;

/**
 * Supplies the ApiService from ApiModule.createApiService, given three interceptors and the base
 * URL. PlayerApiFactory builds on its result.
 */
public final class ApiClientFactory implements Provider<ApiService> {
    private final ApiModule module;
    private final Provider<LoggingInterceptor> loggingInterceptorProvider;
    private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;
    private final Provider<AuthInterceptor> tokenInterceptorProvider;
    /**
     * The base URL comes through a plain Provider<String>. It is read on each get() and passed on
     * unchanged.
     */
    private final Provider<String> tvapiBaseUrlProvider;

    public ApiClientFactory(ApiModule module, Provider<LoggingInterceptor> loggingInterceptorProvider, Provider<UserAgentInterceptor> userAgentInterceptorProvider, Provider<AuthInterceptor> tokenInterceptorProvider, Provider<String> tvapiBaseUrlProvider) {
        this.module = module;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.userAgentInterceptorProvider = userAgentInterceptorProvider;
        this.tokenInterceptorProvider = tokenInterceptorProvider;
        this.tvapiBaseUrlProvider = tvapiBaseUrlProvider;
    }

    public static ApiClientFactory newApiClientFactory(ApiModule module, Provider<LoggingInterceptor> loggingInterceptorProvider, Provider<UserAgentInterceptor> userAgentInterceptorProvider, Provider<AuthInterceptor> tokenInterceptorProvider, Provider<String> tvapiBaseUrlProvider) {
        return new ApiClientFactory(module, loggingInterceptorProvider, userAgentInterceptorProvider, tokenInterceptorProvider, tvapiBaseUrlProvider);
    }

    /**
     * Interceptors are handed over in logging, user-agent, auth order. How createApiService chains
     * them is decided there, not here.
     */
    public static ApiService provideApiClient(ApiModule module, LoggingInterceptor loggingInterceptor, UserAgentInterceptor userAgentInterceptor, AuthInterceptor tokenInterceptor, String tvapiBaseUrl) {
        return checkNotNull(module.createApiService(loggingInterceptor, userAgentInterceptor, tokenInterceptor, tvapiBaseUrl));
    }

    @Override
    public ApiService get() {
        return provideApiClient(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), tokenInterceptorProvider.get(), tvapiBaseUrlProvider.get());
    }
}
