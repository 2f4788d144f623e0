package app.login;

import network.BaseUrlHelper;
import cache.CacheRegistry;
import app.csat.Action;
import app.di.module.AppPreferences;
import app.di.providers.DeepLinkManager;
import app.di3.Translator;
import app.login.di.ProvisionRepository;
import app.login2.DemoAssetChecker;
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity;
import app.norvator.tv.norvator.model.consumable.Consumable;
import app.stopmarker.LoginRepository;
import app.ui.navbar.LogOutEvent;
import zenvoto.ZenvotoHelper;
import features.AppConfigProvider;
import le.a_2;
import xe.y_2;

/**
 * Holds static setters for SSOLoginActivity fields, so callers need no instance of this class to
 * use them.
 */
public final class LoginActivityInjector {
    private a_2<y_2<Consumable<Action>>> zenvotoEventFlowProvider;

    private a_2<ZenvotoHelper> zenvotoHelperProvider;

    private a_2<ProvisionRepository> provisionRepositoryProvider;

    private a_2<AppPreferences> sharedPrefsProvider;

    private a_2<DeepLinkManager> deepLinkManagerProvider;

    private a_2<LoginRepository> paringTransactionProvider;

    private a_2<DemoAssetChecker> canPlayAssetProvider;

    private a_2<LogOutEvent> logOutEventProvider;

    private a_2<BaseUrlHelper> baseUrlHelperProvider;

    private a_2<CacheRegistry> cacheCleanerProvider;

    private a_2<AppConfigProvider> flavorConstantsProvider;

    private a_2<Translator> translatorProvider;

    /**
     * Writes straight into the activity's field and replaces any earlier value. Call it before the
     * activity reads baseUrlHelper, or that code sees whatever was there before.
     */
    public static void injectBaseUrlHelper(SSOLoginActivity instance,
                                           BaseUrlHelper baseUrlHelper) {
        instance.baseUrlHelper = baseUrlHelper;
    }
}
