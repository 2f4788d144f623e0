/*
 * Builds and holds the app's object graph from a single Application. The constructor creates the
 * modules and then assigns each provider field. Most fields are wrapped by single(), so a shared
 * object is built on its first get() and reused after that; the unwrapped ones call their module
 * again on every get(). Objects that the providers don't cover live in lazily filled fields behind
 * synchronized methods. Public getters serve both component interfaces, view models come from a
 * class-keyed map of creators, and the inject methods fill objects that Android creates. Network
 * calls use two client families: a session-free client for provisioning, login, translations and
 * the queue, and a client with the AuthInterceptor for authenticated calls.
 */
package app.di;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

import app.account.ui.AccountFragment;
import app.account.ui.AccountSettingsFragment;
import app.account.ui.CredentialFormFragment;
import app.assets.AssetViewHolder;
import app.bookmark.BookmarkManager;
import app.bookmark.BookmarkManagerFactory;
import app.bouquets.PackageOfferFragment;
import app.bouquets.PackageOfferViewModel;
import app.bouquets.PackageOfferViewModelFactory;
import app.collection.NavAssetsView;
import app.config.AboutFragment;
import app.config.AboutViewModel;
import app.config.AboutViewModelFactory;
import app.config.AboutFragmentMembersInjector;
import app.config.EnvironmentDialog;
import app.config.EnvironmentDialogMembersInjector;
import app.consent.GdprSettingViewModel;
import app.consent.GdprSettingViewModelFactory;
import app.core.BouquetController;
import app.core.CacheController;
import app.core.ControllerFactory;
import app.core.EntitlementsRepository;
import app.core.EpgController;
import app.core.MarkersController;
import app.core.ProvidesEpgControllerFactory;
import app.core.ProvidesEntitlementsFactory;
import app.core.ProvidesBouquetControllerFactory;
import app.core.ProvidesStopMarkerFactory;
import app.core.ProvidesCacheControllerFactory;
import app.core.RecordingsController;
import app.core.ProvidesRecordingsControllerFactory;
import app.di.cast.DeviceSupportedFactory;
import app.di.cast.CastContextFactory;
import app.di.cast.CastControllerModule;
import app.di.cast.CastStateLiveDataFactory;
import app.di.cast.CastManagerFactory;
import app.di.cast.FlavorFlagFactory;
import app.di.cast.MediaRouteSelectorFactory;
import app.di.cast.MediaRouterFactory;
import app.di.cast.CastSupportedFactory;
import app.di.cast.StopMarkerFlowDelegateFactory;
import app.di.core.AssetDataCollector;
import app.di.core.AssetOwnersCache;
import app.di.core.CurrentAssetFlow;
import app.di.core.DelegatingBooleanFlow;
import app.di.core.AssetDataCollectorFactory;
import app.di.core.PurchaseReceiptValidator;
import app.di.core.AssetOwnersCacheFactory;
import app.di.injector.TvBaseActivityMembersInjector;
import app.di.injector.TvBaseActivity;
import app.di.locale.LanguageRepository;
import app.di.locale.LanguageRepositoryFactory;
import app.di.module.AppPreferences;
import app.di.module.BroadcastIntentMap;
import app.di.module.ConfigModule;
import app.di.module.DpConfigModel;
import app.di.module.FlavorConstantsFactory;
import app.di.translation.AssetLabelsMapper;
import app.di.translation.AssetLabelsProvider;
import app.di.translation.BouquetLabelsFactory;
import app.di.translation.TimeLabelProviderFactory;
import app.di.translation.AssetLabelsProviderFactory;
import app.di.translation.TimeLabelProvider;
import app.di3.AppData;
import loginflow.LoginComponent;
import app.di3.PermissionManager;
import app.di3.ConsentRepository;
import app.di3.SecretRepository;
import app.di3.SessionTokenRepository;
import app.di3.Translator;
import app.di3.UserInfoHolder;
import app.http.AuthInterceptor;
import app.http.UserAgentInterceptor;
import app.injection.DownloadSettingsFragment;
import app.language.picker.LanguageDialogFragment;
import app.language.picker.LanguageDialogFragmentMembersInjector;
import app.launch.LaunchViewModel;
import app.login.di.ProvisionRepository;
import app.login.di.SessionProvisionProvider;
import app.login2.DeviceInfoProvider;
import app.messagequeue.MessageQueueClient;
import app.network.DeepLinkBuilder;
import app.network2.NetworkMonitor;
import app.network2.SessionChecker;
import app.norvator.tv.norvator.cast.CastScopeHolder;
import app.norvator.tv.norvator.cast.CastView;
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService;
import app.norvator.tv.norvator.login.ForceUpdateActivity;
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity;
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity;
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity;
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.model.account.UserDataProvider;
import app.norvator.tv.norvator.model.player.MediaParametersFactory;
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints;
import app.norvator.tv.norvator.model.tvapi.DeletableType;
import app.norvator.tv.norvator.network.NotificationReceiver;
import app.norvator.tv.norvator.no_connection.NoConnectionActivity;
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity;
import app.norvator.tv.norvator.playback.exo2.ExoPlayerFieldInjector;
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter;
import app.norvator.tv.norvator.player.binge_watching.BingeWatchingView;
import app.norvator.tv.norvator.player.suggestions.SuggestionsView;
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView;
import app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView;
import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView;
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView;
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity;
import app.norvator.tv.norvator.tvapi.AnalyticsFragment;
import app.norvator.tv.norvator.tvapi.TopComponentToolbar;
import app.norvator.tv.norvator.tvapi.details.AssetDetailsInjector;
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter;
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView;
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView;
import app.norvator.tv.norvator.tvapi.members.MemberAvatarFragment;
import app.norvator.tv.norvator.tvapi.members.MemberEditFragment;
import app.norvator.tv.norvator.tvapi.members.MemberListFragment;
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView;
import app.norvator.tv.norvator.webpage.WebPageActivity;
import app.pairing.ScannerInformationInjector;
import app.player.di.CoreModule;
import app.player.di.ScopeModule;
import app.player.di.ScopeFactory;
import app.player.source.StopMarkerController;
import app.player.track.TrackSelectionManager;
import app.player3.MirrorPlayerProvider;
import app.region.RegionSelectorFragment;
import app.session.lang.LanguageSessionObserver;
import app.session2.PackageSelectionFragment;
import app.stopmarker.DeviceRepository;
import app.stopmarker.LoginRepository;
import app.stopmarker.StopMarkerRepository;
import app.stopmarker.TvApiService;
import app.ui.EnvironmentInfoView;
import app.ui.collection.SearchFragment;
import app.ui.details.CastBottomSheet;
import app.ui.navbar.AppStateEvents;
import app.ui.navbar.BackoffEvent;
import app.ui.navbar.LogOutEvent;
import app.ui.navbar.PlatformProvider;
import app.ui.navbar.SessionHandler;
import app.ui.navbar.SessionHandler2;
import app.ui.navbar.TvApiFilterView;
import app.vallenor.NorvaRenChecker;
import app.vallenor.NorvaRenCheckerFactory;
import app.vallenor.ValleNorViewModelFactory;
import app.vallenor.ValleNorViewModel;

import activity.base.BaseActivity;
import ads2.AdBannerView;
import ads2.AdBannerViewMembersInjector;
import app.analytics.AnalyticsTracker;
import bandwidth.TransferBandwidthMeter;
import cache.CacheRegistry;
import cast.CastController;
import cast2.CastControllerFactory;
import cast2.CastDeviceController;
import cast2.CastDialogFactory;
import cast2.CastViewRepositoryFactory;
import cast2.CastViewRepository;
import casting.CastComponent;
import collection.CollectionView;
import common.ApiVariants;
import consent.ConsentFragment;
import details.DownloadBottomSheet;
import di.ForceUpdateActivityMembersInjector;
import download.DownloadModule;
import downloads.DownloadManager2;
import favourites.FavouritesRepository;
import features.AppConfigProvider;
import fingerprint.FingerprintController;
import guide.ui.GuideFragment;
import heartbeat.HeartbeatTokenUseCase;
import login.AuthFragment;
import login.GenericActionsBottomSheetDialog;
import login2.LoginPresenterFactory;
import auth.LogOutUseCase;
import network.BaseUrlHelper;
import network.RequestsHelper;
import network.WebRequest;
import events.FullStorageEvent;
import payment.BasePaymentManager;
import player.ads.AdPlaybackTracker;
import player.ads.StatisticsController;
import settings.SettingsRepository;
import translations.NewTranslationsEvent;
import translations.NewTranslationsUseCase;
import translations.TranslationCache;
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService;
import tv.norvator.shorts.ShortsView;
import viewmodel.ViewModelFactory;
import widgets.AssetWidgetView;
import zenvoto.ZenvotoApi;
import zenvoto.ZenvotoHelper;
import zenvoto.ZenvotoHelperImpl;
import zenvoto.ZenvotoModule;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Provider;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The application's component. It creates each module once, builds every object through its
 * factory, keeps one instance of what the app shares (DoubleCheck), and fills the activities,
 * fragments, views and services that Android creates itself through their injectors.
 * It is Java because it implements both component contracts: app.di's `val appConfigProvider`
 * and app.di3's `getAppConfigProvider()` are one method here.
 */
@UnstableApi
public final class DaggerAppComponent implements AppComponent, app.di3.AppComponent {
  /**
   * Holds the Application and supplies app-wide flows and events. It is the only module that takes
   * a constructor argument.
   */
  private final AppModule appModule;

  /**
   * The module that creates most repositories, the web layer, the session handler and the data
   * provider that the app.di3 getters delegate to.
   */
  private final app.di3.AppModule coreModule;


  private final CoreModule playerCoreModule;

  private final ScopeModule scopeModule;

  private final app.di2.AppModule translationModule;

  private final ConfigModule configModule;

  private final CastControllerModule castModule;

  private final DownloadModule downloadModule;

  private final ZenvotoModule zenvotoModule;

  private final ControllerFactory controllerFactory;

  private Provider<Application> applicationProvider;
  private Provider<AppConfigProvider> appConfigProvider;
  private Provider<AppPreferences> appPreferencesProvider;
  private Provider<CoroutineScope> scopeProvider;
  private Provider<Integer> versionCodeProvider;
  private Provider<DpConfigModel> configModelProvider;
  private Provider<Integer> featureLevelProvider;
  private Provider<String> endpointProvider;
  private Provider<MutableStateFlow<Locale>> mutableLocaleProvider;
  private Provider<StateFlow<Locale>> localeProvider;
  private Provider<BackoffEvent> backoffEventProvider;
  private Provider<AppStateEvents> appStateEventsProvider;
  private Provider<DelegatingBooleanFlow> processResumedProvider;
  private Provider<SharedFlow<Unit>> resumeProcessEventProvider;
  private Provider<MutableSharedFlow<Unit>> refreshEventsProvider;
  private Provider<MutableSharedFlow<DeletableType>> deletableEventsProvider;
  private Provider<MutableStateFlow<String>> loginEventProvider;
  private Provider<CacheRegistry> cacheRegistryProvider;
  private Provider<Gson> gsonProvider;
  private Provider<ConnectivityManager> connectivityManagerProvider;
  private Provider<NetworkMonitor> networkMonitorProvider;
  private Provider<Translator> translatorProvider;
  private Provider<NewTranslationsEvent> newTranslationsEventProvider;
  private Provider<BroadcastIntentMap> broadcastIntentMapProvider;
  private Provider<PlatformProvider> platformProvider;
  private Provider<DeviceInfoProvider> deviceInfoProvider;
  private Provider<UserAgentInterceptor> userAgentInterceptorProvider;
  private Provider<Interceptor> loggingInterceptorProvider;
  private Provider<BaseUrlHelper> baseUrlHelperProvider;
  private Provider<WebRequest> webRequestProvider;
  private Provider<RequestsHelper> requestsHelperProvider;
  private Provider<TvApiService> tvApiServiceProvider;
  private Provider<SettingsRepository> settingsRepositoryProvider;
  private Provider<LoginRepository> loginRepositoryProvider;
  private Provider<UserDataProvider> userDataProvider;
  private Provider<PermissionManager> permissionManagerProvider;
  private Provider<DeviceRepository> deviceRepositoryProvider;
  private Provider<StopMarkerRepository> stopMarkerRepositoryProvider;
  private Provider<SessionTokenRepository> sessionTokenRepositoryProvider;
  private Provider<ZenvotoHelper> zenvotoHelperProvider;
  private Provider<SessionProvisionProvider> sessionProvisionProvider;
  private Provider<app.di3.AppComponent> dataProvider;
  private Provider<ProvisionRepository> provisionRepositoryProvider;
  private Provider<MessageQueueClient> messageQueueProvider;
  private Provider<SessionHandler2> sessionHandlerProvider;
  private Provider<LogOutEvent> logOutEventProvider;
  private Provider<SessionChecker> sessionCheckerProvider;

  /** One client for the calls made without a session or that the session itself makes: no AuthInterceptor. */
  private Provider<OkHttpClient> sessionFreeClientProvider;
  private Provider<AuthInterceptor> authInterceptorProvider;
  private Provider<OkHttpClient> okHttpClientProvider;
  private Provider<EntitlementsRepository> entitlementsRepositoryProvider;
  private Provider<BouquetController> bouquetControllerProvider;
  private Provider<AssetLabelsProvider> assetLabelsProvider;
  private Provider<TimeLabelProvider> timeLabelProvider;
  private Provider<AssetLabelsMapper> assetLabelsMapperProvider;
  private Provider<EpgController> epgControllerProvider;
  private Provider<MarkersController> markersControllerProvider;
  private Provider<RecordingsController> recordingsControllerProvider;
  private Provider<CacheController> remindersControllerProvider;
  private Provider<AssetOwnersCache> assetOwnersCacheProvider;
  private Provider<AssetDataCollector> assetDataCollectorProvider;
  private Provider<BookmarkManager> bookmarkManagerProvider;
  private Provider<app.di3.PinService> pinServiceProvider;
  private Provider<NorvaRenChecker> norvaRenCheckerProvider;
  private Provider<LanguageRepository> languageRepositoryProvider;
  private Provider<Boolean> castEnabledProvider;
  private Provider<com.google.android.gms.cast.framework.CastContext> castContextProvider;
  private Provider<CastController> castControllerProvider;
  private Provider<CastViewRepository> castViewRepositoryProvider;
  private Provider<CastDeviceController> castDeviceControllerProvider;
  private Provider<TransferBandwidthMeter> bandwidthMeterProvider;
  private Provider<DefaultRenderersFactory> renderersFactoryProvider;
  private Provider<LoadControl> loadControlProvider;
  private Provider<AnalyticsCollector> analyticsCollectorProvider;
  private Provider<ViewModelFactory> viewModelFactoryProvider;
  private Provider<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider;

  /**
   * Every module is created here, once per component, before any provider is assigned, because the
   * factories below capture the module objects. A second component would give a second copy of
   * every shared object.
   */
  public DaggerAppComponent(Application application) {
    this.appModule = new AppModule(application);
    this.coreModule = new app.di3.AppModule();
    this.playerCoreModule = new CoreModule();
    this.scopeModule = new ScopeModule();
    this.translationModule = new app.di2.AppModule();
    this.configModule = new ConfigModule();
    this.castModule = new CastControllerModule();
    this.downloadModule = new DownloadModule();
    this.zenvotoModule = new ZenvotoModule();
    this.controllerFactory = new ControllerFactory();

    // Configuration, preferences and the application scope come first: nearly everything reads them.
    this.applicationProvider = ApplicationFactory.create(appModule);
    // Many providers below read this configuration. Because it is wrapped by single(), all of them
    // see one AppConfigProvider.
    this.appConfigProvider = single(FlavorConstantsFactory.create(configModule));
    // Lambdas read the provider fields when they run, not when they are created. A lambda may
    // therefore name a field that is assigned further down, as deviceInfoProvider does with
    // requestsHelperProvider. No get() may run inside this constructor, because a field it reaches
    // could still be null.
    this.appPreferencesProvider = single(() -> coreModule.createSharedPrefs(applicationProvider.get(), appConfigProvider.get()));
    this.scopeProvider = single(ScopeFactory.newScopeFactory(scopeModule));
    // Read from the package manager once per component. The configuration model and the provision
    // controller both get this same number.
    this.versionCodeProvider = single(() -> versionCode(applicationProvider.get()));
    this.configModelProvider = single(() -> coreModule.createConfigModel(versionCodeProvider.get()));
    // Unwrapped, so every get() asks the module again. Consumers that are built once, such as the
    // stop-marker repository, keep whatever value they received first.
    this.featureLevelProvider = () -> coreModule.getFeatureLevel();
    // Fixed at its first get() for the life of the component. Every Retrofit instance, the session
    // checker and the web request built afterwards keep this endpoint even if preferences change
    // later.
    this.endpointProvider = single(() -> coreModule.getDefaultEndpoint(appPreferencesProvider.get(), appConfigProvider.get()));

    // App-wide state and events: one instance each, shared by every screen that listens.
    this.mutableLocaleProvider = single(ProvideLocaleFlowFactory.create(appModule, appPreferencesProvider));
    // A read-only view over the same mutable flow that LanguageRepository receives. When the
    // repository writes a new Locale, every holder of this StateFlow sees it.
    this.localeProvider = single(() -> coreModule.provideAppLocale(mutableLocaleProvider.get()));
    this.backoffEventProvider = single(ProvideBackoffEventFactory.create(appModule));
    this.appStateEventsProvider = single(ProvideAppStateEventsFactory.create(appModule));
    this.processResumedProvider = single(ProvideForegroundFlowFactory.create(appModule));
    // Derived from the foreground flow and run on the application scope. The collection, discovery
    // and details view models and the provision controller all listen to this one event.
    this.resumeProcessEventProvider = single(() -> appModule.provideResumeProcessEvent(processResumedProvider.get(), scopeProvider.get()));
    this.refreshEventsProvider = single(ProvideUnitFlowFactory.create(appModule));
    this.deletableEventsProvider = single(DeletableTypeFactory.create(appModule));
    this.loginEventProvider = single(ProvideStringFlowFactory.create(appModule));
    // One registry for the app. RecordingsController registers its clear() under CacheType.All in
    // its init block, and the other repositories and controllers receive this same registry, so
    // one clear reaches all of them.
    this.cacheRegistryProvider = single(CacheRegistry::new);
    this.gsonProvider = single(Gson::new);
    this.connectivityManagerProvider = single(() -> playerCoreModule.provideConnectivityManager(applicationProvider.get()));
    // Building the monitor calls downloadScheduler(), which builds the offline download manager.
    // The first get() of this provider therefore also creates the download manager.
    this.networkMonitorProvider = single(() -> new NetworkMonitor(applicationProvider.get(), connectivityManagerProvider.get(),
        downloadScheduler()));
    this.broadcastIntentMapProvider = single(() -> coreModule.provideBroadcastIntentMap());
    this.platformProvider = single(() -> new PlatformProvider(applicationProvider.get()));
    // The device name is read from the content resolver once, at the first get(). Because this
    // provider is wrapped by single(), a later rename of the device is not seen.
    this.deviceInfoProvider = single(() -> new DeviceInfoProvider(appPreferencesProvider.get(), configModelProvider.get(),
        requestsHelperProvider.get(), platformProvider.get(), appConfigProvider.get(),
        appModule.readDeviceName(appModule.provideContentResolver(applicationProvider.get()))));

    // Translations.
    this.translatorProvider = single(() -> translationModule.provideTranslator(appPreferencesProvider.get(),
        translationModule.provideTextProcessor(), appConfigProvider.get(), translationStore()));
    // Shares the translator's TranslationStore through translationStore(), so a new-translations
    // event refers to the same store the translator reads.
    this.newTranslationsEventProvider = single(() -> translationModule.provideNewTranslationsEvent(translationStore()));

    // The web layer and the session.
    this.userAgentInterceptorProvider = single(() -> new UserAgentInterceptor(downloadModule.provideUserAgent(applicationProvider.get(),
        translationModule.provideAppName(applicationProvider.get()))));
    // Builds the implementation directly rather than through a module. Every holder gets this one
    // instance.
    this.baseUrlHelperProvider = single(() -> new app.network.web.BaseUrlHelperImpl(appPreferencesProvider.get(), appConfigProvider.get()));
    this.requestsHelperProvider = single(() -> coreModule.createRequestsHelper(appPreferencesProvider.get(), appConfigProvider.get(),
        applicationProvider.get(), configModelProvider.get()));
    // Unwrapped: each get() asks the module for a settings manager. The data provider,
    // NorvaRenChecker, LanguageRepository and several view models each receive one.
    this.settingsRepositoryProvider = () -> coreModule.createSettingsManager(appPreferencesProvider.get(), webRequestProvider.get(), gsonProvider.get());
    // The ActionParser is made here from a new CsatUtils through ActionParserFactory.newInstance,
    // without a supplier. The helper shares zenvotoEventFlow() with TvBaseActivity and
    // badgeEvent() with the navigation and account screens.
    this.zenvotoHelperProvider = single(() -> zenvotoModule.provideZenvotoHelper(applicationProvider.get(), zenvotoEventFlow(),
        app.csat.ActionParserFactory.newInstance(new app.di.core.CsatUtils()), appPreferencesProvider.get(), badgeEvent(), scopeProvider.get(),
        zenvotoModule.provideCredentialsProvider(0, ""), loginEventProvider.get()));
    // Uses provisionApi(), whose Retrofit is built on the session-free client. Provisioning can
    // therefore run before any token exists.
    this.sessionProvisionProvider = single(() -> new SessionProvisionProvider(provisionApi(), platformProvider.get(), deviceInfoProvider.get(),
        appConfigProvider.get(), new app.ui.navbar.SystemPropertiesMerger(appPreferencesProvider.get()), new di.MigrateLoginUseCase(), gsonProvider.get(),
        featureLevelProvider.get()));
    // The one logging interceptor: the data provider hands it out (getHttpClient) and the web layer uses it.
    this.loggingInterceptorProvider = single(() -> new okhttp3.logging.HttpLoggingInterceptor());
    // OkHttp runs application interceptors in the order they are added. The logging interceptor
    // therefore sees each request before the user-agent interceptor changes it. It is created at
    // the library's default level, which logs nothing until setLevel is called.
    this.sessionFreeClientProvider = single(() -> new OkHttpClient.Builder().addInterceptor(loggingInterceptorProvider.get())
        .addInterceptor(userAgentInterceptorProvider.get()).build());
    // The web layer gets the logging and user-agent interceptors but not the AuthInterceptor.
    // Repositories built on it therefore don't depend on the session handler through this path.
    this.webRequestProvider = single(() -> coreModule.createWebRequest(applicationProvider.get(), configModelProvider.get(),
        loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), new app.di.core.AppComponentProvider2(),
        baseUrlHelperProvider.get(), endpointProvider.get()));
    // The data provider is a separate app.di3.AppComponent. getAnalyticsTracker,
    // getSecretRepository and getSapi delegate to it, so calling any of them builds the zenvoto
    // helper, session provision, settings and login service on first use.
    this.dataProvider = single(() -> coreModule.createDataProvider(applicationProvider.get(), appConfigProvider.get(),
        appPreferencesProvider.get(), scopeProvider.get(), loggingInterceptorProvider.get(), requestsHelperProvider.get(),
        zenvotoHelperProvider.get(), sessionProvisionProvider.get(), settingsRepositoryProvider.get(),
        loginService()));
    // Read from the data provider. Asking for provisioning data therefore first builds the data
    // provider.
    this.provisionRepositoryProvider = single(() -> coreModule.getProvisioningData(dataProvider.get()));
    // The queue factory exists only inside this lambda and is used once. The user-agent string is
    // built again here from the application name instead of being read from the interceptor.
    this.messageQueueProvider = single(() -> {
      app.messagequeue.MessageQueueFactory factory = new app.messagequeue.MessageQueueFactory();
      // Its own client: the session handler reports through the queue, so it can't wait on the AuthInterceptor.
      return factory.createClient(factory.createDataProvider(applicationProvider.get(),
          sessionFreeClientProvider.get(),
          downloadModule.provideUserAgent(applicationProvider.get(), translationModule.provideAppName(applicationProvider.get()))),
          scopeProvider.get(), new clock.ClockProvider().createClock());
    });
    // Shared by the controllers, repositories and view models that take a TvApiService. Its first
    // get() builds the web request and the translator.
    this.tvApiServiceProvider = single(() -> coreModule.createTvApiService(webRequestProvider.get(), appPreferencesProvider.get(), translatorProvider.get()));
    this.loginRepositoryProvider = single(() -> coreModule.createPairingService(webRequestProvider.get(), requestsHelperProvider.get(),
        deviceInfoProvider.get(), appConfigProvider.get(), appPreferencesProvider.get()));
    this.userDataProvider = single(() -> coreModule.createUserDataProvider(appPreferencesProvider.get(), appConfigProvider.get(), configModelProvider.get()));
    // Unwrapped: each get() asks the module for a permission manager. Callers such as the details
    // screen and the navigation bar do not share one through this provider.
    this.permissionManagerProvider = () -> coreModule.createPermissionManager(applicationProvider.get(), appPreferencesProvider.get(), configModelProvider.get());
    this.deviceRepositoryProvider = single(() -> coreModule.createDeviceRepository(webRequestProvider.get(), appPreferencesProvider.get(),
        cacheRegistryProvider.get(), permissionManagerProvider.get()));
    this.stopMarkerRepositoryProvider = single(() -> coreModule.createStopMarkerRepository(webRequestProvider.get(), refreshEventsProvider.get(), featureLevelProvider.get()));
    this.sessionTokenRepositoryProvider = () -> coreModule.createSessionTokenRepository(webRequestProvider.get(), appConfigProvider.get());
    // Its first get() builds the message queue, tvApi(), the login repository and the data
    // provider. None of these use okHttpClientProvider. That keeps the AuthInterceptor, which
    // needs this handler, from recursing into its own construction.
    this.sessionHandlerProvider = single(() -> coreModule.createTvApiSessionHandler(platformProvider.get(),
        zenvotoModule.provideZenvotoApi(zenvotoHelperProvider.get()), deviceInfoProvider.get(), cacheRegistryProvider.get(),
        appPreferencesProvider.get(), backoffEventProvider.get(), sessionProvisionProvider.get(), tvApi(), loginEventProvider.get(),
        baseUrlHelperProvider.get(), messageQueueProvider.get(), new app.di.core.AppComponentProvider2(), appConfigProvider.get(),
        loginRepositoryProvider.get(), broadcastIntentMapProvider.get(), featureLevelProvider.get(), dataProvider.get(),
        new app.ui.navbar.ReRequestProvisionUseCase(sessionProvisionProvider.get())));
    // Unwrapped: each get() asks the current session handler for its log-out event. TvBaseActivity
    // reads it during injection.
    this.logOutEventProvider = () -> coreModule.getLogOutEvent(sessionHandlerProvider.get());
    // The token check runs on a client of its own: the shared client carries the AuthInterceptor that asks it.
    this.sessionCheckerProvider = single(() -> new SessionChecker(sessionFreeClientProvider.get(),
        endpointProvider.get()));
    // Built only from objects that use the session-free client. If anything it needs used
    // okHttpClientProvider, the first get() of either provider would re-enter the other and never
    // finish.
    this.authInterceptorProvider = single(() -> coreModule.createAuthInterceptor(sessionHandlerProvider.get(),
        sessionCheckerProvider.get(), backoffEventProvider.get(), appPreferencesProvider.get(), endpointProvider.get()));
    // The client for authenticated calls: logging, user agent, then the AuthInterceptor.
    // Downloads, ads, heartbeat, deep links, billing and the account checks use it.
    this.okHttpClientProvider = single(() -> app.di.module.NetworkModule.INSTANCE.createHttpClient(loggingInterceptorProvider.get(),
        userAgentInterceptorProvider.get(), authInterceptorProvider.get()));

    // The repositories and controllers of the TV API.
    this.entitlementsRepositoryProvider = single(ProvidesEntitlementsFactory.create(controllerFactory, tvApiServiceProvider,
        messageQueueProvider, scopeProvider, appPreferencesProvider, cacheRegistryProvider, () -> this, broadcastIntentMapProvider));
    // Dispatchers::getIO is passed as a provider, so the IO dispatcher is looked up when the
    // controller is built.
    this.bouquetControllerProvider = single(ProvidesBouquetControllerFactory.create(controllerFactory, tvApiServiceProvider, messageQueueProvider,
        entitlementsRepositoryProvider, scopeProvider, appPreferencesProvider, Dispatchers::getIO, cacheRegistryProvider));
    this.assetLabelsProvider = single(AssetLabelsProviderFactory.create(translatorProvider, appPreferencesProvider,
        newTranslationsEventProvider, entitlementsRepositoryProvider, scopeProvider));
    this.timeLabelProvider = single(TimeLabelProviderFactory.create(translatorProvider, localeProvider));
    this.assetLabelsMapperProvider = single(BouquetLabelsFactory.create(bouquetControllerProvider, assetLabelsProvider, timeLabelProvider));
    // Depends on the bouquet controller and the label mapper, both assigned above, for the same
    // reason the factories need non-null providers.
    this.epgControllerProvider = single(ProvidesEpgControllerFactory.create(controllerFactory, tvApiServiceProvider, bouquetControllerProvider,
        messageQueueProvider, assetLabelsMapperProvider, scopeProvider, newTranslationsEventProvider));
    this.markersControllerProvider = single(ProvidesStopMarkerFactory.create(controllerFactory, stopMarkerRepositoryProvider,
        messageQueueProvider, scopeProvider, appPreferencesProvider, cacheRegistryProvider));
    // One RecordingsController for the app. Its cache is shared, so the details screen, the guide,
    // the guide item views and NpvrManager read the same recordings. Its message-queue watch
    // starts when its first listener is added.
    this.recordingsControllerProvider = single(ProvidesRecordingsControllerFactory.newProvidesRecordingsControllerFactory(controllerFactory, tvApiServiceProvider,
        messageQueueProvider, scopeProvider, cacheRegistryProvider, appPreferencesProvider));
    // Built from the same inputs as the recordings controller, through a different factory. The
    // details screen, the guide and the guide item views share this one instance.
    this.remindersControllerProvider = single(ProvidesCacheControllerFactory.newProvidesCacheControllerFactory(controllerFactory, tvApiServiceProvider,
        messageQueueProvider, scopeProvider, cacheRegistryProvider, appPreferencesProvider));
    this.assetOwnersCacheProvider = single(AssetOwnersCacheFactory.create(tvApiServiceProvider, appPreferencesProvider));
    // The episodes collection name is read from preferences each time the collector asks, not
    // fixed when the collector is built.
    this.assetDataCollectorProvider = single(AssetDataCollectorFactory.create(tvApiServiceProvider,
        () -> appPreferencesProvider.get().getEpisodesCollectionName(), markersControllerProvider, assetOwnersCacheProvider));
    this.bookmarkManagerProvider = single(BookmarkManagerFactory.create(appPreferencesProvider, tvApiServiceProvider, translatorProvider,
        deletableEventsProvider, scopeProvider, messageQueueProvider, cacheRegistryProvider));
    // The consent repository is cast to PinService. If the module returns an object that is not a
    // PinService, the first get() throws ClassCastException.
    this.pinServiceProvider = single(() -> (app.di3.PinService) coreModule.createConsentRepository(appPreferencesProvider.get(), webRequestProvider.get()));
    // The parental-control flag is read from the configuration each time the checker asks, through
    // this lambda.
    this.norvaRenCheckerProvider = single(NorvaRenCheckerFactory.create(settingsRepositoryProvider,
        () -> appConfigProvider.get().isFeatureParentalControl(), pinServiceProvider));
    this.languageRepositoryProvider = single(LanguageRepositoryFactory.create(appPreferencesProvider, settingsRepositoryProvider,
        scopeProvider, mutableLocaleProvider));

    // Cast.
    this.castEnabledProvider = single(FlavorFlagFactory.create(castModule, appConfigProvider));
    // Receives castEnabledProvider, so the cast context is built with the app's cast flag.
    this.castContextProvider = single(CastContextFactory.create(castModule, applicationProvider, castEnabledProvider));
    this.castControllerProvider = single(CastManagerFactory.create(castModule, applicationProvider, translatorProvider, appConfigProvider));
    // A local provider, wrapped by single() like the fields. The cast view repository and the cast
    // device controller therefore share one MediaRouter.
    Provider<androidx.mediarouter.media.MediaRouter> mediaRouterProvider = single(MediaRouterFactory.create(castModule, applicationProvider));
    // The route selector, cast-supported and device-supported factories are passed without
    // single(). The repository is a single, so each of them is asked only when the repository is
    // built.
    this.castViewRepositoryProvider = single(CastViewRepositoryFactory.create(scopeProvider, appPreferencesProvider,
        castContextProvider, mediaRouterProvider,
        MediaRouteSelectorFactory.create(castModule, appPreferencesProvider), castEnabledProvider,
        CastSupportedFactory.create(castModule, appConfigProvider), DeviceSupportedFactory.create(castModule, applicationProvider)));
    this.castDeviceControllerProvider = single(CastControllerFactory.create(castViewRepositoryProvider, mediaRouterProvider));

    // Playback parts that the player component and the downloads share.
    this.bandwidthMeterProvider = single(() -> playerCoreModule.createBandwidthMeter());
    // Unwrapped: each get() makes a new renderers factory. The details view model,
    // getRenderersFactory and the offline player each get their own.
    this.renderersFactoryProvider = () -> playerCoreModule.createRenderersFactory(applicationProvider.get());
    this.loadControlProvider = () -> playerCoreModule.createLoadControl();
    this.analyticsCollectorProvider = () -> playerCoreModule.createAnalyticsCollector();
    // One heartbeat for the player's view model and its ad tracker, so both stop together.
    this.heartbeatTokenUseCaseProvider = single(() -> new HeartbeatTokenUseCase(okHttpClientProvider.get(), scopeProvider.get()));

    // Building the factory builds the creator map. Because this happens at the first get(), after
    // the constructor, every provider field the map captures is already set.
    this.viewModelFactoryProvider = single(() -> new ViewModelFactory(viewModelCreators()));
  }

  /**
   * Uses the dagger library's DoubleCheck. The first get() runs the wrapped provider and caches
   * the result, and later gets return that object. Locking makes concurrent first calls build only
   * one. A provider whose construction reaches itself again recurses instead of finishing.
   */
  private static <T> Provider<T> single(Provider<T> provider) {
    return DoubleCheck.provider(provider);
  }

  /**
   * The version code of the installed package, read once; 0 if the package manager can't tell.
   */
  @SuppressWarnings("deprecation")
  private static int versionCode(Application application) {
    try {
      android.content.pm.PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
      // From API 28 the long version code is narrowed to int, which keeps only its low 32 bits.
      // For example, 0x100000010 becomes 16. Older versions read the int field directly.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // Only a missing package is caught. The app asks for its own package name, so 0 is a
      // fallback that the configuration model then receives.
      return 0;
    }
  }

  /**
   * Filled once by translationStore() and guarded by translationStoreLock, not by this object's
   * monitor.
   */
  private localization.TranslationStore translationStoreInstance;

  private final Object translationStoreLock = new Object();

  /** The one store of downloaded translations, shared by the translator and its events. */
  private localization.TranslationStore translationStore() {
    // A lock object of its own keeps this lazy field independent of the synchronized methods
    // below, which lock on the component. The translator, its events, newTranslationsUseCase and
    // getTranslationRepository all get this one store.
    synchronized (translationStoreLock) {
      if (translationStoreInstance == null) {
        translationStoreInstance = translationModule.provideTranslationsRepository(applicationProvider.get(), scopeProvider.get());
      }
      return translationStoreInstance;
    }
  }

  private MutableStateFlow<app.norvator.tv.norvator.model.consumable.Consumable<app.csat.Action>> zenvotoEventFlowInstance;

  /** The Zenvoto in-app actions that TvBaseActivity consumes. */
  private synchronized MutableStateFlow<app.norvator.tv.norvator.model.consumable.Consumable<app.csat.Action>> zenvotoEventFlow() {
    if (zenvotoEventFlowInstance == null) {
      // The zenvoto helper and every TvBaseActivity get this same flow, so an action the helper
      // posts reaches whichever activity collects it.
      zenvotoEventFlowInstance = app.di.providers.ConsumableFactory.provideConsumable(new app.di.providers.ProvidersModule());
    }
    return zenvotoEventFlowInstance;
  }

  private api.ApiClient provisionApiInstance;

  /** The calls made before any session exists, on a client without the session's token interceptor. */
  private synchronized api.ApiClient provisionApi() {
    if (provisionApiInstance == null) {
      // Retrofit's builder throws at build() if the endpoint isn't a valid URL or its path doesn't
      // end in '/'. Since the instance is kept, that failure repeats on each call until one
      // succeeds.
      provisionApiInstance = new retrofit2.Retrofit.Builder()
          .baseUrl(endpointProvider.get())
          .client(sessionFreeClientProvider.get())
          .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonProvider.get()))
          .build()
          .create(api.ApiClient.class);
    }
    return provisionApiInstance;
  }

  private api.TvApi tvApiInstance;

  /**
   * The session part of the TV API on the resolved endpoint, on a client without the AuthInterceptor: that interceptor
   * waits for the session handler, which logs in through this API.
   */
  private synchronized api.TvApi tvApi() {
    // Uses the same session-free OkHttpClient and Gson as provisionApi, so both interfaces share
    // one connection pool. Each has its own Retrofit.
    if (tvApiInstance == null) {
      // The shared client is asked for at the first call: its AuthInterceptor needs the session handler this API is made for.
      tvApiInstance = new retrofit2.Retrofit.Builder()
          .baseUrl(endpointProvider.get())
          .client(sessionFreeClientProvider.get())
          .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonProvider.get()))
          .build()
          .create(api.TvApi.class);
    }
    return tvApiInstance;
  }

  /**
   * Every view model the screens ask the factory for, each built when asked.
   */
  private Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModelCreators() {
    // Values are providers, so no view model is built while the map is filled. A key can hold only
    // one creator, and put replaces an earlier one. The three LiveTvViewModel classes live in
    // different packages and so are three keys.
    Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> map = new HashMap<>();
    // The component itself is passed as a dependency. The Application is cast to ExApplication, so
    // an app that runs with another Application class fails here with ClassCastException.
    map.put(LaunchViewModel.class, () -> new LaunchViewModel(new di.AuthenticationApiProvider(provisionRepositoryProvider.get()), this,
        versionCodeProvider.get(), deepLinkManager(), appConfigProvider.get(), paymentManager(),
        new UserInfoHolder(entitlementsRepositoryProvider.get(), appPreferencesProvider.get()), networkMonitorProvider.get(),
        baseUrlHelperProvider.get(), endpointProvider.get(), messageQueueProvider.get(),
        (app.norvator.tv.norvator.ExApplication) applicationProvider.get()));
    map.put(AboutViewModel.class, AboutViewModelFactory.create(appConfigProvider, platformProvider, appPreferencesProvider, baseUrlHelperProvider));
    // The notification manager and lifecycle owner come from factories created on the spot. Each
    // view model the factory builds asks them again.
    map.put(GdprSettingViewModel.class, GdprSettingViewModelFactory.create(
        ProvideNotificationManagerFactory.create(appModule, applicationProvider), provisionRepositoryProvider, translatorProvider,
        appPreferencesProvider, LifecycleOwnerFactory.create(appModule)));
    map.put(PackageOfferViewModel.class, PackageOfferViewModelFactory.create(bouquetControllerProvider, appPreferencesProvider,
        this::paymentManager, provisionRepositoryProvider));
    map.put(ValleNorViewModel.class, ValleNorViewModelFactory.create(appPreferencesProvider, settingsRepositoryProvider));
    map.put(login.SignInViewModel.class, login.SignInViewModelFactory.create(appPreferencesProvider, provisionRepositoryProvider));
    map.put(app.login3.LoginPresenter.class, new app.login3.LoginPresenterFactory(provisionRepositoryProvider, appPreferencesProvider,
        translatorProvider, () -> new auth.LogInUseCase(sessionHandlerProvider.get(), appPreferencesProvider.get()),
        () -> new auth.Authenticator(authFormClient(), gsonProvider.get(), deviceInfoProvider.get()), languageRepositoryProvider,
        this::newTranslationsUseCase, newTranslationsEventProvider, zenvotoHelperProvider, backoffEventProvider, messageQueueProvider));
    // Unlike GdprSettingViewModel, the creator is a lambda, so the notification manager and
    // lifecycle owner factories are made and read each time the view model is requested.
    map.put(consent.ConsentViewModel.class, () -> new consent.ConsentViewModel(
        ProvideNotificationManagerFactory.create(appModule, applicationProvider).get(), provisionRepositoryProvider.get(),
        translatorProvider.get(), LifecycleOwnerFactory.create(appModule).get()));
    // Every lambda builds new use cases when the view model factory calls it. All of them share
    // getOfflineDownloadManager(), which is created once.
    map.put(zenriza.ZenriZaViewModel.class, new zenriza.ZenriZaViewModelFactory(
        () -> new drm.DownloadsUseCase(getOfflineDownloadManager(), downloadNotificationController()),
        () -> new drm.RenewLicenseUseCase(getOfflineDownloadManager(), downloadStreamUseCase()),
        () -> downloadModule.provideCacheDataSourceFactory(getOfflineDownloadManager().getCache(),
            getOfflineDownloadManager().getHttpDataSourceFactory()),
        () -> new app.download.DownloadSessionTracker(appPreferencesProvider.get(), networkMonitorProvider.get(), downloadReporter(),
            scopeProvider.get()),
        this::getStopMarkerController, appPreferencesProvider));
    map.put(collection.LiveTvViewModel.class, () -> new collection.LiveTvViewModel(tvApiServiceProvider.get()));
    // The tablet flag is true when smallestScreenWidthDp is at least 600. For example, 600 gives
    // true and 599 gives false. It is read from the configuration at the moment the view model is
    // made.
    map.put(app.injection.DownloadViewModel.class, () -> {
      DownloadManager2 downloads = getOfflineDownloadManager();
      return app.injection.DownloadViewModelFactory.newInstance(new drm.DownloadsUseCase(downloads, downloadNotificationController()),
          new drm.RemoveDownloadUseCase(downloads), new drm.PauseDownloadUseCase(downloads),
          new drm.RenewLicenseUseCase(downloads, downloadStreamUseCase()), new drm.ResumeDownloadUseCase(downloads),
          downloads.getStateEvent(), downloads.getProgressEvent(), networkMonitorProvider.get(), translatorProvider.get(),
          applicationProvider.get().getResources().getConfiguration().smallestScreenWidthDp >= 600, downloads.getNotificationEvent());
    });
    map.put(app.assets.AssetsViewModel.class, () -> new app.assets.AssetsViewModel(tvApiServiceProvider.get(), seasonLabelProvider(),
        featureLevelProvider.get()));
    map.put(app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel.class,
        app.norvator.tv.norvator.tvapi.library.collection.CollectionFactory.create(tvApiServiceProvider,
            resumeProcessEventProvider, deletableEventsProvider,
            localeProvider, assetLabelsMapperProvider, this::seasonLabelProvider));
    // Builds a new navigation-bar view model with a new removed-member use case, download use
    // case, reporter and ad tracker. The badge, purchase and scheduler flows come from the lazy
    // shared fields.
    map.put(app.ui.navbar.NavBarViewModel.class, () -> new app.ui.navbar.NavBarViewModel(removedMemberUseCase(), translatorProvider.get(),
        permissionManagerProvider.get(), appPreferencesProvider.get(), app.session.MembersEnabledFactory.newInstance(appPreferencesProvider.get()),
        castViewRepositoryProvider.get(), new di.AuthenticationApiProvider(provisionRepositoryProvider.get()), tvApiServiceProvider.get(),
        purchaseEvent(), bouquetControllerProvider.get(), provisionController(), provisionRepositoryProvider.get(), getAdPlaybackTracker(),
        new app.ui.ComponentIconProvider(memberRepository(), appPreferencesProvider.get(), castViewRepositoryProvider.get()),
        zenvotoHelperProvider.get(), badgeEvent(), downloadScheduler(),
        new drm.DownloadsUseCase(getOfflineDownloadManager(), downloadNotificationController()), featureLevelProvider.get(), downloadReporter(),
        markersControllerProvider.get(), messageQueueProvider.get(), npvrManager()));
    // One download manager and one RentInteractor are created per view model. The details
    // controller and its watch-button resolver share that interactor. Each details view model also
    // gets its own player, track selector and statistics controller.
    map.put(app.norvator.tv.norvator.tvapi.details.TvApiDetailsViewModel.class, () -> {
      DownloadManager2 downloads = getOfflineDownloadManager();
      // The renting flag comes from the module, evaluated against the configuration each time a
      // details view model is built.
      app.deals.RentInteractor rentInteractor = app.deals.RentInteractorFactory.newInstance(translatorProvider.get(),
          permissionManagerProvider.get(), tvApiServiceProvider.get(), messageQueueProvider.get(), entitlementsRepositoryProvider.get(),
          appConfigProvider.get(), scopeProvider.get(), coreModule.isFeatureEnabled(appConfigProvider.get()), appPreferencesProvider.get());
      return app.norvator.tv.norvator.tvapi.details.DetailsControllerFactory.newInstance(removedMemberUseCase(), translatorProvider.get(),
          permissionManagerProvider.get(), appPreferencesProvider.get(), ProvideNotificationManagerFactory.create(appModule, applicationProvider).get(),
          rentInteractor, zenvotoHelperProvider.get(), tvApiServiceProvider.get(), appPreferencesProvider.get().getRelatedCollectionName(),
          appPreferencesProvider.get().getEpisodesCollectionName(), castViewRepositoryProvider.get(), bookmarkManagerProvider.get(),
          recordingsControllerProvider.get(), remindersControllerProvider.get(), markersControllerProvider.get(),
          new rows.RowsManager(tvApiServiceProvider.get(), true), new rows.RowsManager(tvApiServiceProvider.get(), false),
          resumeProcessEventProvider.get(), assetDataCollectorProvider.get(),
          app.player.di.PlayerFactory.providePlayer(new app.player.di.ExoPlayerModule(), applicationProvider.get(), bandwidthMeterProvider.get(),
              renderersFactoryProvider.get(), playerCoreModule.createTrackSelector(applicationProvider.get(), getPlayerStatisticsController()),
              loadControlProvider.get(), analyticsCollectorProvider.get()),
          connectivityManagerProvider.get(), bandwidthMeterProvider.get(), norvaRenCheckerProvider.get(), assetLabelsMapperProvider.get(),
          downloadStreamUseCase(), new drm.PauseDownloadUseCase(downloads), new drm.RemoveDownloadUseCase(downloads),
          new drm.ResumeDownloadUseCase(downloads), new drm.RenewLicenseUseCase(downloads, downloadStreamUseCase()),
          new drm.DownloadsUseCase(downloads, downloadNotificationController()), LifecycleOwnerFactory.create(appModule).get(),
          getMediaParametersFactory(), downloads.getStateEvent(), downloads.getProgressEvent(), downloads.getNotificationEvent(),
          appConfigProvider.get(), castStopMarkerEvent(), deletableEventsProvider.get(), messageQueueProvider.get(), npvrManager(),
          broadcastIntentMapProvider.get(), app.norvator.tv.norvator.tvapi.details.WatchButtonResolverFactory.newInstance(translatorProvider.get(),
              rentInteractor, appConfigProvider.get(), appPreferencesProvider.get(), applicationProvider.get(), localeProvider.get()),
          getCurrentAssetFlow());
    });
    // Ads are fetched through the authenticated client. Building this view model therefore needs
    // the session handler by way of the AuthInterceptor.
    map.put(discovery.DiscoveryViewModel.class, () -> new discovery.DiscoveryViewModel(tvApiServiceProvider.get(), assetLabelsMapperProvider.get(),
        resumeProcessEventProvider.get(), assetLabelsProvider.get(), Dispatchers.getIO(),
        refreshEventsProvider.get(), deletableEventsProvider.get(), featureLevelProvider.get(),
        ads2.RepositoryFactory.newInstance(okHttpClientProvider.get(), appPreferencesProvider.get(), requestsHelperProvider.get(), gsonProvider.get())));
    map.put(app.collection.CollectionsViewModel.class, () -> new app.collection.CollectionsViewModel(tvApiServiceProvider.get(),
        resumeProcessEventProvider.get(), localeProvider.get()));
    map.put(app.ui.collection.LiveTvViewModel.class, () -> new app.ui.collection.LiveTvViewModel(tvApiServiceProvider.get(), seasonLabelProvider(),
        featureLevelProvider.get()));
    map.put(library.LiveTvViewModel.class, () -> new library.LiveTvViewModel(tvApiServiceProvider.get(), seasonLabelProvider()));
    // The live TV collection name is read from preferences when the presenter factory calls the
    // lambda, not when the map is filled.
    map.put(app.di.factory.LiveTvPresenter.class, app.di.factory.LiveTvPresenterFactory.create(tvApiServiceProvider, epgControllerProvider,
        () -> appPreferencesProvider.get().getLivetvCollectionName(), translatorProvider,
        resumeProcessEventProvider, appPreferencesProvider,
        this::favouritesRepository, Dispatchers::getIO, newTranslationsEventProvider));
    // getAssetRepository builds a new repository on every request from this map.
    map.put(app.di.factory.ShortAssetRepository.class, this::getAssetRepository);
    // The recordings and reminders controllers passed here are the same single instances the
    // details screen uses.
    map.put(app.tv.di.ChannelGuideViewModel.class, app.tv.di.ChannelGuideViewModelFactory.create(tvApiServiceProvider, bouquetControllerProvider,
        epgControllerProvider, entitlementsRepositoryProvider, recordingsControllerProvider, remindersControllerProvider, assetLabelsProvider,
        this::favouritesRepository, this::npvrManager, appConfigProvider, appPreferencesProvider, localeProvider, broadcastIntentMapProvider));
    map.put(app.locale.di.FilterViewModel.class, app.locale.di.FilterViewModelFactory.create(appPreferencesProvider, translatorProvider, localeProvider));
    map.put(storage.StorageViewModel.class, () -> new storage.StorageViewModel(npvrManager()));
    map.put(app.di.player.ShortsViewModel.class, app.di.player.ShortsViewModelFactory.create(bandwidthMeterProvider));
    // Gets a new removed-member use case and a new member repository on each request. Both are
    // built by methods that don't cache.
    map.put(app.injection2.MembersViewModel.class, () -> app.injection2.MembersViewModelFactory.newInstance(removedMemberUseCase(),
        translatorProvider.get(), permissionManagerProvider.get(), appPreferencesProvider.get(), memberRepository(),
        provisionRepositoryProvider.get(), messageQueueProvider.get()));
    // A new SessionInvalidator, AccountStatusChecker and PackagesManager are created for each
    // account view model. The status checker runs on the authenticated client.
    map.put(app.account.AccountViewModel.class, () -> app.account.AccountViewModelFactory.newInstance(memberRepository(),
        appPreferencesProvider.get(), app.session.MembersEnabledFactory.newInstance(appPreferencesProvider.get()), languageRepositoryProvider.get(),
        new session.SessionInvalidator(sessionHandlerProvider.get(), cacheRegistryProvider.get()), newTranslationsEventProvider.get(),
        provisionRepositoryProvider.get(), getLogOutUseCase(), new account.AccountStatusChecker(gsonProvider.get(),
            provisionRepositoryProvider.get(), appPreferencesProvider.get(), translatorProvider.get(), okHttpClientProvider.get()),
        translatorProvider.get(), new packages.PackagesManager(webRequestProvider.get().api()), assetLabelsProvider.get(),
        zenvotoHelperProvider.get(), entitlementsRepositoryProvider.get(), Dispatchers.getIO(), badgeEvent(), tvApiServiceProvider.get(),
        permissionManagerProvider.get(), appConfigProvider.get()));
    map.put(devices.DevicesViewModel.class, () -> new devices.DevicesViewModel(deviceRepositoryProvider.get(), appPreferencesProvider.get()));
    map.put(removedevice.RemoveDeviceViewModel.class, () -> new removedevice.RemoveDeviceViewModel(Dispatchers.getIO(), translatorProvider.get()));
    map.put(mobiledata.MobileDataUsageViewModel.class, () -> new mobiledata.MobileDataUsageViewModel(appConfigProvider.get(),
        appPreferencesProvider.get(), translatorProvider.get()));
    map.put(app.parentalcontrol.ParentalControlViewModel.class, () -> new app.parentalcontrol.ParentalControlViewModel(appConfigProvider.get(),
        settingsRepositoryProvider.get(), appPreferencesProvider.get()));
    map.put(app.parentalcontrol.NorvaRenViewModel.class, () -> new app.parentalcontrol.NorvaRenViewModel(permissionManagerProvider.get(),
        appPreferencesProvider.get(), settingsRepositoryProvider.get(), pinServiceProvider.get(), translatorProvider.get(), appConfigProvider.get(),
        messageQueueProvider.get()));
    map.put(app.offline.OfflineViewModel.class, () -> new app.offline.OfflineViewModel(translatorProvider.get(), networkMonitorProvider.get(),
        appConfigProvider.get()));
    map.put(app.session2.PackagesViewModel.class, app.session2.PackagesViewModelFactory.create(appPreferencesProvider, assetLabelsProvider,
        this::paymentManager, provisionRepositoryProvider, translatorProvider, localeProvider));
    // The reverse-pairing use case is built per view model on the authenticated client, using the
    // shared session provision.
    map.put(app.pairing.PairingViewModel.class, () -> app.pairing.ReversePairingFactory.newInstance(tvApiServiceProvider.get(),
        app.di.provision.ReversePairingUseCaseFactory.newInstance(sessionProvisionProvider.get(), okHttpClientProvider.get(), appPreferencesProvider.get(),
            gsonProvider.get(), userDataProvider.get()), appPreferencesProvider.get()));
    // authFormClient is passed as a method reference, so each call builds a new client that adds
    // the token when one exists.
    map.put(login.ReversePairingViewModel.class, login.ReversePairingViewModelFactory.create(deviceInfoProvider, provisionRepositoryProvider,
        () -> new auth.LogInUseCase(sessionHandlerProvider.get(), appPreferencesProvider.get()), this::authFormClient, gsonProvider,
        translatorProvider));
    map.put(app.di.presenter.InboxDetailsViewModel.class, app.di.presenter.InboxDetailsViewModelFactory.create(zenvotoHelperProvider, translatorProvider,
        this::deepLinkManager, assetLabelsProvider, localeProvider));
    map.put(app.di.presenter.InboxViewModel.class, () -> new app.di.presenter.InboxViewModel(zenvotoHelperProvider.get()));
    map.put(details.DownloadProgressViewModel.class, () -> new details.DownloadProgressViewModel(getOfflineDownloadManager().getProgressEvent()));
    // The deeplinker is built only when the factory asks for it, using the authenticated client.
    map.put(app.norvator.tv.norvator.migration_process.MigrationViewModel.class,
        app.norvator.tv.norvator.migration_process.MigrationViewModelFactory.create(appPreferencesProvider, translatorProvider, appConfigProvider,
            () -> new app.migration.MigrationDeeplinker(appPreferencesProvider.get(), deviceInfoProvider.get(), provisionRepositoryProvider.get(),
                okHttpClientProvider.get(), gsonProvider.get())));
    return map;
  }

  /**
   * Created with the component and never replaced. getApiVariants, the statistics controllers and
   * the offline player's debug adapter all share it.
   */
  private final ApiVariants apiVariants = new ApiVariants();

  private ads.NorvatorAdManager smartLibManagerInstance;

  /**
   * The media parameters factory and every ad playback tracker share this one ad manager.
   */
  private synchronized ads.NorvatorAdManager smartLibManager() {
    if (smartLibManagerInstance == null) {
      smartLibManagerInstance = new ads.NorvatorAdManager(applicationProvider.get(), appPreferencesProvider.get(), userDataProvider.get(),
          requestsHelperProvider.get(), scopeProvider.get(), appConfigProvider.get());
    }
    return smartLibManagerInstance;
  }

  /**
   * A new provider on each call. It reads the episodes collection name from preferences at that
   * moment and shares the single markers controller.
   */
  private app.seasonlabel.SeasonLabelProvider seasonLabelProvider() {
    return new app.seasonlabel.SeasonLabelProvider(markersControllerProvider.get(),
        new app.seasonlabel.SeriesCollectionsLoader(tvApiServiceProvider.get(), appPreferencesProvider.get().getEpisodesCollectionName()),
        tvApiServiceProvider.get(), translatorProvider.get());
  }

  private BasePaymentManager paymentManagerInstance;

  /**
   * The first call builds the billing validator and a SessionInvalidator. The manager emits
   * results into purchaseEvent(), the same flow the navigation bar receives.
   */
  private synchronized BasePaymentManager paymentManager() {
    if (paymentManagerInstance == null) {
      paymentManagerInstance = new app.di2.ReceiptProcessorFactory().createReceiptProcessor(scopeProvider.get(), getBillingRequestHandler(),
          new session.SessionInvalidator(sessionHandlerProvider.get(), cacheRegistryProvider.get()),
          purchaseEvent(), new packages.PackagesManager(webRequestProvider.get().api()));
    }
    return paymentManagerInstance;
  }

  private app.di.providers.DeepLinkManager deepLinkManagerInstance;

  private synchronized app.di.providers.DeepLinkManager deepLinkManager() {
    if (deepLinkManagerInstance == null) {
      // Made once. The launch view model, the inbox details view model and every TvBaseActivity
      // share it, and its URL resolver uses the authenticated client.
      deepLinkManagerInstance = app.di.providers.DeepLinkLoginFactory.newInstance(new app.network.UrlResolver(okHttpClientProvider.get(), gsonProvider.get()),
          appPreferencesProvider.get(), provisionRepositoryProvider.get(), new di.LoginByTokenUseCase(sessionHandlerProvider.get()));
    }
    return deepLinkManagerInstance;
  }

  private kotlinx.coroutines.flow.MutableSharedFlow<BasePaymentManager.ContentEvent> purchaseEventInstance;

  /** The purchase results: the payment manager emits them, the main screen listens. */
  private synchronized kotlinx.coroutines.flow.MutableSharedFlow<BasePaymentManager.ContentEvent> purchaseEvent() {
    // The payment manager and the navigation view model share this one flow.
    if (purchaseEventInstance == null) purchaseEventInstance = ProvideResultFlowFactory.provideResultFlow(appModule);
    return purchaseEventInstance;
  }

  private MutableStateFlow<Integer> badgeEventInstance;

  /** The Zenvoto inbox badge count: the helper sets it, the main and account screens show it. */
  private synchronized MutableStateFlow<Integer> badgeEvent() {
    // The zenvoto helper, the navigation view model and the account view model share this one
    // counter.
    if (badgeEventInstance == null) badgeEventInstance = zenvotoModule.provideBadgeEvent();
    return badgeEventInstance;
  }

  private connection.ConnectionChangeListener downloadSchedulerInstance;

  /** Pauses and resumes downloads on connection changes: the network monitor tells it, the main screen starts it. */
  private synchronized connection.ConnectionChangeListener downloadScheduler() {
    if (downloadSchedulerInstance == null) {
      // getOfflineDownloadManager() is called twice but returns the same lazily made manager, so
      // pause and resume act on one manager.
      downloadSchedulerInstance = appModule.provideDownloadScheduler(appPreferencesProvider.get(),
          new drm.ResumeDownloadUseCase(getOfflineDownloadManager()), new drm.PauseDownloadUseCase(getOfflineDownloadManager()),
          connectivityManagerProvider.get(), scopeProvider.get());
    }
    return downloadSchedulerInstance;
  }

  private app.cast.ui.StopMarkerFlowDelegate castStopMarkerEventInstance;

  /** The stop markers the cast player reports, read by the details screen. */
  private synchronized app.cast.ui.StopMarkerFlowDelegate castStopMarkerEvent() {
    // The chromecast controller writes stop markers here and the details view model reads them.
    // That only works because both get this instance.
    if (castStopMarkerEventInstance == null) castStopMarkerEventInstance = StopMarkerFlowDelegateFactory.provideStopMarkerFlowDelegate(castModule);
    return castStopMarkerEventInstance;
  }

  private npvr.NpvrManager npvrManagerInstance;

  private synchronized npvr.NpvrManager npvrManager() {
    if (npvrManagerInstance == null) {
      // Shares the single recordings controller, so storage, guide and details see the same
      // recordings after a change.
      npvrManagerInstance = new npvr.NpvrManager(tvApiServiceProvider.get(), recordingsControllerProvider.get(),
          broadcastIntentMapProvider.get(), getAnalyticsTracker());
    }
    return npvrManagerInstance;
  }

  /**
   * A new reporter on every call. The navigation view model and each download session tracker get
   * separate ones.
   */
  private app.download.report.DownloadReporter downloadReporter() {
    return new app.download.report.DownloadReporter(networkMonitorProvider.get(), appPreferencesProvider.get(), tvApiServiceProvider.get(),
        scopeProvider.get(), appConfigProvider.get());
  }

  // Read by ExApplication.

  public app.di3.AppComponent getDataProvider() {
    // Returns the separate data provider object, not this component, even though both implement
    // app.di3.AppComponent.
    return dataProvider.get();
  }

  public CacheRegistry getCacheRegistry() {
    return cacheRegistryProvider.get();
  }

  /** Tells analytics of the user's logins and logouts (LoginActivity). */
  public app.session.UserRepository userRepository() {
    // A new repository on each call. Building it also builds the data provider through
    // getAnalyticsTracker().
    return new app.session.UserRepository(getAnalyticsTracker());
  }

  // app.di3.AppComponent

  @Override
  public AnalyticsTracker getAnalyticsTracker() {
    // Delegates to the data provider, building it on first use together with everything it needs.
    return dataProvider.get().getAnalyticsTracker();
  }

  @Override
  public Interceptor getHttpClient() {
    // Despite the name, this returns the shared logging interceptor, the same one the web layer
    // and both client families carry.
    return loggingInterceptorProvider.get();
  }

  @Override
  public AppPreferences getAppPreferences() {
    return appPreferencesProvider.get();
  }

  @Override
  public SecretRepository getSecretRepository() {
    return dataProvider.get().getSecretRepository();
  }

  @Override
  public ProvisionRepository getProvisionRepository() {
    return provisionRepositoryProvider.get();
  }

  @Override
  public RequestsHelper getRequestsHelper() {
    return requestsHelperProvider.get();
  }

  @Override
  public AppConfigProvider getAppConfigProvider() {
    return appConfigProvider.get();
  }

  @Override
  public app.di3.Sapi getSapi() {
    return dataProvider.get().getSapi();
  }

  private di.Config configInstance;

  @Override
  public synchronized di.Config getConfig() {
    // The first call builds the authenticated client, so the config depends on the session handler
    // through the AuthInterceptor.
    if (configInstance == null) {
      configInstance = di.ConfigFactory.newInstance(appConfigProvider.get(), appPreferencesProvider.get(), deviceInfoProvider.get(),
          okHttpClientProvider.get(), gsonProvider.get());
    }
    return configInstance;
  }

  // app.di.AppComponent: the objects.

  @Override
  public AuthInterceptor getAuthInterceptor() {
    return authInterceptorProvider.get();
  }

  @Override
  public MediaParametersFactory getMediaParametersFactory() {
    // A new factory on each call, sharing the single ad manager and connectivity manager.
    return playerCoreModule.createMediaParametersFactory(connectivityManagerProvider.get(), smartLibManager());
  }

  @Override
  public DeviceRepository getDeviceRepository() {
    return deviceRepositoryProvider.get();
  }

  @Override
  public AdPlaybackTracker getAdPlaybackTracker() {
    // A new tracker on each call. It shares the ad manager and the single heartbeat use case,
    // which the tracker and the player's view model both use.
    return new AdPlaybackTracker(smartLibManager(), getHeartbeatTokenUseCase());
  }

  @Override
  public RecordingsController getRecordingsController() {
    return recordingsControllerProvider.get();
  }

  @Override
  public SessionHandler2 getSessionManager() {
    return sessionHandlerProvider.get();
  }

  @Override
  public CoroutineScope getApplicationScope() {
    return scopeProvider.get();
  }

  @Override
  public TransferBandwidthMeter getBandwidthMeter() {
    return bandwidthMeterProvider.get();
  }

  @Override
  public NorvaRenChecker getNorvaRenChecker() {
    return norvaRenCheckerProvider.get();
  }

  @Override
  public BookmarkManager getBookmarkManager() {
    return bookmarkManagerProvider.get();
  }

  @Override
  public FavouritesRepository getFavouritesRepository() {
    // getFavouritesRepository, getFavouritesStore and getFavouritesController all return the one
    // lazily made repository.
    return favouritesRepository();
  }

  private FavouritesRepository favouritesRepositoryInstance;

  private synchronized FavouritesRepository favouritesRepository() {
    if (favouritesRepositoryInstance == null) {
      favouritesRepositoryInstance = new FavouritesRepository(tvApiServiceProvider.get(), appPreferencesProvider.get(), cacheRegistryProvider.get());
    }
    return favouritesRepositoryInstance;
  }

  private StopMarkerController stopMarkerControllerInstance;

  @Override
  public synchronized StopMarkerController getStopMarkerController() {
    // The controller is made once, and the AdPlaybackTracker built for it at that moment is kept
    // for its whole life. It also gets its own DownloadsDaoAccess.
    if (stopMarkerControllerInstance == null) {
      stopMarkerControllerInstance = new StopMarkerController(dataProvider.get(), markersControllerProvider.get(), scopeProvider.get(),
          new downloads.DownloadsDaoAccess(applicationProvider.get()), getAdPlaybackTracker(), appPreferencesProvider.get());
    }
    return stopMarkerControllerInstance;
  }

  @Override
  public AppStateEvents getAppState() {
    return appStateEventsProvider.get();
  }

  private LanguageSessionObserver languageSessionObserverInstance;

  @Override
  public synchronized LanguageSessionObserver getLanguageSessionObserver() {
    if (languageSessionObserverInstance == null) {
      // Made once with a new SessionInvalidator. It shares the session handler, the refresh events
      // and the language repository.
      languageSessionObserverInstance = new LanguageSessionObserver(settingsRepositoryProvider.get(), languageRepositoryProvider.get(),
          new session.SessionInvalidator(sessionHandlerProvider.get(), cacheRegistryProvider.get()), sessionHandlerProvider.get(),
          scopeProvider.get(), refreshEventsProvider.get(), Dispatchers.getIO());
    }
    return languageSessionObserverInstance;
  }

  @Override
  public SessionTokenRepository getSessionRepository() {
    return sessionTokenRepositoryProvider.get();
  }

  private FingerprintController fingerprintControllerInstance;

  @Override
  public synchronized FingerprintController getFingerprintController() {
    if (fingerprintControllerInstance == null) {
      fingerprintControllerInstance = new FingerprintController(appPreferencesProvider.get(), scopeProvider.get());
    }
    return fingerprintControllerInstance;
  }

  @Override
  public DefaultRenderersFactory getRenderersFactory() {
    return renderersFactoryProvider.get();
  }

  @Override
  public AssetDataCollector getAssetDataCollector() {
    return assetDataCollectorProvider.get();
  }

  @Override
  public NetworkMonitor getNetworkMonitor() {
    return networkMonitorProvider.get();
  }

  @Override
  public ViewModelFactory getViewModelFactory() {
    return viewModelFactoryProvider.get();
  }

  @Override
  public SettingsRepository getUserSettings() {
    return settingsRepositoryProvider.get();
  }

  @Override
  public AssetCuePoints getCuePoints() {
    // Asks the module on every call, using the shared preferences.
    return coreModule.provideCuePoints(appPreferencesProvider.get());
  }

  @Override
  public Translator getTranslator() {
    return translatorProvider.get();
  }

  @Override
  public BasePaymentManager getBillingService() {
    return paymentManager();
  }

  @Override
  public LoadControl getLoadControl() {
    return loadControlProvider.get();
  }

  private DownloadManager2 offlineDownloadManagerInstance;

  /** The one download manager: it owns the download cache and the download events. */
  @Override
  public synchronized DownloadManager2 getOfflineDownloadManager() {
    if (offlineDownloadManagerInstance == null) {
      // Built as AppModule.provideDownloader builds it, without the network monitor, which is built with it.
      offlineDownloadManagerInstance = new downloads.DownloadManagerImpl((app.norvator.tv.norvator.ExApplication) applicationProvider.get(),
          backoffEventProvider.get(), scopeProvider.get(), translatorProvider.get(), fullStorageEvent(), connectivityManagerProvider.get());
    }
    return offlineDownloadManagerInstance;
  }

  private events.NotificationController downloadNotificationController() {
    // A new controller on each call, with a new DeepLinkBuilder named from a new AppConfig. The
    // download service, the view models and the download stream each get their own.
    return appModule.provideNotificationHandler(translatorProvider.get(), networkMonitorProvider.get(),
        new app.network.DeepLinkBuilder(new config.AppConfig().getAppName()), appPreferencesProvider.get());
  }

  private api.ApiService downloadApiInstance;

  /** The TV API calls the downloads make (media URLs). */
  private synchronized api.ApiService apiServiceForDownloads() {
    if (downloadApiInstance == null) {
      // Unlike tvApi, this Retrofit uses the authenticated client. Its first call therefore builds
      // the AuthInterceptor and the session handler.
      downloadApiInstance = new retrofit2.Retrofit.Builder()
          .baseUrl(endpointProvider.get())
          .client(okHttpClientProvider.get())
          .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonProvider.get()))
          .build()
          .create(api.ApiService.class);
    }
    return downloadApiInstance;
  }

  private downloads.DownloadStreamUseCase downloadStreamUseCase() {
    // One notification controller is passed both to the download repository and to the use case,
    // so the two report through the same object.
    events.NotificationController notificationController = downloadNotificationController();
    return new downloads.DownloadStreamUseCase(applicationProvider.get(), getOfflineDownloadManager(),
        downloadModule.provideDownloadRepository(apiServiceForDownloads(), getMediaParametersFactory(), notificationController),
        notificationController);
  }

  private FullStorageEvent fullStorageEventInstance;

  private synchronized FullStorageEvent fullStorageEvent() {
    // Made once. The offline download manager gets it when it is built.
    if (fullStorageEventInstance == null) fullStorageEventInstance = downloadModule.provideFullStorageEvent();
    return fullStorageEventInstance;
  }

  @Override
  public Application getApplication() {
    return applicationProvider.get();
  }

  @Override
  public SessionHandler getSessionHandler() {
    // The session handler is created as a SessionHandler2 and cast here. If the module's handler
    // is not a SessionHandler, this throws ClassCastException.
    return (SessionHandler) sessionHandlerProvider.get();
  }

  private TranslationCache translationCacheInstance;

  @Override
  public synchronized TranslationCache getTranslationCache() {
    // Made once from the application, independent of the translation store.
    if (translationCacheInstance == null) translationCacheInstance = new TranslationCache(applicationProvider.get());
    return translationCacheInstance;
  }

  @Override
  public localization.TranslationStore getTranslationRepository() {
    return translationStore();
  }

  @Override
  public app.di.factory.ShortAssetRepository getAssetRepository() {
    // A new repository on each call, with a new removed-member use case.
    return app.di.factory.ShortAssetRepositoryFactory.newInstance(tvApiServiceProvider.get(), removedMemberUseCase(),
        translatorProvider.get(), permissionManagerProvider.get(), appPreferencesProvider.get());
  }

  private app.session.RemovedMemberUseCase removedMemberUseCase() {
    // Each call builds a new use case, member repository and SessionInvalidator. Only the scope,
    // preferences, session handler, registry and refresh flow are shared.
    return app.session.RemovedMemberUseCaseFactory.provideRemovedMemberUseCase(new app.session.ServiceModule(), app.session.UseCaseFactory.newInstance(scopeProvider.get(),
        app.session.MembersEnabledFactory.newInstance(appPreferencesProvider.get()), memberRepository(), appPreferencesProvider.get(),
        new session.SessionInvalidator(sessionHandlerProvider.get(), cacheRegistryProvider.get()), refreshEventsProvider.get()));
  }

  private app.di3.MemberRepository memberRepository() {
    // A new member repository on each call, sharing the web request, preferences and cache
    // registry.
    return app.di3.MemberRepositoryImplFactory.newMemberRepositoryImpl(webRequestProvider.get(), appPreferencesProvider.get(), cacheRegistryProvider.get());
  }

  @Override
  public TvApiService assetApi() {
    return tvApiServiceProvider.get();
  }

  @Override
  public FavouritesRepository getFavouritesStore() {
    return favouritesRepository();
  }

  @Override
  public FavouritesRepository getFavouritesController() {
    return favouritesRepository();
  }

  private filter.FilterStateHolder filterStateHolderInstance;

  @Override
  public synchronized filter.FilterStateHolder getFilterStateHolder() {
    // The three filter objects are made lazily and once each, with no dependencies. Every screen
    // that asks gets the same instance.
    if (filterStateHolderInstance == null) filterStateHolderInstance = new filter.FilterStateHolder();
    return filterStateHolderInstance;
  }

  private filter.FilterRepository filterRepositoryInstance;

  @Override
  public synchronized filter.FilterRepository getFilterRepository() {
    if (filterRepositoryInstance == null) filterRepositoryInstance = new filter.FilterRepository();
    return filterRepositoryInstance;
  }

  private filter.FilterSelectionProvider filterSelectionProviderInstance;

  @Override
  public synchronized filter.FilterSelectionProvider getFilterSelectionProvider() {
    if (filterSelectionProviderInstance == null) filterSelectionProviderInstance = new filter.FilterSelectionProvider();
    return filterSelectionProviderInstance;
  }

  @Override
  public com.google.android.gms.cast.framework.CastContext getCastSessionProvider() {
    return castContextProvider.get();
  }

  @Override
  public app.player.api.PlayerTransaction getAssetPlaybackRepository() {
    // Each call builds a new ApiModule, a new API service and a new repository. The service
    // carries all three interceptors, so playback calls send the session token.
    app.player.di.ApiModule apiModule = new app.player.di.ApiModule();
    return apiModule.createPlayerRepository(apiModule.createApiService(loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(),
        authInterceptorProvider.get(), endpointProvider.get()), appPreferencesProvider.get());
  }

  @Override
  public CastDeviceController getCastDeviceController() {
    return castDeviceControllerProvider.get();
  }

  @Override
  public DeviceInfoProvider getDeviceInfoProvider() {
    return deviceInfoProvider.get();
  }

  @Override
  public PermissionManager getPermissionManager() {
    return permissionManagerProvider.get();
  }

  @Override
  public HeartbeatTokenUseCase getHeartbeatTokenUseCase() {
    return heartbeatTokenUseCaseProvider.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return connectivityManagerProvider.get();
  }

  @Override
  public AnalyticsCollector getAnalyticsCollector() {
    return analyticsCollectorProvider.get();
  }

  @Override
  public MirrorPlayerProvider getMirrorPlayerProvider() {
    // castControllerProvider.get() is called twice but returns the same single. A new chromecast
    // controller and MirrorPlayerProvider are made on every call, writing to the shared
    // castStopMarkerEvent().
    return new MirrorPlayerProvider(castControllerProvider.get(), applicationProvider.get(), castContextProvider.get(), appConfigProvider.get(),
        app.cast.player.ChromecastControllerFactory.newChromecastController(castControllerProvider.get(), tvApiServiceProvider.get(),
            castViewRepositoryProvider.get(), castContextProvider.get(), featureLevelProvider.get(), gsonProvider.get(), scopeProvider.get(),
            appPreferencesProvider.get(), castStopMarkerEvent()));
  }

  @Override
  public AssetLabelsMapper getAssetLabelsMapper() {
    return assetLabelsMapperProvider.get();
  }

  @Override
  public LoginRepository getAuthService() {
    return loginRepositoryProvider.get();
  }

  @Override
  public LogOutUseCase getLogOutUseCase() {
    // A new use case on each call. Account screens and login forms each get their own, sharing the
    // session handler and web request.
    return new LogOutUseCase(sessionHandlerProvider.get(), webRequestProvider.get(), appPreferencesProvider.get());
  }

  @Override
  public PurchaseReceiptValidator getBillingRequestHandler() {
    // A new validator on each call, using the authenticated client. paymentManager() keeps only
    // the one it got first.
    return app.di.core.PurchaseReceiptValidatorFactory.newInstance(okHttpClientProvider.get(), gsonProvider.get(), provisionRepositoryProvider.get());
  }

  @Override
  public EpgController getEpgController() {
    return epgControllerProvider.get();
  }

  @Override
  public StopMarkerRepository getBookmarkRepository() {
    return stopMarkerRepositoryProvider.get();
  }

  @Override
  public ApiVariants getApiVariants() {
    return apiVariants;
  }

  @Override
  public UserDataProvider getUserDataProvider() {
    return userDataProvider.get();
  }

  @Override
  public ZenvotoApi getZenvotoApi() {
    return zenvotoModule.provideZenvotoApi(zenvotoHelperProvider.get());
  }

  @Override
  public PermissionManager getPermissionChecker() {
    return permissionManagerProvider.get();
  }

  @Override
  public AssetDataCollector getAssetController() {
    return assetDataCollectorProvider.get();
  }

  @Override
  public TrackSelectionManager getTrackSelectionManager() {
    // Builds its own statistics controller inline, the same way getPlayerStatisticsController
    // does. The track selector and the language selector are made fresh on each call.
    return playerCoreModule.createTrackSelectionController(applicationProvider.get(),
        playerCoreModule.isFeatureEnabled(appConfigProvider.get()),
        playerCoreModule.createTrackSelector(applicationProvider.get(), scopeModule.createStatisticsController(messageQueueProvider.get(),
            appPreferencesProvider.get(), scopeProvider.get(), bouquetControllerProvider.get(), getApiVariants())),
        coreModule.createTrackLanguageSelector(localeProvider.get(), appPreferencesProvider.get()));
  }

  @Override
  public CastController getCastController() {
    return castControllerProvider.get();
  }

  @Override
  public LogOutEvent getLogOutEvent() {
    return logOutEventProvider.get();
  }

  @Override
  public BouquetController getBouquetController() {
    return bouquetControllerProvider.get();
  }

  @Override
  public StatisticsController getPlayerStatisticsController() {
    // A new controller on each call. The details view model's track selector gets one built at
    // that moment.
    return scopeModule.createStatisticsController(messageQueueProvider.get(), appPreferencesProvider.get(), scopeProvider.get(),
        bouquetControllerProvider.get(), getApiVariants());
  }

  @Override
  public AppData getAppData() {
    // A new AppData on each call, pairing the data provider with the single bouquet controller.
    // appData() returns the same kind of object.
    return new AppData(dataProvider.get(), bouquetControllerProvider.get());
  }

  public AppData appData() {
    return getAppData();
  }

  public app.glide.ImageLoader imageLoader() {
    return new app.glide.ImageLoader(applicationProvider.get());
  }

  @Override
  public UserAgentInterceptor getUserAgentInterceptor() {
    return userAgentInterceptorProvider.get();
  }

  private CurrentAssetFlow currentAssetFlowInstance;

  @Override
  public synchronized CurrentAssetFlow getCurrentAssetFlow() {
    if (currentAssetFlowInstance == null) {
      // Replay 1 lets a collector that starts late get the last asset straight away. The extra
      // buffer of 0 with SUSPEND makes an emitter wait while a subscriber still hasn't taken the
      // previous value. With no subscribers, emit never waits and only the latest value is kept.
      currentAssetFlowInstance = new CurrentAssetFlow(kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(1, 0,
          kotlinx.coroutines.channels.BufferOverflow.SUSPEND));
    }
    return currentAssetFlowInstance;
  }

  @Override
  public CastViewRepository getCastViewRepository() {
    return castViewRepositoryProvider.get();
  }

  @Override
  public AppStateEvents getAppStateEvents() {
    return appStateEventsProvider.get();
  }

  @Override
  public DelegatingBooleanFlow getProcessResumedFlow() {
    return processResumedProvider.get();
  }

  @Override
  public DpConfigModel configModel() {
    return configModelProvider.get();
  }

  @Override
  public BaseUrlHelper baseUrlHelper() {
    return baseUrlHelperProvider.get();
  }

  @Override
  public SessionProvisionProvider sessionProvisionProvider() {
    return sessionProvisionProvider.get();
  }

  @Override
  public NewTranslationsUseCase newTranslationsUseCase() {
    // Translation files are read against the TV API endpoint, before any session too (the welcome page): no token interceptor.
    retrofit2.Retrofit translationRetrofit = new retrofit2.Retrofit.Builder()
        .baseUrl(endpointProvider.get())
        .client(sessionFreeClientProvider.get())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonProvider.get()))
        .build();
    return new NewTranslationsUseCase(new app.stopmarker.TranslationJsonFetcher(new request.TranslationRequest(translationRetrofit)), translationStore());
  }

  // app.di.AppComponent: the subcomponents.

  @Override
  public CastComponent castComponent(CastDialogFactory module) {
    // A new subcomponent on every call, bound to the screen's own CastDialogFactory.
    return new CastComponentImpl(module);
  }

  /**
   * The cast subcomponent of one screen: the screen's cast menu is built around its own
   * CastDialogFactory, the rest comes from this component.
   */
  private final class CastComponentImpl implements CastComponent {
    private final CastDialogFactory module;

    CastComponentImpl(CastDialogFactory module) {
      this.module = module;
    }

    @Override
    public void inject(app.ui.navbar.BaseActivity activity) {
      // The base activity's injection runs first, and the screen-specific fields are set after it.
      // A field set by both would end up with the value set here.
      injectTvBaseActivity(activity);
      // A new icon provider and member repository are made for each activity. Only the cast view
      // repository is shared.
      activity.componentIconProvider = new app.ui.ComponentIconProvider(memberRepository(), appPreferencesProvider.get(),
          castViewRepositoryProvider.get());
      activity.sessionHandler = sessionHandlerProvider.get();
      activity.webRequest = webRequestProvider.get();
      // The popup and its window manager come from this screen's module. Two screens therefore get
      // separate popups that share one cast device controller.
      activity.castDialog = cast2.CastMenuPopupFactory.provideCastMenuPopup(module, castDeviceControllerProvider.get(),
          cast2.WindowManagerFactory.provideWindowManager(module), translatorProvider.get());
    }
  }

  @Override
  public LoginComponent loginComponent(LoginPresenterFactory module) {
    return new LoginComponentImpl(module);
  }

  /**
   * The login subcomponent of one login screen: its presenter is built by the screen's
   * LoginPresenterFactory around the screen's view and scope, the rest comes from this component.
   */
  private final class LoginComponentImpl implements LoginComponent {
    private final LoginPresenterFactory module;

    LoginComponentImpl(LoginPresenterFactory module) {
      this.module = module;
    }

    @Override
    public void inject(app.norvator.tv.norvator.login.LoginActivity activity) {
      // TvBaseActivity fields are filled first. The login-specific fields follow through the login
      // injector.
      injectTvBaseActivity(activity);
      di.LoginActivityMembersInjector.injectLoginViewRef(activity, new di.LoginViewFactory(translatorProvider.get()));
      // The presenter is made by the screen's own factory from shared objects and a few new ones:
      // member selection, user info holder. A new presenter is made on each injection.
      di.LoginActivityMembersInjector.injectPresenter(activity, module.createPresenter(provisionController(),
          appModule.provideRemoteConfig(), zenvotoHelperProvider.get(), appPreferencesProvider.get(),
          new members.MemberSelectionUseCase(appPreferencesProvider.get()), sessionTokenRepositoryProvider.get(),
          new UserInfoHolder(entitlementsRepositoryProvider.get(), appPreferencesProvider.get()), backoffEventProvider.get(),
          sessionHandlerProvider.get(), webRequestProvider.get(), appConfigProvider.get(), requestsHelperProvider.get(),
          loginRepositoryProvider.get(), loginService(), baseUrlHelperProvider.get(), provisionRepositoryProvider.get()));
      di.LoginActivityMembersInjector.injectFirebaseInitializer(activity, new app.messaging.FcmTokenManager(scopeProvider.get(),
          appPreferencesProvider.get(), sessionTokenRepositoryProvider.get(), Dispatchers.getIO()));
      di.LoginActivityMembersInjector.injectPermissionManager(activity, permissionManagerProvider.get());
      di.LoginActivityMembersInjector.injectBackFromLoginUseCase(activity, new loginflow.BackFromLoginUseCase(appPreferencesProvider.get()));
    }
  }

  private app.core.ProvisionController provisionControllerInstance;

  /** One for the app: it keeps the device profile that the login and the main screen read. */
  private synchronized app.core.ProvisionController provisionController() {
    if (provisionControllerInstance == null) {
      // The controller is made once, and the UI structure mapper is set inside the same
      // synchronized block before returning. Every caller therefore gets it with the mapper in
      // place, although the constructor itself runs without one.
      provisionControllerInstance = controllerFactory.createProvisionController(tvApiServiceProvider.get(), messageQueueProvider.get(),
          new app.ui.navbar.SystemPropertiesMerger(appPreferencesProvider.get()), provisionRepositoryProvider.get(), scopeProvider.get(),
          resumeProcessEventProvider.get(), Dispatchers.getIO(),
          versionCodeProvider.get(), appPreferencesProvider.get());
      provisionControllerInstance.uiStructureMapper = new app.ui.navbar.UiStructureMapper(translatorProvider.get(), appConfigProvider.get());
    }
    return provisionControllerInstance;
  }

  private app.di3.LoginRepositoryImpl loginServiceInstance;

  private synchronized app.di3.LoginRepositoryImpl loginService() {
    if (loginServiceInstance == null) {
      // Made once. Whether the device is a tablet is read at that first call and kept.
      loginServiceInstance = coreModule.createLoginService(webRequestProvider.get(), appConfigProvider.get(), appPreferencesProvider.get(),
          requestsHelperProvider.get(), appModule.isTablet(applicationProvider.get()));
    }
    return loginServiceInstance;
  }

  // app.di.AppComponent: the screens, views and services that inject themselves.

  @Override
  public void injectScannerInformationActivity(ScannerInformationActivity activity) {
    ScannerInformationInjector.injectTranslator(activity, translatorProvider.get());
  }

  @Override
  public void injectSsoLoginActivity(SSOLoginActivity activity) {
    activity.baseUrlHelper = baseUrlHelperProvider.get();
  }

  @Override
  public void injectToolbarActivity(BaseActivity toolbarActivity) {
    toolbarActivity.paringTransaction = loginRepositoryProvider.get();
    toolbarActivity.flavorConstants = appConfigProvider.get();
  }

  @Override
  public void injectTenSecSeekView(TenSecSeekView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectAccountFragment(AccountFragment fragment) {
    fragment.translator = translatorProvider.get();
  }

  @Override
  public void injectTopComponentToolbar(TopComponentToolbar view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectSlotMachineGuideProgramsItemView(SlotMachineGuideProgramsItemView view) {
    view.translator = translatorProvider.get();
    view.tvApiService = tvApiServiceProvider.get();
    view.remindersController = remindersControllerProvider.get();
    view.recordingsController = recordingsControllerProvider.get();
  }

  @Override
  public void injectSmsLoginCodeActivity(SmsLoginCodeActivity activity) {
    injectTvBaseActivity(activity);
  }

  @Override
  public void injectEnvironmentInfoView(EnvironmentInfoView view) {
    view.sharedPrefs = appPreferencesProvider.get();
  }

  @Override
  public void injectSmsLoginMsisdnActivity(SmsLoginMsisdnActivity activity) {
    activity.dp = dataProvider.get();
  }

  @Override
  public void injectAccountSettingsFragment(AccountSettingsFragment fragment) {
    // A new login view model factory is made on each injection, with its own authenticators and
    // clients.
    fragment.viewModelFactory = loginViewModelFactory();
    fragment.preferredLocale = localeProvider.get();
  }

  /**
   * The sign-in forms are opened before any session exists, where the AuthInterceptor sends nothing: they carry the
   * session's token only when there is one (the account forms).
   */
  private OkHttpClient authFormClient() {
    // newBuilder keeps the session-free client's interceptors and connection pool and appends one
    // more, so the logging interceptor sees requests before the token is added. The token is read
    // from the session handler for every request. Null sends the request unchanged; a token abc
    // sends "Authorization: Bearer abc", replacing any existing header of that name.
    return sessionFreeClientProvider.get().newBuilder().addInterceptor(chain -> {
      String token = sessionHandlerProvider.get().getToken();
      return chain.proceed(token == null ? chain.request() : chain.request().newBuilder().header("Authorization", "Bearer " + token).build());
    }).build();
  }

  private login.LoginViewModelFactory loginViewModelFactory() {
    // authFormClient() is called three times, so the Authenticator, the M7 authenticator and the
    // forgot-password requester each get their own client built on the same pool.
    return new login.LoginViewModelFactory(provisionRepositoryProvider.get(), appPreferencesProvider.get(), translatorProvider.get(),
        new auth.LogInUseCase(sessionHandlerProvider.get(), appPreferencesProvider.get()),
        new auth.Authenticator(authFormClient(), gsonProvider.get(), deviceInfoProvider.get()),
        new auth.M7Authenticator(authFormClient()), new validation.InputValidator(), getLogOutUseCase(),
        zenvotoHelperProvider.get(), backoffEventProvider.get(), messageQueueProvider.get(),
        new forgotpassword.ForgotPasswordRequester(deviceInfoProvider.get(), provisionRepositoryProvider.get(), authFormClient(),
            gsonProvider.get()),
        appConfigProvider.get());
  }

  @Override
  public void injectTvBaseActivity(TvBaseActivity activity) {
    // Every activity gets the shared deep-link manager, zenvoto flow, cache registry and helper.
    // The demo asset checker is made new for each activity.
    activity.deepLinkManager = deepLinkManager();
    TvBaseActivityMembersInjector.injectTranslator(activity, translatorProvider.get());
    activity.zenvotoEventFlow = zenvotoEventFlow();
    TvBaseActivityMembersInjector.injectCacheCleaner(activity, cacheRegistryProvider.get());
    TvBaseActivityMembersInjector.injectLogOutEvent(activity, logOutEventProvider.get());
    // A new checker is made per activity around the single entitlements repository.
    TvBaseActivityMembersInjector.injectCanPlayAsset(activity, new app.login2.DemoAssetChecker(entitlementsRepositoryProvider.get()));
    TvBaseActivityMembersInjector.injectZenvotoHelper(activity, zenvotoHelperProvider.get());
    TvBaseActivityMembersInjector.injectSharedPrefs(activity, appPreferencesProvider.get());
    activity.provisionRepository = provisionRepositoryProvider.get();
  }

  @Override
  public void injectAnalyticsFragment(AnalyticsFragment fragment) {
    fragment.translator = translatorProvider.get();
    fragment.sharedPrefs = appPreferencesProvider.get();
    fragment.flavorConstants = appConfigProvider.get();
  }

  @Override
  public void injectNoConnectionActivity(NoConnectionActivity activity) {
    injectTvBaseActivity(activity);
  }

  @Override
  public void injectPhantomPlayerActivity(PhantomPlayerActivity activity) {
    activity.appStateEvent = appStateEventsProvider.get();
  }

  @Override
  public void injectAuthFragment(AuthFragment fragment) {
    fragment.viewModelFactory = loginViewModelFactory();
  }

  @Override
  public void injectDiscoveryRowView(DiscoveryRowView view) {
    view.translator = translatorProvider.get();
    view.seriesVodSubtitleProvider = seasonLabelProvider();
    view.preferredLocale = localeProvider.get();
  }

  @Override
  public void injectAssetWidgetView(AssetWidgetView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectForceUpdateActivity(ForceUpdateActivity activity) {
    ForceUpdateActivityMembersInjector.injectTranslator(activity, translatorProvider.get());
  }

  @Override
  public void injectWebPageActivity(WebPageActivity activity) {
    injectTvBaseActivity(activity);
  }

  @Override
  public void injectPlayerToolbarView(PlayerToolbarView view) {
    view.translator = translatorProvider.get();
    view.flavorConstants = appConfigProvider.get();
  }

  @Override
  public void injectDownloadQualityView(DownloadQualityView view) {
    view.translator = translatorProvider.get();
    view.sharedPrefs = appPreferencesProvider.get();
    view.connectivityManager = connectivityManagerProvider.get();
  }

  @Override
  public void injectConsentFragment(ConsentFragment fragment) {
    fragment.translator = translatorProvider.get();
  }

  @Override
  public void injectSubscriptionFragment(subscription.SubscriptionFragment fragment) {
    fragment.translator = translatorProvider.get();
  }

  @Override
  public void injectPackageOfferFragment(PackageOfferFragment fragment) {
    app.bouquets.PackageOfferFragmentMembersInjector.injectTranslator(fragment, translatorProvider.get());
  }

  @Override
  public void injectDownloadService(NorvatorDownloadService service) {
    service.translator = translatorProvider.get();
    service.notificationController = downloadNotificationController();
    service.offlineDownloadManager = getOfflineDownloadManager();
  }

  @Override
  public void injectPackageSelectionFragment(PackageSelectionFragment fragment) {
    fragment.zenvotoHelper = zenvotoHelperProvider.get();
  }

  @Override
  public void injectShortsView(ShortsView shortsView) {
    // Each shorts view gets a new repository and media parameters factory but the one shared
    // player pool.
    app.di.android.ShortsViewInjector.injectShortsRepository(shortsView, app.di.android.ShortsFactory.newInstance(tvApiServiceProvider.get(),
        getMediaParametersFactory(), shortsPlayerPool()));
    app.di.android.ShortsViewInjector.injectTranslator(shortsView, translatorProvider.get());
  }

  private app.di.android.PlayerPool shortsPlayerPoolInstance;

  /** The players the shorts feed plays in, made once. */
  private synchronized app.di.android.PlayerPool shortsPlayerPool() {
    // Made once from the application, so every shorts view plays in the same pool.
    if (shortsPlayerPoolInstance == null) shortsPlayerPoolInstance = new app.di.android.PlayerPool(applicationProvider.get());
    return shortsPlayerPoolInstance;
  }

  @Override
  public void injectGuideFragment(GuideFragment fragment) {
    fragment.translator = translatorProvider.get();
  }

  @Override
  public void injectOfflinePlayerActivity(OfflinePlayerActivity activity) {
    zenriza.OfflinePlayerActivityMembersInjector.injectTranslator(activity, translatorProvider.get());
    zenriza.OfflinePlayerActivityMembersInjector.injectDebugAdapter(activity, getApiVariants());
    // The same track selection manager is injected and converted into the download selector, so
    // the offline player and its track controls act on one selection.
    TrackSelectionManager trackSelectionManager = getTrackSelectionManager();
    zenriza.OfflinePlayerActivityMembersInjector.injectTrackController(activity, trackSelectionManager);
    // The cache data source reads the offline manager's cache. This lets offline playback use what
    // the download manager stored.
    zenriza.OfflinePlayerActivityMembersInjector.injectPlayer(activity, downloadModule.provideExoPlayer(applicationProvider.get(),
        renderersFactoryProvider.get(), playerCoreModule.toDownloadSelector(trackSelectionManager), bandwidthMeterProvider.get(),
        downloadModule.provideCacheDataSourceFactory(getOfflineDownloadManager().getCache(),
            getOfflineDownloadManager().getHttpDataSourceFactory()),
        loadControlProvider.get(), analyticsCollectorProvider.get()));
  }

  @Override
  public void injectHeaderView(header.HeaderView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectAuthDialog(login.AuthDialog dialog) {
    dialog.translator = translatorProvider.get();
  }

  @Override
  public void injectMessagingService(MyFirebaseMessagingService service) {
    service.zenvotoHelper = zenvotoHelperProvider.get();
    // A new token manager is made for each service instance, sharing the scope, preferences and
    // session token repository.
    service.firebaseInitializer = new app.messaging.FcmTokenManager(scopeProvider.get(), appPreferencesProvider.get(), sessionTokenRepositoryProvider.get(), Dispatchers.getIO());
    service.broadcastIntentMap = broadcastIntentMapProvider.get();
    service.sharedPreferenceHelper = appPreferencesProvider.get();
  }

  @Override
  public void injectSearchFragment(SearchFragment fragment) {
    fragment.translator = translatorProvider.get();
  }

  @Override
  public void injectCredentialFormFragment(CredentialFormFragment fragment) {
    fragment.viewModelFactory = loginViewModelFactory();
  }

  @Override
  public void injectMemberAvatarFragment(MemberAvatarFragment fragment) {
    app.injection2.MemberAvatarFragmentMembersInjector.injectTranslator(fragment, translatorProvider.get());
  }

  @Override
  public void injectMemberEditFragment(MemberEditFragment fragment) {
    app.injection2.MemberEditFragmentMembersInjector.injectTranslator(fragment, translatorProvider.get());
  }

  @Override
  public void injectSuggestionsView(SuggestionsView view) {
    app.suggestions.SuggestionsViewMembersInjector.injectTranslator(view, translatorProvider.get());
    app.suggestions.SuggestionsViewMembersInjector.injectPreferredLocale(view, localeProvider.get());
    app.suggestions.SuggestionsViewMembersInjector.injectAssetDataCollector(view, assetDataCollectorProvider.get());
  }

  @Override
  public void injectMemberListFragment(MemberListFragment fragment) {
    app.injection2.MemberListFragmentMembersInjector.injectTranslator(fragment, translatorProvider.get());
    app.injection2.MemberListFragmentMembersInjector.injectSharedPrefs(fragment, appPreferencesProvider.get());
  }

  @Override
  public void injectAudioTextTrackSelectionView(AudioTextTrackSelectionView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectSplashActivity(SplashActivity activity) {
    activity.statsTracker = dataProvider.get();
  }

  @Override
  public void injectModalCastView(CastBottomSheet modalCastView) {
    app.ui.details.CastBottomSheetMembersInjector.injectTranslator(modalCastView, translatorProvider.get());
    app.ui.details.CastBottomSheetMembersInjector.injectLocale(modalCastView, localeProvider.get());
    app.ui.details.CastBottomSheetMembersInjector.injectFlavorConstants(modalCastView, appConfigProvider.get());
  }

  @Override
  public void injectDetailsAdapter(DetailsAdapter adapter) {
    AssetDetailsInjector.setTranslator(adapter, translatorProvider.get());
    AssetDetailsInjector.setSharedPrefs(adapter, appPreferencesProvider.get());
    adapter.flavorConstants = appConfigProvider.get();
    adapter.seriesVodSubtitleProvider = seasonLabelProvider();
    adapter.preferredLocale = localeProvider.get();
    adapter.assetDataCollector = assetDataCollectorProvider.get();
  }

  @Override
  public void injectDownloadSettingsFragment(DownloadSettingsFragment fragment) {
    app.injection.DownloadSettingsFragmentMembersInjector.injectTranslator(fragment, translatorProvider.get());
  }

  @Override
  public void injectFooterView(footer.FooterView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectPinDialog(pin.PinDialog dialog) {
    dialog.translator = translatorProvider.get();
  }

  @Override
  public void injectViewHolder(AssetViewHolder viewHolder) {
    viewHolder.translator = translatorProvider.get();
    viewHolder.scope = scopeProvider.get();
    viewHolder.assetDataCollector = assetDataCollectorProvider.get();
    viewHolder.markersController = markersControllerProvider.get();
  }

  @Override
  public void injectOverlayView(overlay.OverlayView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectZenvotoHelper(ZenvotoHelperImpl zenvotoHelperImpl) {
    // Built with all it needs by ZenvotoModule: it has no fields to inject.
  }

  @Override
  public void injectNotificationReceiver(NotificationReceiver broadcastReceiver) {
    // A new DeepLinkBuilder is named from a new AppConfig for each receiver. It does not go
    // through appConfigProvider.
    broadcastReceiver.deepLinkBuilder = new app.network.DeepLinkBuilder(new config.AppConfig().getAppName());
  }

  @Override
  public void injectAdBannerView(AdBannerView view) {
    AdBannerViewMembersInjector.injectTranslator(view, translatorProvider.get());
  }

  @Override
  public void injectBingeWatchingView(BingeWatchingView view) {
    view.translator = translatorProvider.get();
    view.preferredLocale = localeProvider.get();
    view.assetDataCollector = assetDataCollectorProvider.get();
  }

  @Override
  public void injectPinFragment(pin.PinFragment fragment) {
    fragment.translator = translatorProvider.get();
  }

  @Override
  public void injectTvApiFilterView(TvApiFilterView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectCastController(CastScopeHolder controller) {
    app.cast.ui.CastScopeMembersInjector.injectScope(controller, scopeProvider.get());
  }

  @Override
  public void injectExoProvider(TrackNameFormatter provider) {
    ExoPlayerFieldInjector.setTranslator(provider, translatorProvider.get());
    ExoPlayerFieldInjector.setPreferredLocale(provider, localeProvider.get());
  }

  @Override
  public void injectCastView(CastView view) {
    app.cast.ui.CastViewMembersInjector.injectTranslator(view, translatorProvider.get());
    app.cast.ui.CastViewMembersInjector.injectAssetDataCollector(view, assetDataCollectorProvider.get());
    app.cast.ui.CastViewMembersInjector.injectCastDeviceController(view, castDeviceControllerProvider.get());
  }

  @Override
  public void injectPlayerControlsView(PlayerControlsView view) {
    view.translator = translatorProvider.get();
    view.assetDataCollector = assetDataCollectorProvider.get();
  }

  @Override
  public void injectCollectionView(CollectionView view) {
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectNavAssetsView(NavAssetsView view) {
    view.seriesVodSubtitleProvider = seasonLabelProvider();
    view.translator = translatorProvider.get();
  }

  @Override
  public void injectAboutFragment(AboutFragment fragment) {
    // VersionInfo is made new for each fragment and has no dependencies from this component.
    AboutFragmentMembersInjector.injectBuildInfo(fragment, new app.account.VersionInfo());
  }

  @Override
  public void injectEnvironmentDialog(EnvironmentDialog dialog) {
    EnvironmentDialogMembersInjector.injectTranslator(dialog, translatorProvider.get());
    EnvironmentDialogMembersInjector.injectTransaction(dialog, tvApiServiceProvider.get());
  }

  @Override
  public void injectRegionSelectorFragment(RegionSelectorFragment fragment) {
    fragment.translator = translatorProvider.get();
    fragment.sharedPrefs = appPreferencesProvider.get();
  }

  @Override
  public void injectLanguageDialogFragment(LanguageDialogFragment fragment) {
    LanguageDialogFragmentMembersInjector.injectTranslator(fragment, translatorProvider.get());
  }

  @Override
  public void injectGenericActionsBottomSheetDialog(GenericActionsBottomSheetDialog dialog) {
    dialog.translator = translatorProvider.get();
  }

  @Override
  public void injectDownloadBottomSheet(DownloadBottomSheet sheet) {
    sheet.translator = translatorProvider.get();
    // The sheet reads the state flow of the shared offline download manager, so it sees the same
    // download states as the download screens.
    sheet.downloadStateEvent = getOfflineDownloadManager().getStateEvent();
    sheet.networkReceiver = networkMonitorProvider.get();
  }
}
