package app.di3;

import app.di.module.AppPreferences;

import cache.CacheRegistry;

import javax.inject.Provider;

import network.WebRequest;

/**
 * Unlike the other factories here, this one needs no AppModule. It calls the MemberRepositoryImpl
 * constructor directly.
 */
public final class MemberRepositoryImplFactory implements Provider {
    private final Provider<WebRequest> webRequestProvider;

    private final Provider<AppPreferences> sharedPrefsProvider;

    private final Provider<CacheRegistry> cacheRegistryProvider;

    public MemberRepositoryImplFactory(Provider<WebRequest> webRequestProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<CacheRegistry> cacheRegistryProvider) {
        this.webRequestProvider = webRequestProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheRegistryProvider = cacheRegistryProvider;
    }

    public static MemberRepositoryImplFactory create(Provider<WebRequest> webRequestProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<CacheRegistry> cacheRegistryProvider) {
        return new MemberRepositoryImplFactory(webRequestProvider, sharedPrefsProvider, cacheRegistryProvider);
    }

    /**
     * Every call builds a new instance. If one repository should be shared, whatever wraps this
     * provider has to arrange that.
     */
    public static MemberRepositoryImpl newMemberRepositoryImpl(WebRequest webRequest, AppPreferences sharedPrefs,
            CacheRegistry cacheRegistry) {
        return new MemberRepositoryImpl(webRequest,sharedPrefs,cacheRegistry);
    }

    @Override
    public MemberRepositoryImpl get() {
        return newMemberRepositoryImpl(webRequestProvider.get(), sharedPrefsProvider.get(), cacheRegistryProvider.get());
    }
}
