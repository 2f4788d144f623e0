/*
 * Builds a SessionHandler2 from eighteen dependencies. The constructor only stores one provider
 * per dependency. get() resolves them all and passes them, with the module, to
 * provideTvApiSession, which forwards them to createTvApiSessionHandler and rejects a null result.
 * The feature level travels as a boxed Integer until get() unboxes it into provideTvApiSession's
 * int parameter.
 */
package app.di3;

import app.di.core.AppComponentProvider2;
import app.di.module.AppPreferences;
import app.di.module.BroadcastIntentMap;
import app.login.di.SessionProvisionProvider;
import app.login2.DeviceInfoProvider;
import app.messagequeue.MessageQueueClient;
import app.stopmarker.LoginRepository;
import app.ui.navbar.BackoffEvent;
import app.ui.navbar.PlatformProvider;
import app.ui.navbar.ReRequestProvisionUseCase;
import app.ui.navbar.SessionHandler2;
import cache.CacheRegistry;
import dagger.internal.Preconditions;
import zenvoto.ZenvotoApi;
import features.AppConfigProvider;
import javax.inject.Provider;
import network.BaseUrlHelper;
import api.TvApi;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Supplies SessionHandler2 by passing the module's createTvApiSessionHandler eighteen resolved
 * dependencies. Two of them, DataProvider and BroadcastIntentMap, are the types that
 * SessionStoreFactory and BroadcastIntentMapFactory supply.
 */
public final class TvApiSessionFactory implements Provider<SessionHandler2> {
  private final AppModule module;

  private final Provider<PlatformProvider> platformProvider;

  /**
   * Named for a helper but typed ZenvotoApi; the type, not the name, decides what is injected.
   */
  private final Provider<ZenvotoApi> zenvotoHelperProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<CacheRegistry> cacheCleanerProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<BackoffEvent> backoffEventProvider;

  private final Provider<SessionProvisionProvider> provisionProvider;

  private final Provider<TvApi> sessionRestApiProvider;

  /**
   * Carries a MutableStateFlow of String, a mutable holder that any receiver of the same instance
   * can both read and set. Whether the handler shares that instance with others depends on this
   * provider's scope.
   */
  private final Provider<MutableStateFlow<String>> loginEventProvider;

  private final Provider<BaseUrlHelper> baseUrlHelperProvider;

  private final Provider<MessageQueueClient> messageQueueProvider;

  private final Provider<AppComponentProvider2> componentProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  /**
   * paringTransactionProvider holds a LoginRepository and sessionRestApiProvider a TvApi; go by
   * these types, not the names, when changing the wiring.
   */
  private final Provider<LoginRepository> paringTransactionProvider;

  private final Provider<BroadcastIntentMap> broadcastIntentMapProvider;

  /**
   * A boxed Integer. get() unboxes it when calling provideTvApiSession, so a null from this
   * provider throws NullPointerException before the module is called. FeatureLevelFactory, if it
   * backs this provider, boxes a primitive int and so cannot yield null.
   */
  private final Provider<Integer> featureLevelProvider;

  /**
   * Named like its type, but this field is the Provider; dataProvider.get() yields the
   * DataProvider itself.
   */
  private final Provider<DataProvider> dataProvider;

  private final Provider<ReRequestProvisionUseCase> reRequestProvisionUseCaseProvider;

  /**
   * Keeps all nineteen arguments as given and resolves none of them until get().
   */
  public TvApiSessionFactory(AppModule module,
      Provider<PlatformProvider> platformProvider,
      Provider<ZenvotoApi> zenvotoHelperProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<CacheRegistry> cacheCleanerProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<BackoffEvent> backoffEventProvider,
      Provider<SessionProvisionProvider> provisionProvider,
      Provider<TvApi> sessionRestApiProvider,
      Provider<MutableStateFlow<String>> loginEventProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider,
      Provider<MessageQueueClient> messageQueueProvider,
      Provider<AppComponentProvider2> componentProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<LoginRepository> paringTransactionProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider,
      Provider<Integer> featureLevelProvider, Provider<DataProvider> dataProvider,
      Provider<ReRequestProvisionUseCase> reRequestProvisionUseCaseProvider) {
    this.module = module;
    this.platformProvider = platformProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.backoffEventProvider = backoffEventProvider;
    this.provisionProvider = provisionProvider;
    this.sessionRestApiProvider = sessionRestApiProvider;
    this.loginEventProvider = loginEventProvider;
    this.baseUrlHelperProvider = baseUrlHelperProvider;
    this.messageQueueProvider = messageQueueProvider;
    this.componentProvider = componentProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.paringTransactionProvider = paringTransactionProvider;
    this.broadcastIntentMapProvider = broadcastIntentMapProvider;
    this.featureLevelProvider = featureLevelProvider;
    this.dataProvider = dataProvider;
    this.reRequestProvisionUseCaseProvider = reRequestProvisionUseCaseProvider;
  }

  /**
   * Static alias of the constructor, taking the same arguments in the same order.
   */
  public static TvApiSessionFactory create(AppModule module,
      Provider<PlatformProvider> platformProvider,
      Provider<ZenvotoApi> zenvotoHelperProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<CacheRegistry> cacheCleanerProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<BackoffEvent> backoffEventProvider,
      Provider<SessionProvisionProvider> provisionProvider,
      Provider<TvApi> sessionRestApiProvider,
      Provider<MutableStateFlow<String>> loginEventProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider,
      Provider<MessageQueueClient> messageQueueProvider,
      Provider<AppComponentProvider2> componentProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<LoginRepository> paringTransactionProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider,
      Provider<Integer> featureLevelProvider, Provider<DataProvider> dataProvider,
      Provider<ReRequestProvisionUseCase> reRequestProvisionUseCaseProvider) {
    return new TvApiSessionFactory(module, platformProvider, zenvotoHelperProvider, deviceInfoProvider, cacheCleanerProvider, sharedPrefsProvider, backoffEventProvider, provisionProvider, sessionRestApiProvider, loginEventProvider, baseUrlHelperProvider, messageQueueProvider, componentProvider, flavorConstantsProvider, paringTransactionProvider, broadcastIntentMapProvider, featureLevelProvider, dataProvider, reRequestProvisionUseCaseProvider);
  }

  /**
   * Takes already resolved values, so callers that hold them can skip the providers. The order
   * matches createTvApiSessionHandler's parameters position by position, with featureLevel as a
   * primitive int.
   */
  public static SessionHandler2 provideTvApiSession(AppModule instance,
      PlatformProvider platformProvider, ZenvotoApi zenvotoHelper,
      DeviceInfoProvider deviceInfoProvider, CacheRegistry cacheCleaner,
      AppPreferences sharedPrefs, BackoffEvent backoffEvent,
      SessionProvisionProvider provisionProvider, TvApi sessionRestApi,
      MutableStateFlow<String> loginEvent, BaseUrlHelper baseUrlHelper,
      MessageQueueClient messageQueue, AppComponentProvider2 componentProvider,
      AppConfigProvider flavorConstants, LoginRepository paringTransaction,
      BroadcastIntentMap broadcastIntentMap, int featureLevel, DataProvider dataProvider,
      ReRequestProvisionUseCase reRequestProvisionUseCase) {
    // checkNotNull throws NullPointerException when createTvApiSessionHandler returns null, so
    // callers of get() never see null.
    return Preconditions.<SessionHandler2>checkNotNull(instance.createTvApiSessionHandler(platformProvider, zenvotoHelper, deviceInfoProvider, cacheCleaner, sharedPrefs, backoffEvent, provisionProvider, sessionRestApi, loginEvent, baseUrlHelper, messageQueue, componentProvider, flavorConstants, paringTransaction, broadcastIntentMap, featureLevel, dataProvider, reRequestProvisionUseCase));
  }

  @Override
  public SessionHandler2 get() {
    // Arguments are evaluated left to right, so platformProvider is resolved first and
    // reRequestProvisionUseCaseProvider last. An exception from any provider stops the chain
    // before the module is called.
    return provideTvApiSession(module, platformProvider.get(), zenvotoHelperProvider.get(), deviceInfoProvider.get(), cacheCleanerProvider.get(), sharedPrefsProvider.get(), backoffEventProvider.get(), provisionProvider.get(), sessionRestApiProvider.get(), loginEventProvider.get(), baseUrlHelperProvider.get(), messageQueueProvider.get(), componentProvider.get(), flavorConstantsProvider.get(), paringTransactionProvider.get(), broadcastIntentMapProvider.get(), featureLevelProvider.get(), dataProvider.get(), reRequestProvisionUseCaseProvider.get());
  }
}
