package app.player.di;

import app.di3.DataProvider;
import okhttp3.Interceptor;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The logging interceptor that the app component's DataProvider holds, through AppModule.provideLoggingInterceptor.
 */
public final class DataProviderFactory implements Provider<Interceptor> {
    private final AppModule module;
    private final Provider<DataProvider> dpProvider;

    public DataProviderFactory(AppModule module, Provider<DataProvider> dpProvider) {
        this.module = module;
        this.dpProvider = dpProvider;
    }

    public static DataProviderFactory create(AppModule module, Provider<DataProvider> dpProvider) {
        return new DataProviderFactory(module, dpProvider);
    }

    public static Interceptor provideLoggingInterceptor(AppModule module, DataProvider dp) {
        return checkNotNull(module.provideLoggingInterceptor(dp));
    }

    @Override
    public Interceptor get() {
        return provideLoggingInterceptor(module, dpProvider.get());
    }
}
