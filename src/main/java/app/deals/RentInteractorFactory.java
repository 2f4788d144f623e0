package app.deals;

import app.messagequeue.MessageQueueClient;

import app.di3.PermissionManager;
import app.di3.Translator;

import app.stopmarker.TvApiService;

import app.core.EntitlementsRepository;

import features.AppConfigProvider;

import app.di.module.AppPreferences;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Every get() builds a new RentInteractor. All nine dependencies are resolved at that call.
 */
public final class RentInteractorFactory implements Provider<RentInteractor> {

    private final Provider<Translator> translatorProvider;
    private final Provider<PermissionManager> permissionManagerProvider;
    /**
     * This field holds the TvApiService, and newInstance passes it on as transactionService.
     */
    private final Provider<TvApiService> transactionProvider;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<EntitlementsRepository> entitlementsControllerProvider;
    private final Provider<AppConfigProvider> flavorConstantsProvider;
    private final Provider<CoroutineScope> scopeProvider;
    /**
     * This is the only Boolean dependency. It is unboxed in get(), so a null value throws
     * NullPointerException there.
     */
    private final Provider<Boolean> featureRentingProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public RentInteractorFactory(
            Provider<Translator> provider,
            Provider<PermissionManager> provider2,
            Provider<TvApiService> provider3,
            Provider<MessageQueueClient> provider4,
            Provider<EntitlementsRepository> provider5,
            Provider<AppConfigProvider> provider6,
            Provider<CoroutineScope> provider7,
            Provider<Boolean> provider8,
            Provider<AppPreferences> provider9) {
        this.translatorProvider = provider;
        this.permissionManagerProvider = provider2;
        this.transactionProvider = provider3;
        this.messageQueueProvider = provider4;
        this.entitlementsControllerProvider = provider5;
        this.flavorConstantsProvider = provider6;
        this.scopeProvider = provider7;
        this.featureRentingProvider = provider8;
        this.sharedPrefsProvider = provider9;
    }

    public static RentInteractorFactory create(
            Provider<Translator> provider,
            Provider<PermissionManager> provider2,
            Provider<TvApiService> provider3,
            Provider<MessageQueueClient> provider4,
            Provider<EntitlementsRepository> provider5,
            Provider<AppConfigProvider> provider6,
            Provider<CoroutineScope> provider7,
            Provider<Boolean> provider8,
            Provider<AppPreferences> provider9) {
        return new RentInteractorFactory(
                provider,
                provider2,
                provider3,
                provider4,
                provider5,
                provider6,
                provider7,
                provider8,
                provider9
        );
    }

    /**
     * The parameters follow the RentInteractor constructor. The boolean sits between scope and
     * sharedPrefs, so any new parameter has to keep these positions in step across create,
     * newInstance and get.
     */
    public static RentInteractor newInstance(
            Translator translator,
            PermissionManager permissionManager,
            TvApiService transactionService,
            MessageQueueClient broker,
            EntitlementsRepository controller,
            AppConfigProvider app,
            CoroutineScope scope,
            boolean z,
            AppPreferences sharedPrefs) {
        return new RentInteractor(
                translator,
                permissionManager,
                transactionService,
                broker,
                controller,
                app,
                scope,
                z,
                sharedPrefs
        );
    }

    @Override
    public RentInteractor get() {
        // The providers are asked in declaration order. If one of them throws, nothing is built.
        return newInstance(
                translatorProvider.get(),
                permissionManagerProvider.get(),
                transactionProvider.get(), messageQueueProvider.get(), entitlementsControllerProvider.get(), flavorConstantsProvider.get(), scopeProvider.get(), featureRentingProvider.get().booleanValue(), sharedPrefsProvider.get()
        );
    }
}
