package app.di3;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MemberRepositoryFactory implements Provider {
    private final AppModule module;

    private final Provider<MemberRepositoryImpl> dataAccessProvider;

    public MemberRepositoryFactory(AppModule module,
            Provider<MemberRepositoryImpl> dataAccessProvider) {
        this.module = module;
        this.dataAccessProvider = dataAccessProvider;
    }

    public static MemberRepositoryFactory create(AppModule module,
            Provider<MemberRepositoryImpl> dataAccessProvider) {
        return new MemberRepositoryFactory(module, dataAccessProvider);
    }

    /**
     * Each get() pulls a value from dataAccessProvider. With MemberRepositoryImplFactory as that
     * provider, every call here would get a newly built MemberRepositoryImpl.
     */
    public static MemberRepository provideMemberRepository(AppModule module,
            MemberRepositoryImpl dataAccess) {
        return Preconditions.checkNotNullFromProvides(module.provideMemberRepository(dataAccess));
    }

    @Override
    public MemberRepository get() {
        return provideMemberRepository(module, dataAccessProvider.get());
    }
}
