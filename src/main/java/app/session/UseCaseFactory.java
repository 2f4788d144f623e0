/*
 * Supplies UseCase objects on demand by holding six providers, one for each UseCase constructor
 * argument. get() resolves all six and passes the results to newInstance, which constructs a new
 * UseCase on every call. create() and the public constructor are two equivalent ways to build the
 * factory. newInstance can also be called directly when the dependencies are already resolved.
 */
package app.session;

import app.di.module.AppPreferences;

import kotlin.Unit;

import app.di3.MemberRepository;

import session.SessionInvalidator;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.SharedFlow;

import javax.inject.Provider;

/**
 * A creational provider for {@link UseCase}.
 */
public final class UseCaseFactory implements Provider<UseCase> {
    /**
     * Each field is read only in get(), so the dependencies are fetched when a UseCase is built,
     * not when the factory is created.
     */
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<MembersEnabledChecker> areMembersEnabledProvider;
    private final Provider<MemberRepository> memberDataAccessProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<SessionInvalidator> sessionInvalidatorProvider;
    private final Provider<SharedFlow<Unit>> reloadEventProvider;

    public UseCaseFactory(Provider<CoroutineScope> scopeProvider, Provider<MembersEnabledChecker> areMembersEnabledProvider,
                          Provider<MemberRepository> memberDataAccessProvider, Provider<AppPreferences> sharedPrefsProvider,
                          Provider<SessionInvalidator> sessionInvalidatorProvider, Provider<SharedFlow<Unit>> reloadEventProvider) {
        this.scopeProvider = scopeProvider;
        this.areMembersEnabledProvider = areMembersEnabledProvider;
        this.memberDataAccessProvider = memberDataAccessProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.sessionInvalidatorProvider = sessionInvalidatorProvider;
        this.reloadEventProvider = reloadEventProvider;
    }

    public static UseCaseFactory create(Provider<CoroutineScope> scopeProvider, Provider<MembersEnabledChecker> areMembersEnabledProvider,
                                        Provider<MemberRepository> memberDataAccessProvider, Provider<AppPreferences> sharedPrefsProvider,
                                        Provider<SessionInvalidator> sessionInvalidatorProvider, Provider<SharedFlow<Unit>> reloadEventProvider) {
        return new UseCaseFactory(scopeProvider, areMembersEnabledProvider, memberDataAccessProvider, sharedPrefsProvider,
                sessionInvalidatorProvider, reloadEventProvider);
    }

    /**
     * Despite their names, these parameters are resolved objects, not providers; they are
     * forwarded in the same order to the UseCase constructor.
     */
    public static UseCase newInstance(CoroutineScope scopeProvider, MembersEnabledChecker areMembersEnabledProvider,
                                      MemberRepository memberDataAccessProvider, AppPreferences sharedPrefsProvider,
                                      SessionInvalidator sessionInvalidatorProvider, SharedFlow<Unit> reloadEventProvider) {
        return new UseCase(scopeProvider, areMembersEnabledProvider, memberDataAccessProvider, sharedPrefsProvider,
                sessionInvalidatorProvider, reloadEventProvider);
    }

    @Override
    public UseCase get() {
        // Java evaluates arguments from left to right, so the providers are called in field order,
        // from the coroutine scope through to the SharedFlow<Unit>.
        return newInstance(scopeProvider.get(), areMembersEnabledProvider.get(), memberDataAccessProvider.get(),
                sharedPrefsProvider.get(), sessionInvalidatorProvider.get(), reloadEventProvider.get());
    }
}
