/*
 * Supplies ReversePairingViewModel objects through the javax.inject Provider contract. The
 * constructor, or create, keeps six providers, one for each dependency. Each get() asks every
 * provider once for its value and hands the six values to newInstance. newInstance calls the view
 * model's constructor, so each get() yields a new view model. newInstance can also be called
 * directly when the values are already at hand.
 */
package login;

import com.google.gson.Gson;

import app.di3.Translator;

import app.login.di.ProvisionRepository;

import app.login2.DeviceInfoProvider;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import auth.LogInUseCase;

public final class ReversePairingViewModelFactory implements Provider<ReversePairingViewModel> {

    /**
     * The providers are stored as given and are only read in get(); none is null-checked, so a
     * null one fails only when get() runs.
     */
    private final Provider<DeviceInfoProvider> deviceInfoProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;
    private final Provider<LogInUseCase> logInUseCaseProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<Translator> translatorProvider;

    public ReversePairingViewModelFactory(
            Provider<DeviceInfoProvider> deviceInfoProvider,
            Provider<ProvisionRepository> provisionRepositoryProvider,
            Provider<LogInUseCase> logInUseCaseProvider,
            Provider<OkHttpClient> okHttpClientProvider,
            Provider<Gson> gsonProvider,
            Provider<Translator> translatorProvider
    ) {
        this.deviceInfoProvider = deviceInfoProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.logInUseCaseProvider = logInUseCaseProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.gsonProvider = gsonProvider;
        this.translatorProvider = translatorProvider;
    }

    /**
     * Does the same as the constructor, as a static entry point for building the factory from its
     * providers.
     */
    public static ReversePairingViewModelFactory create(
            Provider<DeviceInfoProvider> deviceInfoProvider,
            Provider<ProvisionRepository> provisionRepositoryProvider,
            Provider<LogInUseCase> logInUseCaseProvider,
            Provider<OkHttpClient> okHttpClientProvider,
            Provider<Gson> gsonProvider,
            Provider<Translator> translatorProvider
    ) {
        return new ReversePairingViewModelFactory(
                deviceInfoProvider,
                provisionRepositoryProvider,
                logInUseCaseProvider,
                okHttpClientProvider,
                gsonProvider,
                translatorProvider
        );
    }

    /**
     * Builds the view model from values that are already resolved, without any provider; get()
     * goes through it, so both paths share one construction.
     */
    public static ReversePairingViewModel newInstance(
            DeviceInfoProvider deviceInfoProvider,
            ProvisionRepository provisionRepository,
            LogInUseCase logInUseCase,
            OkHttpClient okHttpClient,
            Gson gson,
            Translator translator
    ) {
        return new ReversePairingViewModel(
                deviceInfoProvider,
                provisionRepository,
                logInUseCase,
                okHttpClient,
                gson,
                translator
        );
    }

    @Override
    public ReversePairingViewModel get() {
        // Java evaluates arguments left to right, so the providers are asked in parameter order;
        // if one throws, no view model is built and the later providers are not asked.
        return newInstance(
                deviceInfoProvider.get(),
                provisionRepositoryProvider.get(),
                logInUseCaseProvider.get(),
                okHttpClientProvider.get(),
                gsonProvider.get(),
                translatorProvider.get()
        );
    }
}
