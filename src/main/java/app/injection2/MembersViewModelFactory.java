package app.injection2;

import app.session.RemovedMemberUseCase;

import app.messagequeue.MessageQueueClient;

import app.di3.PermissionManager;
import app.di3.Translator;
import app.di3.MemberRepository;

import app.login.di.ProvisionRepository;

import app.di.module.AppPreferences;

import javax.inject.Provider;

/**
 * Every get() builds a new MembersViewModel and caches nothing. A caller that needs one shared
 * instance must keep it.
 */
public final class MembersViewModelFactory implements Provider<MembersViewModel> {

    private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;
    private final Provider<Translator> translatorProvider;
    private final Provider<PermissionManager> permissionManagerProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<MemberRepository> membersProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;
    private final Provider<MessageQueueClient> messageQueueProvider;

    /**
     * The provider order follows the view model's constructor. provider4 supplies preferences and
     * provider5 the member repository, so reordering them breaks wiring without a compile error
     * only if the types match.
     */
    public MembersViewModelFactory(
            Provider<RemovedMemberUseCase> provider,
            Provider<Translator> provider2,
            Provider<PermissionManager> provider3,
            Provider<AppPreferences> provider4,
            Provider<MemberRepository> provider5,
            Provider<ProvisionRepository> provider6,
            Provider<MessageQueueClient> provider7) {
        this.removedMemberUseCaseProvider = provider;
        this.translatorProvider = provider2;
        this.permissionManagerProvider = provider3;
        this.sharedPrefsProvider = provider4;
        this.membersProvider = provider5;
        this.provisionRepositoryProvider = provider6;
        this.messageQueueProvider = provider7;
    }

    /**
     * Same result as calling the constructor with the same providers.
     */
    public static MembersViewModelFactory create(
            Provider<RemovedMemberUseCase> provider,
            Provider<Translator> provider2,
            Provider<PermissionManager> provider3,
            Provider<AppPreferences> provider4,
            Provider<MemberRepository> provider5,
            Provider<ProvisionRepository> provider6,
            Provider<MessageQueueClient> provider7) {
        return new MembersViewModelFactory(
                provider,
                provider2,
                provider3,
                provider4,
                provider5,
                provider6,
                provider7
        );
    }

    /**
     * Builds the view model from dependencies that are already resolved and skips the providers
     * entirely.
     */
    public static MembersViewModel newInstance(
            RemovedMemberUseCase removedMemberUseCase,
            Translator translator,
            PermissionManager permissionManager,
            AppPreferences appPreferences,
            MemberRepository memberRepository,
            ProvisionRepository provisionRepository,
            MessageQueueClient messageQueueClient) {
        return new MembersViewModel(
                removedMemberUseCase,
                translator,
                permissionManager,
                appPreferences,
                memberRepository,
                provisionRepository,
                messageQueueClient
        );
    }

    @Override
    public MembersViewModel get() {
        // The providers are asked in field order. If one of them throws, construction stops before
        // the view model is created.
        return newInstance(
                removedMemberUseCaseProvider.get(),
                translatorProvider.get(),
                permissionManagerProvider.get(),
                sharedPrefsProvider.get(),
                membersProvider.get(),
                provisionRepositoryProvider.get(),
                messageQueueProvider.get()
        );
    }
}
