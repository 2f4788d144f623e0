/*
 * Declares provider fields for twelve SSOLoginActivity dependencies, covering event flows,
 * repositories, preferences and helpers. Its one static method sets only the activity's
 * baseUrlHelper field, writing the given object into it directly.
 */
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
import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class SSOLoginActivityMembersInjector {
    /**
     * Provides the event flow, typed as a MutableStateFlow of Consumable<Action>, that the
     * activity receives.
     */
    private Provider<MutableStateFlow<Consumable<Action>>> zenvotoEventFlowProvider;

    private Provider<ZenvotoHelper> zenvotoHelperProvider;

    private Provider<ProvisionRepository> provisionRepositoryProvider;

    private Provider<AppPreferences> sharedPrefsProvider;

    private Provider<DeepLinkManager> deepLinkManagerProvider;

    private Provider<LoginRepository> paringTransactionProvider;

    private Provider<DemoAssetChecker> canPlayAssetProvider;

    private Provider<LogOutEvent> logOutEventProvider;

    private Provider<BaseUrlHelper> baseUrlHelperProvider;

    private Provider<CacheRegistry> cacheCleanerProvider;

    private Provider<AppConfigProvider> flavorConstantsProvider;

    private Provider<Translator> translatorProvider;

    /**
     * Overwrites whatever baseUrlHelper the activity held before. The target field must be
     * accessible from this package, and a null instance throws a NullPointerException.
     */
    public static void injectBaseUrlHelper(SSOLoginActivity instance,
                                           BaseUrlHelper baseUrlHelper) {
        instance.baseUrlHelper = baseUrlHelper;
    }
}
