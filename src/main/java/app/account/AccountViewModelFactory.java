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

import le.a_2;

import app.packages.PackagesManager;

import auth.LogOutUseCase;
import session.SessionInvalidator;

import ue.h0_2;

import xe.y_2;

import app.translations.NewTranslationsEvent;

/**
 * Builds a new AccountViewModel on every get(), and each of the nineteen dependencies is fetched
 * from its supplier at that call. Whether two view models share a dependency depends only on what
 * each supplier returns.
 */
public final class AccountViewModelFactory implements a_2<AccountViewModel> {
    private final a_2<PackagesManager> packagesManagerProvider;

    private final a_2<AppPreferences> sharedPrefsProvider;

    private final a_2<MemberRepository> membersDataAccessProvider;

    private final a_2<LogOutUseCase> logOutUseCaseProvider;

    private final a_2<Translator> translatorProvider;

    private final a_2<ProvisionRepository> provisionRepositoryProvider;

    private final a_2<ZenvotoHelper> zenvotoHelperProvider;

    private final a_2<h0_2> dispatcherProvider;

    private final a_2<MembersEnabledChecker> areMembersEnabledProvider;

    private final a_2<LanguageRepository> langHelperProvider;

    private final a_2<AssetLabelsProvider> assetLabelsProvider;

    private final a_2<EntitlementsRepository> msqEntitlementsControllerProvider;

    private final a_2<y_2<Integer>> _badgeEventProvider;

    private final a_2<SessionInvalidator> sessionInvalidatorProvider;

    private final a_2<NewTranslationsEvent> newTranslationsEventProvider;

    private final a_2<PermissionManager> permissionManagerProvider;

    private final a_2<AppConfigProvider> flavorConstantsProvider;

    private final a_2<TvApiService> transactionProvider;

    private final a_2<AccountStatusChecker> accountManagerProvider;

    /**
     * The contract is this parameter order, not the field order. get(), create and newInstance
     * list the same nineteen arguments in this sequence, and AccountViewModel's constructor
     * receives them in it. Adding, removing or reordering one means editing all four lists
     * together.
     */
    public AccountViewModelFactory(a_2<MemberRepository> membersDataAccessProvider,
                                   a_2<AppPreferences> sharedPrefsProvider,
                                   a_2<MembersEnabledChecker> areMembersEnabledProvider,
                                   a_2<LanguageRepository> langHelperProvider,
                                   a_2<SessionInvalidator> sessionInvalidatorProvider,
                                   a_2<NewTranslationsEvent> newTranslationsEventProvider,
                                   a_2<ProvisionRepository> provisionRepositoryProvider,
                                   a_2<LogOutUseCase> logOutUseCaseProvider,
                                   a_2<AccountStatusChecker> accountManagerProvider,
                                   a_2<Translator> translatorProvider,
                                   a_2<PackagesManager> packagesManagerProvider,
                                   a_2<AssetLabelsProvider> assetLabelsProvider,
                                   a_2<ZenvotoHelper> zenvotoHelperProvider,
                                   a_2<EntitlementsRepository> msqEntitlementsControllerProvider,
                                   a_2<h0_2> dispatcherProvider,
                                   a_2<y_2<Integer>> _badgeEventProvider,
                                   a_2<TvApiService> transactionProvider,
                                   a_2<PermissionManager> permissionManagerProvider,
                                   a_2<AppConfigProvider> flavorConstantsProvider) {
        // No argument is checked for null. A null supplier is stored as is and fails only when
        // get() calls it.
        this.membersDataAccessProvider = membersDataAccessProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.areMembersEnabledProvider = areMembersEnabledProvider;
        this.langHelperProvider = langHelperProvider;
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
        // Java evaluates these arguments left to right, so membersDataAccess is fetched first and
        // flavorConstants last. If any supplier throws, construction stops before AccountViewModel
        // is created, and the suppliers to its right are never called.
        return newInstance(membersDataAccessProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), langHelperProvider.get(), sessionInvalidatorProvider.get(), newTranslationsEventProvider.get(), provisionRepositoryProvider.get(), logOutUseCaseProvider.get(), accountManagerProvider.get(), translatorProvider.get(), packagesManagerProvider.get(), assetLabelsProvider.get(), zenvotoHelperProvider.get(), msqEntitlementsControllerProvider.get(), dispatcherProvider.get(), _badgeEventProvider.get(), transactionProvider.get(), permissionManagerProvider.get(), flavorConstantsProvider.get());
    }

    /**
     * Equivalent to calling the constructor, with the same argument order and the same lack of
     * null checks.
     */
    public static AccountViewModelFactory create(a_2<MemberRepository> membersDataAccessProvider, a_2<AppPreferences> sharedPrefsProvider, a_2<MembersEnabledChecker> areMembersEnabledProvider, a_2<LanguageRepository> langHelperProvider, a_2<SessionInvalidator> sessionInvalidatorProvider, a_2<NewTranslationsEvent> newTranslationsEventProvider, a_2<ProvisionRepository> provisionRepositoryProvider, a_2<LogOutUseCase> logOutUseCaseProvider, a_2<AccountStatusChecker> accountManagerProvider, a_2<Translator> translatorProvider, a_2<PackagesManager> packagesManagerProvider, a_2<AssetLabelsProvider> assetLabelsProvider, a_2<ZenvotoHelper> zenvotoHelperProvider, a_2<EntitlementsRepository> msqEntitlementsControllerProvider, a_2<h0_2> dispatcherProvider, a_2<y_2<Integer>> _badgeEventProvider, a_2<TvApiService> transactionProvider, a_2<PermissionManager> permissionManagerProvider, a_2<AppConfigProvider> flavorConstantsProvider) {
        return new AccountViewModelFactory(membersDataAccessProvider, sharedPrefsProvider, areMembersEnabledProvider, langHelperProvider, sessionInvalidatorProvider, newTranslationsEventProvider, provisionRepositoryProvider, logOutUseCaseProvider, accountManagerProvider, translatorProvider, packagesManagerProvider, assetLabelsProvider, zenvotoHelperProvider, msqEntitlementsControllerProvider, dispatcherProvider, _badgeEventProvider, transactionProvider, permissionManagerProvider, flavorConstantsProvider);
    }

    /**
     * Builds directly from ready instances and bypasses every supplier. Nothing here validates
     * them, so null arguments reach AccountViewModel unchanged.
     */
    public static AccountViewModel newInstance(MemberRepository membersDataAccess, AppPreferences sharedPrefs, MembersEnabledChecker areMembersEnabled, LanguageRepository langHelper, SessionInvalidator sessionInvalidator, NewTranslationsEvent newTranslationsEvent, ProvisionRepository provisionRepository, LogOutUseCase logOutUseCase, AccountStatusChecker accountManager, Translator translator, PackagesManager packagesManager, AssetLabelsProvider assetLabels, ZenvotoHelper zenvotoHelper, EntitlementsRepository msqEntitlementsController, h0_2 dispatcher, y_2<Integer> _badgeEvent, TvApiService transaction, PermissionManager permissionManager, AppConfigProvider flavorConstants) {
        return new AccountViewModel(membersDataAccess, sharedPrefs, areMembersEnabled, langHelper, sessionInvalidator, newTranslationsEvent, provisionRepository, logOutUseCase, accountManager, translator, packagesManager, assetLabels, zenvotoHelper, msqEntitlementsController, dispatcher, _badgeEvent, transaction, permissionManager, flavorConstants);
    }
}
