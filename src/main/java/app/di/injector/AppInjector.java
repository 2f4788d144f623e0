package app.di.injector;

import app.csat.Action;

import app.di.module.AppPreferences;

import app.di.providers.DeepLinkManager;

import app.di3.Translator;

import app.login.di.ProvisionRepository;

import app.login2.DemoAssetChecker;

import app.norvator.tv.norvator.model.consumable.Consumable;

import app.ui.navbar.LogOutEvent;

import cache.CacheRegistry;

import zenvoto.ZenvotoHelper;

import le.a_2;

import xe.y_2;

/**
 * These static helpers assign TvBaseActivity fields directly, so those fields must stay accessible
 * from this package. Renaming one, or making it private, breaks the matching method.
 */
public final class AppInjector {

    private a_2<Translator> translatorProvider;

    private a_2<AppPreferences> sharedPrefsProvider;

    private a_2<ZenvotoHelper> zenvotoHelperProvider;

    private a_2<LogOutEvent> logOutEventProvider;

    private a_2<DeepLinkManager> deepLinkManagerProvider;

    private a_2<DemoAssetChecker> canPlayAssetProvider;

    private a_2<ProvisionRepository> provisionRepositoryProvider;

    private a_2<CacheRegistry> cacheCleanerProvider;

    private a_2<y_2<Consumable<Action>>> zenvotoEventFlowProvider;


    /**
     * Each helper overwrites whatever the field held. A null argument is stored as is, since
     * nothing checks for it.
     */
    public static void injectCacheCleaner(TvBaseActivity instance, CacheRegistry cacheCleaner) {
        instance.cacheCleaner = cacheCleaner;
    }

    public static void injectCanPlayAsset(TvBaseActivity instance, DemoAssetChecker canPlayAsset) {
        instance.canPlayAsset = canPlayAsset;
    }

    public static void injectDeepLinkManager(TvBaseActivity instance,
            DeepLinkManager deepLinkManager) {
        instance.deepLinkManager = deepLinkManager;
    }

    public static void injectZenvotoEventFlow(TvBaseActivity instance,
            y_2<Consumable<Action>> zenvotoEventFlow) {
        instance.zenvotoEventFlow = zenvotoEventFlow;
    }

    public static void injectZenvotoHelper(TvBaseActivity instance, ZenvotoHelper zenvotoHelper) {
        instance.zenvotoHelper = zenvotoHelper;
    }

    public static void injectLogOutEvent(TvBaseActivity instance, LogOutEvent logOutEvent) {
        instance.logOutEvent = logOutEvent;
    }

    public static void injectProvisionRepository(TvBaseActivity instance,
            ProvisionRepository provisionRepository) {
        instance.provisionRepository = provisionRepository;
    }

    public static void injectSharedPrefs(TvBaseActivity instance, AppPreferences sharedPrefs) {
        instance.sharedPrefs = sharedPrefs;
    }

    public static void injectTranslator(TvBaseActivity instance, Translator translator) {
        instance.translator = translator;
    }
}
