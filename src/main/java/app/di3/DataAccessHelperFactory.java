package app.di3;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataAccessHelperFactory implements Provider {
    private final AppModule module;

    private final Provider<MemberRepositoryImpl> dataAccessProvider;

    public DataAccessHelperFactory(AppModule module,
            Provider<MemberRepositoryImpl> dataAccessProvider) {
        this.module = module;
        this.dataAccessProvider = dataAccessProvider;
    }

    public static DataAccessHelperFactory create(AppModule module,
            Provider<MemberRepositoryImpl> dataAccessProvider) {
        return new DataAccessHelperFactory(module, dataAccessProvider);
    }

    /**
     * Each get() pulls a value from dataAccessProvider. With DataAccessImplFactory as that
     * provider, every call here would get a newly built MemberRepositoryImpl.
     */
    public static MemberRepository provideDataAccessHelper(AppModule module,
            MemberRepositoryImpl dataAccess) {
        return Preconditions.checkNotNullFromProvides(module.provideDataAccess(dataAccess));
    }

    @Override
    public MemberRepository get() {
        return provideDataAccessHelper(module, dataAccessProvider.get());
    }
}
