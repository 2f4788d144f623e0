/*
 * A javax.inject Provider for ProvisionController: it stores the module and nine dependency
 * providers, and get() resolves them, unboxes the version code and passes everything to the static
 * provideProvisionController, which calls ControllerFactory.createProvisionController and rejects
 * a null result.
 */
package app.core;

import kotlin.Unit;

import app.di.module.AppPreferences;
import app.login.di.ProvisionRepository;
import app.messagequeue.MessageQueueClient;
import app.stopmarker.TvApiService;
import app.ui.navbar.SystemPropertiesMerger;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.SharedFlow;
import dagger.internal.Preconditions;

/**
 * Supplies ProvisionController through ControllerFactory.createProvisionController, with ten
 * dependencies including a build version code.
 */
public final class ProvidesProvisionControllerFactory implements Provider<ProvisionController> {
    /**
     * Handed to the controller, which runs the provision fetch, the consent load and the
     * device-profile load on it.
     */
    private final Provider<CoroutineDispatcher> dispatcherProvider;
    private final ControllerFactory module;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;
    /**
     * Each event of this flow makes ProvisionController run loadProvisions again once it has its
     * first listener.
     */
    private final Provider<SharedFlow<Unit>> resumeProcessEventProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<SystemPropertiesMerger> systemPropertiesMergerProvider;
    /**
     * The API service whose JSON config is parsed into the device profile.
     */
    private final Provider<TvApiService> transactionProvider;
    /**
     * Boxed because a Provider yields objects; ProvisionController compares this number with the
     * stored minimum app version and emits a forced update when the stored one is higher, for
     * example a minimum of 120 against 118.
     */
    private final Provider<Integer> versionCodeProvider;

    /**
     * The constructor order (module, API service, message queue, properties merger, provision
     * repository, scope, resume event, dispatcher, version code, preferences) differs from the
     * field order. The create, provideProvisionController and get() methods must all keep it.
     */
    public ProvidesProvisionControllerFactory(ControllerFactory controllerFactory, Provider<TvApiService> transactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<SystemPropertiesMerger> systemPropertiesMergerProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<CoroutineScope> scopeProvider, Provider<SharedFlow<Unit>> resumeProcessEventProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<Integer> versionCodeProvider, Provider<AppPreferences> sharedPrefsProvider) {
        // Only stores the providers; none is called here, so a null version code only surfaces at
        // get().
        this.module = controllerFactory;
        this.transactionProvider = transactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.systemPropertiesMergerProvider = systemPropertiesMergerProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.scopeProvider = scopeProvider;
        this.resumeProcessEventProvider = resumeProcessEventProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.versionCodeProvider = versionCodeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Static entry that only calls the constructor, adding no checks or caching.
     */
    public static ProvidesProvisionControllerFactory create(ControllerFactory controllerFactory, Provider<TvApiService> transactionProvider, Provider<MessageQueueClient> messageQueueProvider, Provider<SystemPropertiesMerger> systemPropertiesMergerProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<CoroutineScope> scopeProvider, Provider<SharedFlow<Unit>> resumeProcessEventProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<Integer> versionCodeProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new ProvidesProvisionControllerFactory(controllerFactory, transactionProvider, messageQueueProvider, systemPropertiesMergerProvider, provisionRepositoryProvider, scopeProvider, resumeProcessEventProvider, dispatcherProvider, versionCodeProvider, sharedPrefsProvider);
    }

    /**
     * versionCode is a primitive int here, while the provider yields Integer.
     */
    public static ProvisionController provideProvisionController(ControllerFactory module, TvApiService transaction, MessageQueueClient messageQueue, SystemPropertiesMerger systemPropertiesMerger, ProvisionRepository provisionRepository, CoroutineScope scope, SharedFlow<Unit> resumeProcessEvent, CoroutineDispatcher dispatcher, int versionCode, AppPreferences sharedPrefs) {
        // The module takes the resume event and dispatcher before the version code and
        // preferences, while ProvisionController's own constructor takes preferences and version
        // code before them, so arguments cannot be moved across by position.
        return Preconditions.checkNotNullFromProvides(module.createProvisionController(transaction, messageQueue, systemPropertiesMerger, provisionRepository, scope, resumeProcessEvent, dispatcher, versionCode, sharedPrefs));
    }

    @Override // javax.inject.Provider
    public ProvisionController get() {
        // intValue() unboxes the version code, so a null from its provider throws
        // NullPointerException before createProvisionController runs. The providers are asked left
        // to right.
        return provideProvisionController(this.module, this.transactionProvider.get(), this.messageQueueProvider.get(), this.systemPropertiesMergerProvider.get(), this.provisionRepositoryProvider.get(), this.scopeProvider.get(), this.resumeProcessEventProvider.get(), this.dispatcherProvider.get(), this.versionCodeProvider.get().intValue(), this.sharedPrefsProvider.get());
    }
}
