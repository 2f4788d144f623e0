/*
 * Provides the OkHttp Interceptor. get() resolves the app component and hands it to
 * AppModule.provideLoggingInterceptor. The component is resolved on every get(), not when the
 * factory is built.
 */
package app.player.di;

import okhttp3.Interceptor;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The logging interceptor that the app component's DataProvider holds, through AppModule.provideLoggingInterceptor.
 */
public final class LoggingInterceptorFactory implements Provider<Interceptor> {
    private final AppModule module;
    /**
     * The wildcard accepts a provider of any AppComponent subtype, because get() only needs an
     * AppComponent.
     */
    private final Provider<? extends app.di3.AppComponent> dpProvider;

    public LoggingInterceptorFactory(AppModule module, Provider<? extends app.di3.AppComponent> dpProvider) {
        this.module = module;
        this.dpProvider = dpProvider;
    }

    public static LoggingInterceptorFactory create(AppModule module, Provider<? extends app.di3.AppComponent> dpProvider) {
        return new LoggingInterceptorFactory(module, dpProvider);
    }

    public static Interceptor provideLoggingInterceptor(AppModule module, app.di3.AppComponent dp) {
        // A null interceptor from the module throws NullPointerException instead of being added to
        // a client.
        return checkNotNull(module.provideLoggingInterceptor(dp));
    }

    @Override
    public Interceptor get() {
        return provideLoggingInterceptor(module, dpProvider.get());
    }
}
