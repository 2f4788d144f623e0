/*
 * Builds RentInteractor objects from nine suppliers, one per constructor argument. The constructor
 * and create() only store the suppliers. get() asks each supplier for a value and passes the
 * values to newInstance, which calls the RentInteractor constructor in the same order. The factory
 * keeps no built value, so whether two get() calls share any dependency depends on the suppliers
 * passed in. newInstance can also be called with ready values, as the application component does
 * for the details screen's interactor and its watch-button resolver.
 */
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

    /**
     * Every supplier field is read only inside get(). A supplier that is broken or null goes
     * unnoticed until the first get() call, not when the factory is made.
     */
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

    /**
     * Stores the nine suppliers as given, with no null check and no call to any of them.
     * Construction therefore never triggers the building of a dependency.
     */
    public RentInteractorFactory(
            Provider<Translator> translatorProvider,
            Provider<PermissionManager> permissionManagerProvider,
            Provider<TvApiService> transactionProvider,
            Provider<MessageQueueClient> messageQueueProvider,
            Provider<EntitlementsRepository> entitlementsControllerProvider,
            Provider<AppConfigProvider> flavorConstantsProvider,
            Provider<CoroutineScope> scopeProvider,
            Provider<Boolean> featureRentingProvider,
            Provider<AppPreferences> sharedPrefsProvider) {
        this.translatorProvider = translatorProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.transactionProvider = transactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.entitlementsControllerProvider = entitlementsControllerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.scopeProvider = scopeProvider;
        this.featureRentingProvider = featureRentingProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Same result as the constructor. Each call returns a new factory that wraps the same supplier
     * objects.
     */
    public static RentInteractorFactory create(
            Provider<Translator> translatorProvider,
            Provider<PermissionManager> permissionManagerProvider,
            Provider<TvApiService> transactionProvider,
            Provider<MessageQueueClient> messageQueueProvider,
            Provider<EntitlementsRepository> entitlementsControllerProvider,
            Provider<AppConfigProvider> flavorConstantsProvider,
            Provider<CoroutineScope> scopeProvider,
            Provider<Boolean> featureRentingProvider,
            Provider<AppPreferences> sharedPrefsProvider) {
        return new RentInteractorFactory(
                translatorProvider,
                permissionManagerProvider,
                transactionProvider,
                messageQueueProvider,
                entitlementsControllerProvider,
                flavorConstantsProvider,
                scopeProvider,
                featureRentingProvider,
                sharedPrefsProvider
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
        // Passes the nine values through unchanged and in order. Nothing is cached here, so every
        // call returns a separate interceptor.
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

    /**
     * Each call asks every supplier again. A supplier that caches its value gives the same object
     * to every RentInteractor, and one that does not gives each interactor its own.
     */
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
