/*
 * Builds AccountViewModel objects from nineteen dependencies, each held behind its own Provider.
 * The constructor and the static create method only store the providers. Each call to get() asks
 * every provider for a value once and passes the nineteen results to newInstance, which calls the
 * AccountViewModel constructor. No state is shared between calls beyond what the providers
 * themselves return, so whether two view models share a dependency is up to each provider.
 */
package app.account;

import account.AccountStatusChecker;

import app.core.EntitlementsRepository;
import app.di.locale.LanguageRepository;
import app.di.module.AppPreferences;
import app.di.translation.AssetLabelsProvider;
import app.di3.MemberRepository;
import app.di3.PermissionManager;
import app.di3.Translator;
import app.login.di.ProvisionRepository;
import app.session.MembersEnabledChecker;
import app.stopmarker.TvApiService;

import zenvoto.ZenvotoHelper;

import features.AppConfigProvider;

import javax.inject.Provider;

import packages.PackagesManager;

import auth.LogOutUseCase;
import session.SessionInvalidator;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.flow.MutableStateFlow;

import translations.NewTranslationsEvent;

/**
 * Implementing Provider lets this factory be passed wherever a Provider<AccountViewModel> is
 * expected. It never caches a view model, so every get() yields a separately constructed
 * AccountViewModel.
 */
public final class AccountViewModelFactory implements Provider<AccountViewModel> {
    /**
     * The fields are declared in a different order from the constructor parameters. The order that
     * matters is the argument order used in get() and newInstance, which must match the
     * AccountViewModel constructor.
     */
    private final Provider<PackagesManager> packagesManagerProvider;

    private final Provider<AppPreferences> sharedPrefsProvider;

    private final Provider<MemberRepository> membersDataAccessProvider;

    private final Provider<LogOutUseCase> logOutUseCaseProvider;

    private final Provider<Translator> translatorProvider;

    private final Provider<ProvisionRepository> provisionRepositoryProvider;

    private final Provider<ZenvotoHelper> zenvotoHelperProvider;

    private final Provider<CoroutineDispatcher> dispatcherProvider;

    private final Provider<MembersEnabledChecker> areMembersEnabledProvider;

    private final Provider<LanguageRepository> languageRepositoryProvider;

    private final Provider<AssetLabelsProvider> assetLabelsProvider;

    private final Provider<EntitlementsRepository> msqEntitlementsControllerProvider;

    /**
     * The MutableStateFlow<Integer> handed over as _badgeEvent comes from this provider on each
     * get(). Any view models built by this factory share one flow only if the provider returns the
     * same instance each time.
     */
    private final Provider<MutableStateFlow<Integer>> _badgeEventProvider;

    private final Provider<SessionInvalidator> sessionInvalidatorProvider;

    private final Provider<NewTranslationsEvent> newTranslationsEventProvider;

    private final Provider<PermissionManager> permissionManagerProvider;

    private final Provider<AppConfigProvider> flavorConstantsProvider;

    private final Provider<TvApiService> transactionProvider;

    private final Provider<AccountStatusChecker> accountManagerProvider;

    /**
     * Every parameter has a distinct Provider type argument, and Provider's type parameter is
     * invariant. Passing two providers in swapped positions therefore fails to compile rather than
     * wiring the wrong dependency.
     */
    public AccountViewModelFactory(Provider<MemberRepository> membersDataAccessProvider,
                                   Provider<AppPreferences> sharedPrefsProvider,
                                   Provider<MembersEnabledChecker> areMembersEnabledProvider,
                                   Provider<LanguageRepository> languageRepositoryProvider,
                                   Provider<SessionInvalidator> sessionInvalidatorProvider,
                                   Provider<NewTranslationsEvent> newTranslationsEventProvider,
                                   Provider<ProvisionRepository> provisionRepositoryProvider,
                                   Provider<LogOutUseCase> logOutUseCaseProvider,
                                   Provider<AccountStatusChecker> accountManagerProvider,
                                   Provider<Translator> translatorProvider,
                                   Provider<PackagesManager> packagesManagerProvider,
                                   Provider<AssetLabelsProvider> assetLabelsProvider,
                                   Provider<ZenvotoHelper> zenvotoHelperProvider,
                                   Provider<EntitlementsRepository> msqEntitlementsControllerProvider,
                                   Provider<CoroutineDispatcher> dispatcherProvider,
                                   Provider<MutableStateFlow<Integer>> _badgeEventProvider,
                                   Provider<TvApiService> transactionProvider,
                                   Provider<PermissionManager> permissionManagerProvider,
                                   Provider<AppConfigProvider> flavorConstantsProvider) {
        // The constructor only stores references and calls no provider, so no dependency is
        // created or looked up until get() runs.
        this.membersDataAccessProvider = membersDataAccessProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.areMembersEnabledProvider = areMembersEnabledProvider;
        this.languageRepositoryProvider = languageRepositoryProvider;
        this.sessionInvalidatorProvider = sessionInvalidatorProvider;
        this.newTranslationsEventProvider = newTranslationsEventProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.logOutUseCaseProvider = logOutUseCaseProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.translatorProvider = translatorProvider;
        this.packagesManagerProvider = packagesManagerProvider;
        this.assetLabelsProvider = assetLabelsProvider;
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this.msqEntitlementsControllerProvider = msqEntitlementsControllerProvider;
        this.dispatcherProvider = dispatcherProvider;
        this._badgeEventProvider = _badgeEventProvider;
        this.transactionProvider = transactionProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    @Override
    public AccountViewModel get() {
        return newInstance(membersDataAccessProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), languageRepositoryProvider.get(), sessionInvalidatorProvider.get(), newTranslationsEventProvider.get(), provisionRepositoryProvider.get(), logOutUseCaseProvider.get(), accountManagerProvider.get(), translatorProvider.get(), packagesManagerProvider.get(), assetLabelsProvider.get(), zenvotoHelperProvider.get(), msqEntitlementsControllerProvider.get(), dispatcherProvider.get(), _badgeEventProvider.get(), transactionProvider.get(), permissionManagerProvider.get(), flavorConstantsProvider.get());
    }

    /**
     * Static counterpart to the constructor, taking the same nineteen providers in the same order.
     * Like the constructor, it calls none of them.
     */
    public static AccountViewModelFactory create(Provider<MemberRepository> membersDataAccessProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<MembersEnabledChecker> areMembersEnabledProvider, Provider<LanguageRepository> languageRepositoryProvider, Provider<SessionInvalidator> sessionInvalidatorProvider, Provider<NewTranslationsEvent> newTranslationsEventProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<LogOutUseCase> logOutUseCaseProvider, Provider<AccountStatusChecker> accountManagerProvider, Provider<Translator> translatorProvider, Provider<PackagesManager> packagesManagerProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<ZenvotoHelper> zenvotoHelperProvider, Provider<EntitlementsRepository> msqEntitlementsControllerProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<MutableStateFlow<Integer>> _badgeEventProvider, Provider<TvApiService> transactionProvider, Provider<PermissionManager> permissionManagerProvider, Provider<AppConfigProvider> flavorConstantsProvider) {
        return new AccountViewModelFactory(membersDataAccessProvider, sharedPrefsProvider, areMembersEnabledProvider, languageRepositoryProvider, sessionInvalidatorProvider, newTranslationsEventProvider, provisionRepositoryProvider, logOutUseCaseProvider, accountManagerProvider, translatorProvider, packagesManagerProvider, assetLabelsProvider, zenvotoHelperProvider, msqEntitlementsControllerProvider, dispatcherProvider, _badgeEventProvider, transactionProvider, permissionManagerProvider, flavorConstantsProvider);
    }

    /**
     * Builds a view model directly from ready dependency objects, skipping the providers entirely.
     * This lets a caller that already holds every dependency create an AccountViewModel without
     * wrapping each one in a Provider. The argument order must stay aligned with the
     * AccountViewModel constructor.
     */
    public static AccountViewModel newInstance(MemberRepository membersDataAccess, AppPreferences sharedPrefs, MembersEnabledChecker areMembersEnabled, LanguageRepository languageRepository, SessionInvalidator sessionInvalidator, NewTranslationsEvent newTranslationsEvent, ProvisionRepository provisionRepository, LogOutUseCase logOutUseCase, AccountStatusChecker accountManager, Translator translator, PackagesManager packagesManager, AssetLabelsProvider assetLabels, ZenvotoHelper zenvotoHelper, EntitlementsRepository msqEntitlementsController, CoroutineDispatcher dispatcher, MutableStateFlow<Integer> _badgeEvent, TvApiService transaction, PermissionManager permissionManager, AppConfigProvider flavorConstants) {
        return new AccountViewModel(membersDataAccess, sharedPrefs, areMembersEnabled, languageRepository, sessionInvalidator, newTranslationsEvent, provisionRepository, logOutUseCase, accountManager, translator, packagesManager, assetLabels, zenvotoHelper, msqEntitlementsController, dispatcher, _badgeEvent, transaction, permissionManager, flavorConstants);
    }
}
