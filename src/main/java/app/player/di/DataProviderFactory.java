package app.player.di;

import okhttp3.Interceptor;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The logging interceptor that the app component's DataProvider holds, through AppModule.provideLoggingInterceptor.
 */
public final class DataProviderFactory implements Provider<Interceptor> {
    private final AppModule module;
    private final Provider<? extends app.di3.AppComponent> dpProvider;

    public DataProviderFactory(AppModule module, Provider<? extends app.di3.AppComponent> dpProvider) {
        this.module = module;
        this.dpProvider = dpProvider;
    }

    public static DataProviderFactory create(AppModule module, Provider<? extends app.di3.AppComponent> dpProvider) {
        return new DataProviderFactory(module, dpProvider);
    }

    public static Interceptor provideLoggingInterceptor(AppModule module, app.di3.AppComponent dp) {
        return checkNotNull(module.provideLoggingInterceptor(dp));
    }

    @Override
    public Interceptor get() {
        return provideLoggingInterceptor(module, dpProvider.get());
    }
}
