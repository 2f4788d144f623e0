/*
 * Builds a MembersViewModel from seven dependencies. The factory holds one Provider per
 * constructor argument. get() asks each provider for an instance in a fixed order and hands the
 * results to newInstance, which calls the view model's constructor. create is a static equivalent
 * of the constructor. Each get() builds a new view model; whether the dependencies behind it are
 * shared depends on what each Provider returns.
 */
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
 * Implementing javax.inject.Provider lets this factory be passed wherever a
 * Provider<MembersViewModel> is expected.
 */
public final class MembersViewModelFactory implements Provider<MembersViewModel> {

    /**
     * The providers are kept rather than their values, so each dependency is resolved only when
     * get() runs, not when the factory is built.
     */
    private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;
    private final Provider<Translator> translatorProvider;
    private final Provider<PermissionManager> permissionManagerProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<MemberRepository> membersProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;
    private final Provider<MessageQueueClient> messageQueueProvider;

    /**
     * The provider order follows the view model's constructor. sharedPrefsProvider supplies preferences and
     * membersProvider the member repository, so reordering them breaks wiring without a compile error
     * only if the types match.
     */
    public MembersViewModelFactory(
            Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
            Provider<Translator> translatorProvider,
            Provider<PermissionManager> permissionManagerProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<MemberRepository> membersProvider,
            Provider<ProvisionRepository> provisionRepositoryProvider,
            Provider<MessageQueueClient> messageQueueProvider) {
        this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
        this.translatorProvider = translatorProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.membersProvider = membersProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.messageQueueProvider = messageQueueProvider;
    }

    /**
     * Static equivalent of the constructor, with the parameters in the same order.
     */
    public static MembersViewModelFactory create(
            Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
            Provider<Translator> translatorProvider,
            Provider<PermissionManager> permissionManagerProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<MemberRepository> membersProvider,
            Provider<ProvisionRepository> provisionRepositoryProvider,
            Provider<MessageQueueClient> messageQueueProvider) {
        return new MembersViewModelFactory(
                removedMemberUseCaseProvider,
                translatorProvider,
                permissionManagerProvider,
                sharedPrefsProvider,
                membersProvider,
                provisionRepositoryProvider,
                messageQueueProvider
        );
    }

    /**
     * Builds the view model from ready instances, with no providers involved. get() goes through
     * here, so a change to the view model's constructor parameters must also be made here, in the
     * fields, in both constructors and in get().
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
        // Each call resolves all seven providers in declaration order and returns a new
        // MembersViewModel. A provider that throws stops the build before the view model's
        // constructor runs.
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
