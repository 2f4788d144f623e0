/*
 * Static helpers that each store one dependency in the matching field of a TvBaseActivity
 * instance, so the activity receives its dependencies by plain field assignment after it has been
 * created. Each method writes a different field and touches no state of this class, so they can be
 * called in any order.
 */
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

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * These static helpers assign TvBaseActivity fields directly, so those fields must stay accessible
 * from this package. Renaming one, or making it private, breaks the matching method.
 */
public final class TvBaseActivityMembersInjector {

    private Provider<Translator> translatorProvider;

    private Provider<AppPreferences> sharedPrefsProvider;

    private Provider<ZenvotoHelper> zenvotoHelperProvider;

    private Provider<LogOutEvent> logOutEventProvider;

    private Provider<DeepLinkManager> deepLinkManagerProvider;

    private Provider<DemoAssetChecker> canPlayAssetProvider;

    private Provider<ProvisionRepository> provisionRepositoryProvider;

    private Provider<CacheRegistry> cacheCleanerProvider;

    private Provider<MutableStateFlow<Consumable<Action>>> zenvotoEventFlowProvider;


    /**
     * Each helper overwrites whatever the field held. A null argument is stored as is, since
     * nothing checks for it.
     */
    public static void injectCacheCleaner(TvBaseActivity instance, CacheRegistry cacheCleaner) {
        instance.cacheCleaner = cacheCleaner;
    }

    /**
     * The field and method are named canPlayAsset even though the type is DemoAssetChecker, so the
     * method name follows the field, not its type.
     */
    public static void injectCanPlayAsset(TvBaseActivity instance, DemoAssetChecker canPlayAsset) {
        instance.canPlayAsset = canPlayAsset;
    }

    public static void injectDeepLinkManager(TvBaseActivity instance,
            DeepLinkManager deepLinkManager) {
        instance.deepLinkManager = deepLinkManager;
    }

    public static void injectZenvotoEventFlow(TvBaseActivity instance,
            MutableStateFlow<Consumable<Action>> zenvotoEventFlow) {
        // The activity keeps the same MutableStateFlow object it is given, so values emitted into
        // that flow by any other holder reach the activity.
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
        // No helper checks the activity argument, so passing a null instance throws
        // NullPointerException on the assignment.
        instance.translator = translator;
    }
}
