package app.di3;

import dd.e_2;

import le.a_2;

public final class DataAccessHelperFactory implements a_2 {
    private final AppModule module;

    private final a_2<MemberRepositoryImpl> dataAccessProvider;

    public DataAccessHelperFactory(AppModule module,
            a_2<MemberRepositoryImpl> dataAccessProvider) {
        this.module = module;
        this.dataAccessProvider = dataAccessProvider;
    }

    public static DataAccessHelperFactory create(AppModule module,
            a_2<MemberRepositoryImpl> dataAccessProvider) {
        return new DataAccessHelperFactory(module, dataAccessProvider);
    }

    /**
     * Each get() pulls a value from dataAccessProvider. With DataAccessImplFactory as that
     * provider, every call here would get a newly built MemberRepositoryImpl.
     */
    public static MemberRepository provideDataAccessHelper(AppModule module,
            MemberRepositoryImpl dataAccess) {
        return e_2.e(module.provideDataAccess(dataAccess));
    }

    @Override
    public MemberRepository get() {
        return provideDataAccessHelper(module, dataAccessProvider.get());
    }
}
