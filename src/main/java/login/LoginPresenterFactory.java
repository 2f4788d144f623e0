package login;

import com.google.gson.Gson;

import app.di3.Translator;

import app.login.di.ProvisionRepository;

import app.login2.DeviceInfoProvider;

import hf.a0_2;

import le.a_2;

import auth.LogInUseCase;

/**
 * Creates a new ReversePairingViewModel on each get(); nothing is cached, so callers needing one
 * shared instance must keep it themselves.
 */
public final class LoginPresenterFactory implements a_2<ReversePairingViewModel> {

    private final a_2<DeviceInfoProvider> deviceInfoProvider;
    private final a_2<ProvisionRepository> provisionRepositoryProvider;
    private final a_2<LogInUseCase> logInUseCaseProvider;
    private final a_2<a0_2> okHttpClientProvider;
    private final a_2<Gson> gsonProvider;
    private final a_2<Translator> translatorProvider;

    /**
     * Providers are kept unresolved, so no dependency is created until get() runs.
     */
    public LoginPresenterFactory(
            a_2<DeviceInfoProvider> deviceInfoProvider,
            a_2<ProvisionRepository> provisionRepositoryProvider,
            a_2<LogInUseCase> logInUseCaseProvider,
            a_2<a0_2> okHttpClientProvider,
            a_2<Gson> gsonProvider,
            a_2<Translator> translatorProvider
    ) {
        this.deviceInfoProvider = deviceInfoProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.logInUseCaseProvider = logInUseCaseProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.gsonProvider = gsonProvider;
        this.translatorProvider = translatorProvider;
    }

    public static LoginPresenterFactory create(
            a_2<DeviceInfoProvider> deviceInfoProvider,
            a_2<ProvisionRepository> provisionRepositoryProvider,
            a_2<LogInUseCase> logInUseCaseProvider,
            a_2<a0_2> okHttpClientProvider,
            a_2<Gson> gsonProvider,
            a_2<Translator> translatorProvider
    ) {
        return new LoginPresenterFactory(
                deviceInfoProvider,
                provisionRepositoryProvider,
                logInUseCaseProvider,
                okHttpClientProvider,
                gsonProvider,
                translatorProvider
        );
    }

    /**
     * Arguments follow the constructor order; every type differs, so a swap fails to compile
     * rather than wiring the wrong dependency.
     */
    public static ReversePairingViewModel newInstance(
            DeviceInfoProvider deviceInfoProvider,
            ProvisionRepository provisionRepository,
            LogInUseCase logInUseCase,
            a0_2 okHttpClient,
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
        // Resolves all six providers in order on each call; if one throws, no view model is
        // created.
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
