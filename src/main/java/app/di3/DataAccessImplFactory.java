package app.di3;

import app.di.module.AppPreferences;

import cache.CacheRegistry;

import le.a_2;

import network.WebRequest;

/**
 * Unlike the other factories here, this one needs no AppModule. It calls the MemberRepositoryImpl
 * constructor directly.
 */
public final class DataAccessImplFactory implements a_2 {
    private final a_2<WebRequest> webRequestProvider;

    private final a_2<AppPreferences> sharedPrefsProvider;

    private final a_2<CacheRegistry> cacheRegistryProvider;

    public DataAccessImplFactory(a_2<WebRequest> webRequestProvider,
            a_2<AppPreferences> sharedPrefsProvider,
            a_2<CacheRegistry> cacheRegistryProvider) {
        this.webRequestProvider = webRequestProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheRegistryProvider = cacheRegistryProvider;
    }

    public static DataAccessImplFactory create(a_2<WebRequest> webRequestProvider,
            a_2<AppPreferences> sharedPrefsProvider,
            a_2<CacheRegistry> cacheRegistryProvider) {
        return new DataAccessImplFactory(webRequestProvider, sharedPrefsProvider, cacheRegistryProvider);
    }

    /**
     * Every call builds a new instance. If one repository should be shared, whatever wraps this
     * provider has to arrange that.
     */
    public static MemberRepositoryImpl newDataAccess(WebRequest webRequest, AppPreferences sharedPrefs,
            CacheRegistry cacheRegistry) {
        return new MemberRepositoryImpl(webRequest,sharedPrefs,cacheRegistry);
    }

    @Override
    public MemberRepositoryImpl get() {
        return newDataAccess(webRequestProvider.get(), sharedPrefsProvider.get(), cacheRegistryProvider.get());
    }
}
