package app.player.di;

import android.app.Application;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

import app.bandwidth.TransferBandwidthMeter;
import app.bookmark.BookmarkManager;
import app.core.BouquetController;
import app.di.AppComponent;
import app.di.core.AssetDataCollector;
import app.di.core.CurrentAssetFlow;
import app.di.core.DelegatingBooleanFlow;
import app.di.module.AppPreferences;
import app.di.translation.AssetLabelsMapper;
import app.di3.AppData;
import app.di3.PermissionManager;
import app.fingerprint.FingerprintController;
import app.http.AuthInterceptor;
import app.http.UserAgentInterceptor;
import app.login.di.ProvisionRepository;
import auth.LogOutUseCase;
import app.network2.NetworkMonitor;
import app.vallenor.NorvaRenChecker;
import app.player.api.PlayerApi;
import app.player.api.PlayerTransaction;
import common.ApiVariants;
import app.player.di2.PlayerActivityInjector;
import app.player.di2.PlayerViewModel;
import app.player.di2.PlayerViewModelFactory;
import app.player.source.ChangeEpgWatcher;
import app.player.source.CurrentEpgTracker;
import app.player.source.StopMarkerController;
import app.player.track.TrackSelectionManager;
import app.player2.BlackoutsManager;
import app.player2.PlayerStateFactory;
import app.player3.PlayerControl;
import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.model.player.MediaParametersFactory;
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints;
import app.norvator.tv.norvator.player.ui.PlayerActivity;
import app.norvator.tv.norvator.playback.exo2.TrackSelectionWrapper;
import app.stopmarker.DeviceRepository;
import app.ui.navbar.AppStateEvents;

import cast2.CastDialogFactory;
import cast2.CastMenuPopup;
import cast2.CastViewRepository;
import cast2.DeviceProviderFactory;
import cast2.WindowManagerFactory;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import favourites.FavouritesRepository;
import features.AppConfigProvider;

import heartbeat.HeartbeatTokenUseCase;

import hf.w_2;

import le.a_2;

import player.ads.AdPlaybackTracker;
import player.ads.PlayerStatisticsController;

import java.util.Locale;

import ue.k0_2;

import xe.m0_2;
import xe.y_2;

/**
 * Entry point for the player's dependency graph. Each build() yields a separate
 * PlayerComponentImpl whose provider fields belong to that instance alone.
 */
public final class DaggerPlayerComponent {
  /**
   * A fresh builder holds no modules. Every module except the ApiModule has to be set before
   * build().
   */
  public static PlayerComponentBuilder builder() {
    return new PlayerComponentBuilder();
  }

  /**
   * Collects the modules and the parent AppComponent for one component. Calling a setter again
   * replaces the earlier value; only the last one counts.
   */
  public static final class PlayerComponentBuilder {
    private AppModule playerModule;

    private ApiModule playerApiModule;

    private PlayerModule exoPlayerControllerModule;

    private AppComponent exApplicationComponent;

    private CastDialogFactory castDialogModule;

    /**
     * Private, so the only way to get a builder is DaggerPlayerComponent.builder().
     */
    private PlayerComponentBuilder() {
    }

    /**
     * Each setter passes its argument through dd.e_2.b before storing it, and returns this so the
     * calls can be chained.
     */
    public PlayerComponentBuilder setPlayerModule(AppModule playerModule) {
      this.playerModule = dd.e_2.b(playerModule);
      return this;
    }

    public PlayerComponentBuilder setPlayerApiModule(ApiModule playerApiModule) {
      this.playerApiModule = dd.e_2.b(playerApiModule);
      return this;
    }

    public PlayerComponentBuilder setExoPlayerControllerModule(PlayerModule exoPlayerControllerModule) {
      this.exoPlayerControllerModule = dd.e_2.b(exoPlayerControllerModule);
      return this;
    }

    public PlayerComponentBuilder setExApplicationComponent(AppComponent exApplicationComponent) {
      this.exApplicationComponent = dd.e_2.b(exApplicationComponent);
      return this;
    }

    public PlayerComponentBuilder setCastDialogModule(CastDialogFactory castDialogModule) {
      this.castDialogModule = dd.e_2.b(castDialogModule);
      return this;
    }

    /**
     * Checks each required module with dd.e_2.a, passing that module's class, before anything is
     * constructed. The component is only created once these calls have returned.
     */
    public PlayerActivityBinder build() {
      dd.e_2.a(playerModule, AppModule.class);
      // The API module is the only one that may be left unset; it falls back to a default instance.
      if (playerApiModule == null) {
        // The default is written back into the builder field. A second build() on the same builder
        // therefore reuses this same ApiModule instance instead of creating another.
        this.playerApiModule = new ApiModule();
      }
      dd.e_2.a(exoPlayerControllerModule, PlayerModule.class);
      dd.e_2.a(castDialogModule, CastDialogFactory.class);
      dd.e_2.a(exApplicationComponent, AppComponent.class);
      // The constructor's argument order differs from the setter order. The cast module comes
      // before the AppComponent here, so check this when adding or reordering parameters.
      return new PlayerComponentImpl(playerModule, playerApiModule, exoPlayerControllerModule, castDialogModule, exApplicationComponent);
    }
  }

  /**
   * Holds one provider field per binding and injects PlayerActivity instances through attach().
   */
  private static final class PlayerComponentImpl implements PlayerActivityBinder {
    private final PlayerComponentImpl playerComponentImpl = this;

    private final CastDialogFactory castDialogModule;

    private final AppComponent exApplicationComponent;

    /**
     * Every provider field is assigned exactly once, in initialize(), which the constructor calls.
     * Code added to the constructor before that call would find these fields still null.
     */
    private a_2<TransferBandwidthMeter> getNorvatorBandwidthMeterProvider;

    private a_2<DefaultRenderersFactory> getRenderersFactoryProvider;

    private a_2<TrackSelectionManager> getTrackSelectionControllerProvider;

    private a_2<TrackSelectionWrapper> provideTrackProvider;

    private a_2<LoadControl> getLoadControlProvider;

    private a_2<AnalyticsCollector> getCollectorProvider;

    private a_2<m0_2<AssetMediaUrl>> provideMediaUrlProvider;

    private a_2<ExoPlayer> provideExoPlayerProvider;

    private a_2<StopMarkerController> getStopMarkerControllerProvider;

    private a_2<BouquetController> getMsqBouquetControllerProvider;

    private a_2<k0_2> getScopeProvider;

    private a_2<AssetCuePoints> getAssetCuePointsProvider;

    private a_2<PlayerStatisticsController> getPlayerStatisticsControllerProvider;

    private a_2<AdPlaybackTracker> getPlaybackStatisticsProvider;

    private a_2<AppPreferences> getSharedPrefsProvider;

    private a_2<ApiVariants> getDebugViewAdapterProvider;

    private a_2<ConnectivityManager> getConnectivityManagerProvider;

    private a_2<PlayerControl> providePlayerControllerProvider;

    private a_2<w_2> provideLoggingInterceptorProvider;

    private a_2<UserAgentInterceptor> getUserAgentInterceptorProvider;

    private a_2<AuthInterceptor> getTokenInterceptorProvider;

    private a_2<String> provideTVAPIBaseUrlProvider;

    private a_2<PlayerApi> providesPlayerApiProvider;

    private a_2<PlayerTransaction> providesPlayerTransactionProvider;

    private a_2<BookmarkManager> getBookmarkManagerProvider;

    private a_2<AssetDataCollector> getAssetDataCollectorProvider;

    private a_2<NorvaRenChecker> getNorvaRenCheckerProvider;

    private a_2<DeviceRepository> getDevicesListTransactionProvider;

    private a_2<LogOutUseCase> getLogOutUseCaseProvider;

    private a_2<FingerprintController> getFingerprintControllerProvider;

    private a_2<AppConfigProvider> getFlavorConstantsProvider;

    private a_2<FavouritesRepository> getFavouritesManagerProvider;

    private a_2<PermissionManager> getPermissionManagerProvider;

    private a_2<y_2<AssetMediaUrl>> provideMutableMediaUrlProvider;

    private a_2<MediaParametersFactory> getMediaParametersFactoryProvider;

    private a_2<AssetLabelsMapper> getLiveThumbnailsAndAssetLabelsMapperProvider;

    private a_2<HeartbeatTokenUseCase> getHeartbeatTokenUseCaseProvider;

    private a_2<NetworkMonitor> getNetworkReceiverProvider;

    private a_2<ProvisionRepository> getProvisionRepositoryProvider;

    private a_2<CurrentAssetFlow> getPipCloseEventProvider;

    private a_2<m0_2<Locale>> providePlayerAppLocaleProvider;

    private a_2<CastViewRepository> getCastDeviceRepositoryProvider;

    private a_2<AppStateEvents> getAppStateEventProvider;

    private a_2<DelegatingBooleanFlow> isProcessResumedFlowProvider;

    private a_2<PlayerViewModel> onlinePlayerViewModelProvider;

    private a_2<AudioManager> provideAudioManagerProvider;

    private a_2<ChangeEpgWatcher> provideChangeEpgForChannelWatcherProvider;

    private a_2<CurrentEpgTracker> provideChangeEpgForRestartWatcherProvider;

    private a_2<BlackoutsManager> blackoutsManagerProvider;

    private a_2<AppData> getDataProvider;

    private a_2<Application> getApplicationContextProvider;

    /**
     * Only the AppComponent and the cast module are kept as fields. The other modules are used
     * inside initialize() and are not kept once it returns.
     */
    private PlayerComponentImpl(AppModule playerModule, ApiModule playerApiModule,
        PlayerModule exoPlayerControllerModule, CastDialogFactory castDialogModule,
        AppComponent exApplicationComponent) {

      // These two are stored before initialize() runs. Both are read again later, by
      // createCastDialogComponent() and injectPlayerActivity(), long after construction has
      // finished.
      this.exApplicationComponent = exApplicationComponent;
      this.castDialogModule = castDialogModule;
      initialize(playerModule, playerApiModule, exoPlayerControllerModule, castDialogModule, exApplicationComponent);

    }

    /**
     * No field holds this result, so each injection builds a new CastMenuPopup. castDialogModule
     * is passed twice, once directly and once through WindowManagerFactory.
     */
    private CastMenuPopup createCastDialogComponent() {
      return DeviceProviderFactory.provideDevice(castDialogModule, dd.e_2.d(exApplicationComponent.getCastDeviceController()), WindowManagerFactory.provideWindowManager(castDialogModule), dd.e_2.d(exApplicationComponent.getTranslator()));
    }

    /**
     * attach() discards the return value; the annotation lets callers do that.
     */
    @CanIgnoreReturnValue
    private PlayerActivity injectPlayerActivity(PlayerActivity instance) {
      // Each get() here runs while the activity is being injected. Until attach() has run, the
      // activity holds none of these objects.
      PlayerActivityInjector.setPlayerController(instance, providePlayerControllerProvider.get());
      PlayerActivityInjector.setPlayerViewModel(instance, onlinePlayerViewModelProvider.get());
      PlayerActivityInjector.setAudioManager(instance, provideAudioManagerProvider.get());
      // A few setters read the AppComponent directly instead of going through a provider field.
      // getNetworkMonitor() is also read by createCastDialogComponent(), and getLocalStorage() and
      // getUrlBuilder() are the same sources that SharedPrefsProvider and DebugViewAdapterProvider
      // read.
      PlayerActivityInjector.setTranslator(instance, dd.e_2.d(exApplicationComponent.getTranslator()));
      PlayerActivityInjector.setChangeEpgForChannelWatcher(instance, provideChangeEpgForChannelWatcherProvider.get());
      PlayerActivityInjector.setRestartEpgUpdater(instance, provideChangeEpgForRestartWatcherProvider.get());
      PlayerActivityInjector.setMirrorHandler(instance, dd.e_2.d(exApplicationComponent.getCastController()));
      PlayerActivityInjector.setMirrorPlayer(instance, dd.e_2.d(exApplicationComponent.getMirrorPlayerProvider()));
      PlayerActivityInjector.setSharedPrefs(instance, dd.e_2.d(exApplicationComponent.getAppPreferences()));
      PlayerActivityInjector.setLogOutEvent(instance, dd.e_2.d(exApplicationComponent.getLogOutEvent()));
      PlayerActivityInjector.setBlackoutsManager(instance, blackoutsManagerProvider.get());
      // Called on every injection, so attaching the same activity twice gives it a second
      // CastMenuPopup.
      PlayerActivityInjector.setCastDialog(instance, createCastDialogComponent());
      PlayerActivityInjector.setDebugAdapter(instance, dd.e_2.d(exApplicationComponent.getApiVariants()));
      return instance;
    }

    /**
     * The only public way into this component. It injects all fields set in injectPlayerActivity()
     * in one pass.
     */
    @Override
    public void attach(PlayerActivity playerActivity) {
      injectPlayerActivity(playerActivity);
    }

    /**
     * This class and the similar nested ones below keep the AppComponent, not a value. Every get()
     * asks the AppComponent again and passes the result through dd.e_2.d.
     */
    private static final class BandwidthMeterProvider implements a_2<TransferBandwidthMeter> {
      private final AppComponent exApplicationComponent;

      BandwidthMeterProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      /**
       * Nothing is stored between calls; each call reads getBandwidthMeter() afresh.
       */
      @Override
      public TransferBandwidthMeter get() {
        return dd.e_2.d(exApplicationComponent.getBandwidthMeter());
      }
    }

    private static final class RenderersFactoryProvider implements a_2<DefaultRenderersFactory> {
      private final AppComponent exApplicationComponent;

      RenderersFactoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DefaultRenderersFactory get() {
        return dd.e_2.d(exApplicationComponent.getRenderersFactory());
      }
    }

    private static final class TrackSelectionControllerProvider implements a_2<TrackSelectionManager> {
      private final AppComponent exApplicationComponent;

      TrackSelectionControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public TrackSelectionManager get() {
        return dd.e_2.d(exApplicationComponent.getTrackSelectionManager());
      }
    }

    private static final class LoadControlProvider implements a_2<LoadControl> {
      private final AppComponent exApplicationComponent;

      LoadControlProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public LoadControl get() {
        return dd.e_2.d(exApplicationComponent.getLoadControl());
      }
    }

    private static final class AnalyticsCollectorProvider implements a_2<AnalyticsCollector> {
      private final AppComponent exApplicationComponent;

      AnalyticsCollectorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AnalyticsCollector get() {
        return dd.e_2.d(exApplicationComponent.getAnalyticsCollector());
      }
    }

    private static final class StopMarkerControllerProvider implements a_2<StopMarkerController> {
      private final AppComponent exApplicationComponent;

      StopMarkerControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public StopMarkerController get() {
        return dd.e_2.d(exApplicationComponent.getStopMarkerController());
      }
    }

    private static final class MsqBouquetControllerProvider implements a_2<BouquetController> {
      private final AppComponent exApplicationComponent;

      MsqBouquetControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BouquetController get() {
        return dd.e_2.d(exApplicationComponent.getBouquetController());
      }
    }

    private static final class ScopeProvider implements a_2<k0_2> {
      private final AppComponent exApplicationComponent;

      ScopeProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public k0_2 get() {
        return dd.e_2.d(exApplicationComponent.getApplicationScope());
      }
    }

    private static final class AssetCuePointsProvider implements a_2<AssetCuePoints> {
      private final AppComponent exApplicationComponent;

      AssetCuePointsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetCuePoints get() {
        return dd.e_2.d(exApplicationComponent.getCuePoints());
      }
    }

    private static final class PlayerStatisticsControllerProvider implements a_2<PlayerStatisticsController> {
      private final AppComponent exApplicationComponent;

      PlayerStatisticsControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public PlayerStatisticsController get() {
        return dd.e_2.d(exApplicationComponent.getPlayerStatisticsController());
      }
    }

    private static final class PlaybackStatisticsProvider implements a_2<AdPlaybackTracker> {
      private final AppComponent exApplicationComponent;

      PlaybackStatisticsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AdPlaybackTracker get() {
        return dd.e_2.d(exApplicationComponent.getAdPlaybackTracker());
      }
    }

    private static final class SharedPrefsProvider implements a_2<AppPreferences> {
      private final AppComponent exApplicationComponent;

      SharedPrefsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppPreferences get() {
        return dd.e_2.d(exApplicationComponent.getAppPreferences());
      }
    }

    private static final class DebugViewAdapterProvider implements a_2<ApiVariants> {
      private final AppComponent exApplicationComponent;

      DebugViewAdapterProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ApiVariants get() {
        return dd.e_2.d(exApplicationComponent.getApiVariants());
      }
    }

    private static final class ConnectivityManagerProvider implements a_2<ConnectivityManager> {
      private final AppComponent exApplicationComponent;

      ConnectivityManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ConnectivityManager get() {
        return dd.e_2.d(exApplicationComponent.getConnectivityManager());
      }
    }

    private static final class DataProvider implements a_2<AppData> {
      private final AppComponent exApplicationComponent;

      DataProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppData get() {
        return dd.e_2.d(exApplicationComponent.getAppData());
      }
    }

    private static final class UserAgentInterceptorProvider implements a_2<UserAgentInterceptor> {
      private final AppComponent exApplicationComponent;

      UserAgentInterceptorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public UserAgentInterceptor get() {
        return dd.e_2.d(exApplicationComponent.getUserAgentInterceptor());
      }
    }

    private static final class TokenInterceptorProvider implements a_2<AuthInterceptor> {
      private final AppComponent exApplicationComponent;

      TokenInterceptorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AuthInterceptor get() {
        return dd.e_2.d(exApplicationComponent.getAuthInterceptor());
      }
    }

    private static final class FlavorConstantsProvider implements a_2<AppConfigProvider> {
      private final AppComponent exApplicationComponent;

      FlavorConstantsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppConfigProvider get() {
        return dd.e_2.d(exApplicationComponent.getAppConfigProvider());
      }
    }

    private static final class BookmarkManagerProvider implements a_2<BookmarkManager> {
      private final AppComponent exApplicationComponent;

      BookmarkManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BookmarkManager get() {
        return dd.e_2.d(exApplicationComponent.getBookmarkManager());
      }
    }

    private static final class AssetDataCollectorProvider implements a_2<AssetDataCollector> {
      private final AppComponent exApplicationComponent;

      AssetDataCollectorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetDataCollector get() {
        return dd.e_2.d(exApplicationComponent.getAssetDataCollector());
      }
    }

    private static final class NorvaRenCheckerProvider implements a_2<NorvaRenChecker> {
      private final AppComponent exApplicationComponent;

      NorvaRenCheckerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public NorvaRenChecker get() {
        return dd.e_2.d(exApplicationComponent.getNorvaRenChecker());
      }
    }

    private static final class DevicesListTransactionProvider implements a_2<DeviceRepository> {
      private final AppComponent exApplicationComponent;

      DevicesListTransactionProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DeviceRepository get() {
        return dd.e_2.d(exApplicationComponent.getDeviceRepository());
      }
    }

    private static final class LogOutUseCaseProvider implements a_2<LogOutUseCase> {
      private final AppComponent exApplicationComponent;

      LogOutUseCaseProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public LogOutUseCase get() {
        return dd.e_2.d(exApplicationComponent.getLogOutUseCase());
      }
    }

    private static final class FingerprintControllerProvider implements a_2<FingerprintController> {
      private final AppComponent exApplicationComponent;

      FingerprintControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public FingerprintController get() {
        return dd.e_2.d(exApplicationComponent.getFingerprintController());
      }
    }

    private static final class FavouritesManagerProvider implements a_2<FavouritesRepository> {
      private final AppComponent exApplicationComponent;

      FavouritesManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public FavouritesRepository get() {
        return dd.e_2.d(exApplicationComponent.getFavouritesRepository());
      }
    }

    private static final class PermissionManagerProvider implements a_2<PermissionManager> {
      private final AppComponent exApplicationComponent;

      PermissionManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public PermissionManager get() {
        return dd.e_2.d(exApplicationComponent.getPermissionManager());
      }
    }

    private static final class MediaParametersFactoryProvider implements a_2<MediaParametersFactory> {
      private final AppComponent exApplicationComponent;

      MediaParametersFactoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public MediaParametersFactory get() {
        return dd.e_2.d(exApplicationComponent.getMediaParametersFactory());
      }
    }

    private static final class LiveThumbnailsAndAssetLabelsMapperProvider implements a_2<AssetLabelsMapper> {
      private final AppComponent exApplicationComponent;

      LiveThumbnailsAndAssetLabelsMapperProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetLabelsMapper get() {
        return dd.e_2.d(exApplicationComponent.getAssetLabelsMapper());
      }
    }

    private static final class HeartbeatTokenUseCaseProvider implements a_2<HeartbeatTokenUseCase> {
      private final AppComponent exApplicationComponent;

      HeartbeatTokenUseCaseProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public HeartbeatTokenUseCase get() {
        return dd.e_2.d(exApplicationComponent.getHeartbeatTokenUseCase());
      }
    }

    private static final class NetworkReceiverProvider implements a_2<NetworkMonitor> {
      private final AppComponent exApplicationComponent;

      NetworkReceiverProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public NetworkMonitor get() {
        return dd.e_2.d(exApplicationComponent.getNetworkMonitor());
      }
    }

    private static final class ProvisionRepositoryProvider implements a_2<ProvisionRepository> {
      private final AppComponent exApplicationComponent;

      ProvisionRepositoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ProvisionRepository get() {
        return dd.e_2.d(exApplicationComponent.getProvisionRepository());
      }
    }

    private static final class PipCloseEventProvider implements a_2<CurrentAssetFlow> {
      private final AppComponent exApplicationComponent;

      PipCloseEventProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CurrentAssetFlow get() {
        return dd.e_2.d(exApplicationComponent.getCurrentAssetFlow());
      }
    }

    private static final class CastDeviceRepositoryProvider implements a_2<CastViewRepository> {
      private final AppComponent exApplicationComponent;

      CastDeviceRepositoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CastViewRepository get() {
        return dd.e_2.d(exApplicationComponent.getCastViewRepository());
      }
    }

    private static final class AppStateEventProvider implements a_2<AppStateEvents> {
      private final AppComponent exApplicationComponent;

      AppStateEventProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppStateEvents get() {
        return dd.e_2.d(exApplicationComponent.getAppStateEvents());
      }
    }

    private static final class ProcessResumedFlowProvider implements a_2<DelegatingBooleanFlow> {
      private final AppComponent exApplicationComponent;

      ProcessResumedFlowProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DelegatingBooleanFlow get() {
        return dd.e_2.d(exApplicationComponent.getProcessResumedFlow());
      }
    }

    private static final class ApplicationContextProvider implements a_2<Application> {
      private final AppComponent exApplicationComponent;

      ApplicationContextProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public Application get() {
        return dd.e_2.d(exApplicationComponent.getApplication());
      }
    }

    /**
     * Order matters here. Each provider has to be assigned before any later line passes it to a
     * factory. Moving a line above one of its inputs would hand that factory a null field.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final AppModule playerModule, final ApiModule playerApiModule,
        final PlayerModule exoPlayerControllerModule, final CastDialogFactory castDialogModule,
        final AppComponent exApplicationComponent) {
      // The same bandwidth meter provider goes to both the ExoPlayer factory and the playback
      // controller factory.
      this.getNorvatorBandwidthMeterProvider = new BandwidthMeterProvider(exApplicationComponent);
      this.getRenderersFactoryProvider = new RenderersFactoryProvider(exApplicationComponent);
      this.getTrackSelectionControllerProvider = new TrackSelectionControllerProvider(exApplicationComponent);
      // Needs getTrackSelectionControllerProvider from the line above. The same
      // provideTrackProvider is passed to both the ExoPlayer and playback controller factories.
      this.provideTrackProvider = dd.c_2.a(TrackProviderFactory.newTrackProviderFactory(exoPlayerControllerModule, getTrackSelectionControllerProvider));
      this.getLoadControlProvider = new LoadControlProvider(exApplicationComponent);
      this.getCollectorProvider = new AnalyticsCollectorProvider(exApplicationComponent);
      // The read-only media URL flow wraps the same cached mutable flow that the view model writes to.
      this.provideMutableMediaUrlProvider = dd.c_2.a(AssetMediaUrlSourceFactory.create(playerModule));
      // Takes provideMutableMediaUrlProvider as its input, so it has to come after that
      // assignment. The view model factory gets that same mutable provider field as well.
      this.provideMediaUrlProvider = dd.c_2.a(AssetMediaUrlFlowFactory.create(playerModule, provideMutableMediaUrlProvider));
      // Uses six earlier fields: the bandwidth meter, renderers factory, track provider, load
      // control, analytics collector and media URL providers. All of them have to be assigned
      // above this line.
      this.provideExoPlayerProvider = dd.c_2.a(ExoPlayerFactory.newExoPlayerFactory(exoPlayerControllerModule, getNorvatorBandwidthMeterProvider, getRenderersFactoryProvider, provideTrackProvider, getLoadControlProvider, getCollectorProvider, provideMediaUrlProvider));
      this.getStopMarkerControllerProvider = new StopMarkerControllerProvider(exApplicationComponent);
      this.getMsqBouquetControllerProvider = new MsqBouquetControllerProvider(exApplicationComponent);
      this.getScopeProvider = new ScopeProvider(exApplicationComponent);
      this.getAssetCuePointsProvider = new AssetCuePointsProvider(exApplicationComponent);
      this.getPlayerStatisticsControllerProvider = new PlayerStatisticsControllerProvider(exApplicationComponent);
      this.getPlaybackStatisticsProvider = new PlaybackStatisticsProvider(exApplicationComponent);
      this.getSharedPrefsProvider = new SharedPrefsProvider(exApplicationComponent);
      this.getDebugViewAdapterProvider = new DebugViewAdapterProvider(exApplicationComponent);
      this.getConnectivityManagerProvider = new ConnectivityManagerProvider(exApplicationComponent);
      // Depends on the ExoPlayer provider from the line above, on the providers assigned between
      // them, and again on the bandwidth meter and track providers. This is why the player's own
      // providers are grouped ahead of it.
      this.providePlayerControllerProvider = dd.c_2.a(PlaybackControllerFactory.newPlaybackControllerFactory(exoPlayerControllerModule, provideExoPlayerProvider, getNorvatorBandwidthMeterProvider, getStopMarkerControllerProvider, getMsqBouquetControllerProvider, getScopeProvider, getAssetCuePointsProvider, getPlayerStatisticsControllerProvider, getPlaybackStatisticsProvider, getSharedPrefsProvider, getDebugViewAdapterProvider, getConnectivityManagerProvider, provideTrackProvider));
      this.getDataProvider = new DataProvider(exApplicationComponent);
      // Built from getDataProvider, which is why that provider is assigned on the line before.
      this.provideLoggingInterceptorProvider = dd.c_2.a(DataProviderFactory.create(playerModule, getDataProvider));
      this.getUserAgentInterceptorProvider = new UserAgentInterceptorProvider(exApplicationComponent);
      this.getTokenInterceptorProvider = new TokenInterceptorProvider(exApplicationComponent);
      this.getFlavorConstantsProvider = new FlavorConstantsProvider(exApplicationComponent);
      // Not cached: the base URL is provided anew on every get().
      this.provideTVAPIBaseUrlProvider = TvApiBaseUrlFactory.create(playerModule, getFlavorConstantsProvider, getSharedPrefsProvider);
      // Receives the base URL provider, which is not wrapped with dd.c_2.a, alongside three
      // interceptor providers. All four have to be assigned above.
      this.providesPlayerApiProvider = dd.c_2.a(ApiClientFactory.newApiClientFactory(playerApiModule, provideLoggingInterceptorProvider, getUserAgentInterceptorProvider, getTokenInterceptorProvider, provideTVAPIBaseUrlProvider));
      // Needs providesPlayerApiProvider from the line above. This transaction provider then feeds
      // the view model and the three watcher and blackouts providers below.
      this.providesPlayerTransactionProvider = dd.c_2.a(PlayerApiFactory.newPlayerApiFactory(playerApiModule, providesPlayerApiProvider, getSharedPrefsProvider));
      this.getBookmarkManagerProvider = new BookmarkManagerProvider(exApplicationComponent);
      this.getAssetDataCollectorProvider = new AssetDataCollectorProvider(exApplicationComponent);
      this.getNorvaRenCheckerProvider = new NorvaRenCheckerProvider(exApplicationComponent);
      this.getDevicesListTransactionProvider = new DevicesListTransactionProvider(exApplicationComponent);
      this.getLogOutUseCaseProvider = new LogOutUseCaseProvider(exApplicationComponent);
      this.getFingerprintControllerProvider = new FingerprintControllerProvider(exApplicationComponent);
      this.getFavouritesManagerProvider = new FavouritesManagerProvider(exApplicationComponent);
      this.getPermissionManagerProvider = new PermissionManagerProvider(exApplicationComponent);
      this.getMediaParametersFactoryProvider = new MediaParametersFactoryProvider(exApplicationComponent);
      this.getLiveThumbnailsAndAssetLabelsMapperProvider = new LiveThumbnailsAndAssetLabelsMapperProvider(exApplicationComponent);
      this.getHeartbeatTokenUseCaseProvider = new HeartbeatTokenUseCaseProvider(exApplicationComponent);
      this.getNetworkReceiverProvider = new NetworkReceiverProvider(exApplicationComponent);
      this.getProvisionRepositoryProvider = new ProvisionRepositoryProvider(exApplicationComponent);
      this.getPipCloseEventProvider = new PipCloseEventProvider(exApplicationComponent);
      this.providePlayerAppLocaleProvider = dd.c_2.a(LocaleFactory.create(playerModule, getSharedPrefsProvider));
      this.getCastDeviceRepositoryProvider = new CastDeviceRepositoryProvider(exApplicationComponent);
      this.getAppStateEventProvider = new AppStateEventProvider(exApplicationComponent);
      this.isProcessResumedFlowProvider = new ProcessResumedFlowProvider(exApplicationComponent);
      // Takes twenty-four providers, so every one of them has to be assigned before this line.
      // Among them is provideMutableMediaUrlProvider, the field that also feeds
      // provideMediaUrlProvider.
      this.onlinePlayerViewModelProvider = dd.c_2.a(PlayerViewModelFactory.create(providesPlayerTransactionProvider, getConnectivityManagerProvider, getBookmarkManagerProvider, getAssetDataCollectorProvider, getNorvaRenCheckerProvider, getDevicesListTransactionProvider, getLogOutUseCaseProvider, getFingerprintControllerProvider, getFlavorConstantsProvider, getFavouritesManagerProvider, getPermissionManagerProvider, provideMutableMediaUrlProvider, getMediaParametersFactoryProvider, getLiveThumbnailsAndAssetLabelsMapperProvider, getHeartbeatTokenUseCaseProvider, getDebugViewAdapterProvider, getNetworkReceiverProvider, getProvisionRepositoryProvider, getPipCloseEventProvider, providePlayerAppLocaleProvider, getCastDeviceRepositoryProvider, getAppStateEventProvider, isProcessResumedFlowProvider, getSharedPrefsProvider));
      this.getApplicationContextProvider = new ApplicationContextProvider(exApplicationComponent);
      // Built from the Application provider assigned on the line before.
      this.provideAudioManagerProvider = dd.c_2.a(AudioManagerFactory.newAudioManagerFactory(playerModule, getApplicationContextProvider));
      // This and the next two lines share providesPlayerTransactionProvider and getScopeProvider.
      // Only this one also takes isProcessResumedFlowProvider, which is assigned further up.
      this.provideChangeEpgForChannelWatcherProvider = dd.c_2.a(PlayerTransactionFactory.create(playerModule, providesPlayerTransactionProvider, getScopeProvider, isProcessResumedFlowProvider));
      this.provideChangeEpgForRestartWatcherProvider = dd.c_2.a(PlayerScopedTransactionFactory.create(playerModule, providesPlayerTransactionProvider, getScopeProvider));
      this.blackoutsManagerProvider = dd.c_2.a(PlayerStateFactory.create(providesPlayerTransactionProvider, getScopeProvider));

    }
  }
}
