/*
 * Builds the dependency graph for the player screen and injects it into a PlayerActivity.
 * PlayerComponentBuilder collects the player, controller and cast dialog modules and the app-level
 * AppComponent, which are all required, plus an optional API module. build() checks them and hands
 * them to PlayerComponentImpl, whose constructor wires every provider once in initialize(). Most
 * dependencies come from AppComponent through small adapter providers that ask it again on each
 * get(). Player-specific objects such as the ExoPlayer, player control, API client, transaction,
 * view model, EPG watchers and blackouts manager are built by factory classes and cached through
 * DoubleCheck. attach() then pushes thirteen of these objects into the activity through
 * PlayerActivityInjector.
 */
package app.player.di;

import android.app.Application;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

import bandwidth.TransferBandwidthMeter;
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
import fingerprint.FingerprintController;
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
import app.player2.BlackoutsManagerFactory;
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
import cast2.CastMenuPopupFactory;
import cast2.WindowManagerFactory;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import favourites.FavouritesRepository;
import features.AppConfigProvider;

import heartbeat.HeartbeatTokenUseCase;

import okhttp3.Interceptor;

import javax.inject.Provider;

import player.ads.AdPlaybackTracker;
import player.ads.StatisticsController;

import java.util.Locale;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * Outside code reaches this class only through builder(); the component itself is private and is
 * handed out as a PlayerActivityBinder, whose one method shown here is attach().
 */
public final class DaggerPlayerComponent {
  /**
   * Each call returns a new, empty builder, so separate builds yield separate components, each
   * with its own cached player, view model and API objects.
   */
  public static PlayerComponentBuilder builder() {
    return new PlayerComponentBuilder();
  }

  /**
   * Holds the inputs until build() runs. Setters may be called in any order; calling one twice
   * keeps the last value. A missing required input is only reported when build() is called, not
   * when the builder is created.
   */
  public static final class PlayerComponentBuilder {
    /**
     * Required. Passed to the media URL, logging interceptor, base URL, locale, audio manager and
     * both EPG factories in initialize().
     */
    private AppModule playerModule;

    /**
     * Optional. Only the API client factory and the transaction factory receive it.
     */
    private ApiModule playerApiModule;

    /**
     * Required. Only the track wrapper, ExoPlayer and player control factories receive it.
     */
    private PlayerModule exoPlayerControllerModule;

    /**
     * Required. Feeds every adapter provider and is also queried directly by injectPlayerActivity
     * and createCastDialogComponent.
     */
    private AppComponent exApplicationComponent;

    /**
     * Required. Used only when building the cast menu popup and its window manager.
     */
    private CastDialogFactory castDialogModule;

    /**
     * Private, so builder() is the only way to obtain an instance.
     */
    private PlayerComponentBuilder() {
    }

    /**
     * Each setter passes its argument through Preconditions.checkNotNull before storing it, and returns this so the
     * calls can be chained.
     */
    public PlayerComponentBuilder setPlayerModule(AppModule playerModule) {
      this.playerModule = Preconditions.checkNotNull(playerModule);
      return this;
    }

    public PlayerComponentBuilder setPlayerApiModule(ApiModule playerApiModule) {
      this.playerApiModule = Preconditions.checkNotNull(playerApiModule);
      return this;
    }

    public PlayerComponentBuilder setExoPlayerControllerModule(PlayerModule exoPlayerControllerModule) {
      this.exoPlayerControllerModule = Preconditions.checkNotNull(exoPlayerControllerModule);
      return this;
    }

    public PlayerComponentBuilder setExApplicationComponent(AppComponent exApplicationComponent) {
      this.exApplicationComponent = Preconditions.checkNotNull(exApplicationComponent);
      return this;
    }

    public PlayerComponentBuilder setCastDialogModule(CastDialogFactory castDialogModule) {
      this.castDialogModule = Preconditions.checkNotNull(castDialogModule);
      return this;
    }

    /**
     * Checks each required module with Preconditions.checkBuilderRequirement, passing that module's class, before anything is
     * constructed. The component is only created once these calls have returned.
     */
    public PlayerActivityBinder build() {
      Preconditions.checkBuilderRequirement(playerModule, AppModule.class);
      // The API module is the only one that may be left unset; it falls back to a default instance.
      if (playerApiModule == null) {
        // The default is stored back into the field, so a second build() on the same builder
        // reuses this same ApiModule instance.
        this.playerApiModule = new ApiModule();
      }
      // These checks run in a fixed order: player module, then the controller module, then the
      // cast dialog module, then the app component. When several inputs are missing, the first one
      // in this order is the one reported.
      Preconditions.checkBuilderRequirement(exoPlayerControllerModule, PlayerModule.class);
      Preconditions.checkBuilderRequirement(castDialogModule, CastDialogFactory.class);
      Preconditions.checkBuilderRequirement(exApplicationComponent, AppComponent.class);
      // The constructor takes the cast dialog module before the app component, which is the
      // reverse of the check order above. Arguments must follow the constructor's parameter list.
      // Each call makes a new component, so calling build() twice gives two independent graphs.
      return new PlayerComponentImpl(playerModule, playerApiModule, exoPlayerControllerModule, castDialogModule, exApplicationComponent);
    }
  }

  /**
   * One instance per build(). All provider fields are filled by initialize() during construction
   * and are not reassigned afterwards, so every later attach() call reads the same providers.
   */
  private static final class PlayerComponentImpl implements PlayerActivityBinder {
    private final PlayerComponentImpl playerComponentImpl = this;

    private final CastDialogFactory castDialogModule;

    private final AppComponent exApplicationComponent;

    /**
     * Every field whose name starts with "get", and also isProcessResumedFlowProvider, holds an
     * adapter that asks AppComponent anew on each get(). Fields named "provide…" hold
     * DoubleCheck-cached factories, except provideTVAPIBaseUrlProvider. These fields are not final
     * because initialize() assigns them after the constructor has started.
     */
    private Provider<TransferBandwidthMeter> getNorvatorBandwidthMeterProvider;

    private Provider<DefaultRenderersFactory> getRenderersFactoryProvider;

    /**
     * Consumed only by the track wrapper factory, not by the ExoPlayer factory directly.
     */
    private Provider<TrackSelectionManager> getTrackSelectionControllerProvider;

    /**
     * Cached, so the ExoPlayer factory and the player control factory both receive the same
     * TrackSelectionWrapper.
     */
    private Provider<TrackSelectionWrapper> provideTrackProvider;

    private Provider<LoadControl> getLoadControlProvider;

    private Provider<AnalyticsCollector> getCollectorProvider;

    /**
     * Read-only media URL flow. Only the ExoPlayer factory consumes it.
     */
    private Provider<StateFlow<AssetMediaUrl>> provideMediaUrlProvider;

    /**
     * Cached: one ExoPlayer per component. The player control factory receives this same provider.
     */
    private Provider<ExoPlayer> provideExoPlayerProvider;

    private Provider<StopMarkerController> getStopMarkerControllerProvider;

    private Provider<BouquetController> getMsqBouquetControllerProvider;

    private Provider<CoroutineScope> getScopeProvider;

    private Provider<AssetCuePoints> getAssetCuePointsProvider;

    private Provider<StatisticsController> getPlayerStatisticsControllerProvider;

    private Provider<AdPlaybackTracker> getPlaybackStatisticsProvider;

    private Provider<AppPreferences> getSharedPrefsProvider;

    private Provider<ApiVariants> getDebugViewAdapterProvider;

    private Provider<ConnectivityManager> getConnectivityManagerProvider;

    /**
     * Cached player control. Its first get() also builds the ExoPlayer and everything that the
     * ExoPlayer depends on.
     */
    private Provider<PlayerControl> providePlayerControllerProvider;

    private Provider<Interceptor> provideLoggingInterceptorProvider;

    private Provider<UserAgentInterceptor> getUserAgentInterceptorProvider;

    private Provider<AuthInterceptor> getTokenInterceptorProvider;

    /**
     * Not cached. Each get() on this provider runs the base URL factory again with the current
     * flavor constants and preferences.
     */
    private Provider<String> provideTVAPIBaseUrlProvider;

    private Provider<PlayerApi> providesPlayerApiProvider;

    /**
     * Cached. The view model, both EPG watchers and the blackouts manager all share this one
     * transaction object.
     */
    private Provider<PlayerTransaction> providesPlayerTransactionProvider;

    private Provider<BookmarkManager> getBookmarkManagerProvider;

    private Provider<AssetDataCollector> getAssetDataCollectorProvider;

    private Provider<NorvaRenChecker> getNorvaRenCheckerProvider;

    private Provider<DeviceRepository> getDevicesListTransactionProvider;

    private Provider<LogOutUseCase> getLogOutUseCaseProvider;

    private Provider<FingerprintController> getFingerprintControllerProvider;

    private Provider<AppConfigProvider> getFlavorConstantsProvider;

    private Provider<FavouritesRepository> getFavouritesManagerProvider;

    private Provider<PermissionManager> getPermissionManagerProvider;

    /**
     * Mutable media URL flow. Only the view model factory and the read-only flow factory receive
     * it.
     */
    private Provider<MutableStateFlow<AssetMediaUrl>> provideMutableMediaUrlProvider;

    private Provider<MediaParametersFactory> getMediaParametersFactoryProvider;

    private Provider<AssetLabelsMapper> getLiveThumbnailsAndAssetLabelsMapperProvider;

    private Provider<HeartbeatTokenUseCase> getHeartbeatTokenUseCaseProvider;

    private Provider<NetworkMonitor> getNetworkReceiverProvider;

    private Provider<ProvisionRepository> getProvisionRepositoryProvider;

    private Provider<CurrentAssetFlow> getPipCloseEventProvider;

    private Provider<StateFlow<Locale>> providePlayerAppLocaleProvider;

    private Provider<CastViewRepository> getCastDeviceRepositoryProvider;

    private Provider<AppStateEvents> getAppStateEventProvider;

    private Provider<DelegatingBooleanFlow> isProcessResumedFlowProvider;

    /**
     * Cached. Attaching a second activity to the same component injects the same view model
     * instance, not a new one.
     */
    private Provider<PlayerViewModel> onlinePlayerViewModelProvider;

    private Provider<AudioManager> provideAudioManagerProvider;

    private Provider<ChangeEpgWatcher> provideChangeEpgForChannelWatcherProvider;

    private Provider<CurrentEpgTracker> provideChangeEpgForRestartWatcherProvider;

    private Provider<BlackoutsManager> blackoutsManagerProvider;

    /**
     * Used only by the logging interceptor factory.
     */
    private Provider<AppData> getDataProvider;

    /**
     * Used only by the audio manager factory.
     */
    private Provider<Application> getApplicationContextProvider;

    /**
     * Only the cast module and the app component are kept as fields, because
     * createCastDialogComponent and injectPlayerActivity read them after construction. The other
     * modules live on only inside the factories created in initialize().
     */
    private PlayerComponentImpl(AppModule playerModule, ApiModule playerApiModule,
        PlayerModule exoPlayerControllerModule, CastDialogFactory castDialogModule,
        AppComponent exApplicationComponent) {

      this.exApplicationComponent = exApplicationComponent;
      this.castDialogModule = castDialogModule;
      initialize(playerModule, playerApiModule, exoPlayerControllerModule, castDialogModule, exApplicationComponent);

    }

    /**
     * Not cached, so each call builds a new CastMenuPopup. It takes the cast device controller and
     * translator from AppComponent and a window manager from the cast module. If either
     * AppComponent getter returns null, checkNotNullFromComponent throws and the injection stops
     * partway.
     */
    private CastMenuPopup createCastDialogComponent() {
      return CastMenuPopupFactory.provideCastMenuPopup(castDialogModule, Preconditions.checkNotNullFromComponent(exApplicationComponent.getCastDeviceController()), WindowManagerFactory.provideWindowManager(castDialogModule), Preconditions.checkNotNullFromComponent(exApplicationComponent.getTranslator()));
    }

    @CanIgnoreReturnValue
    private PlayerActivity injectPlayerActivity(PlayerActivity instance) {
      // On the first attach this get() builds the player control, together with the ExoPlayer,
      // track wrapper and media URL flows it needs. Later attaches reuse those cached objects.
      PlayerActivityInjector.setPlayerController(instance, providePlayerControllerProvider.get());
      // The first get() builds the transaction, and through it the API client, interceptors and
      // base URL, before the view model itself.
      PlayerActivityInjector.setPlayerViewModel(instance, onlinePlayerViewModelProvider.get());
      PlayerActivityInjector.setAudioManager(instance, provideAudioManagerProvider.get());
      // Fetched directly from AppComponent rather than through a provider field.
      // createCastDialogComponent asks for the translator again, so the two calls can return
      // different objects if AppComponent does not cache it.
      PlayerActivityInjector.setTranslator(instance, Preconditions.checkNotNullFromComponent(exApplicationComponent.getTranslator()));
      PlayerActivityInjector.setChangeEpgForChannelWatcher(instance, provideChangeEpgForChannelWatcherProvider.get());
      PlayerActivityInjector.setRestartEpgUpdater(instance, provideChangeEpgForRestartWatcherProvider.get());
      // Mirror handler and mirror player come straight from AppComponent on every attach. Neither
      // has a provider field in this class.
      PlayerActivityInjector.setMirrorHandler(instance, Preconditions.checkNotNullFromComponent(exApplicationComponent.getCastController()));
      PlayerActivityInjector.setMirrorPlayer(instance, Preconditions.checkNotNullFromComponent(exApplicationComponent.getMirrorPlayerProvider()));
      // Asks AppComponent directly, like SharedPrefsProvider does. Whether the activity and the
      // cached player objects share one preferences instance depends on AppComponent.
      PlayerActivityInjector.setSharedPrefs(instance, Preconditions.checkNotNullFromComponent(exApplicationComponent.getAppPreferences()));
      PlayerActivityInjector.setLogOutEvent(instance, Preconditions.checkNotNullFromComponent(exApplicationComponent.getLogOutEvent()));
      // The first get() builds the blackouts manager from the shared transaction and the
      // application scope.
      PlayerActivityInjector.setBlackoutsManager(instance, blackoutsManagerProvider.get());
      // Each attach installs a newly created popup. Popups are not shared between activities.
      PlayerActivityInjector.setCastDialog(instance, createCastDialogComponent());
      // The debug adapter is the ApiVariants from AppComponent, the same source that
      // DebugViewAdapterProvider uses.
      PlayerActivityInjector.setDebugAdapter(instance, Preconditions.checkNotNullFromComponent(exApplicationComponent.getApiVariants()));
      return instance;
    }

    @Override
    public void attach(PlayerActivity playerActivity) {
      injectPlayerActivity(playerActivity);
    }

    /**
     * This class and the similar nested ones below keep the AppComponent, not a value. Every get()
     * asks the AppComponent again and passes the result through Preconditions.checkNotNullFromComponent.
     */
    private static final class BandwidthMeterProvider implements Provider<TransferBandwidthMeter> {
      /**
       * Because this and every later adapter forward each get() to AppComponent, a null from
       * AppComponent only shows up when a consumer is first built, usually on the first attach(),
       * not at build(). The bandwidth meter goes to both the ExoPlayer factory and the player
       * control factory.
       */
      private final AppComponent exApplicationComponent;

      BandwidthMeterProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public TransferBandwidthMeter get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getBandwidthMeter());
      }
    }

    /**
     * Consumed only by the ExoPlayer factory.
     */
    private static final class RenderersFactoryProvider implements Provider<DefaultRenderersFactory> {
      private final AppComponent exApplicationComponent;

      RenderersFactoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DefaultRenderersFactory get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getRenderersFactory());
      }
    }

    /**
     * Consumed only by the track wrapper factory. Since that wrapper is cached, this adapter's
     * value feeds one TrackSelectionWrapper per component.
     */
    private static final class TrackSelectionControllerProvider implements Provider<TrackSelectionManager> {
      private final AppComponent exApplicationComponent;

      TrackSelectionControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public TrackSelectionManager get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getTrackSelectionManager());
      }
    }

    /**
     * Consumed only by the ExoPlayer factory.
     */
    private static final class LoadControlProvider implements Provider<LoadControl> {
      private final AppComponent exApplicationComponent;

      LoadControlProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public LoadControl get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getLoadControl());
      }
    }

    /**
     * Consumed only by the ExoPlayer factory.
     */
    private static final class AnalyticsCollectorProvider implements Provider<AnalyticsCollector> {
      private final AppComponent exApplicationComponent;

      AnalyticsCollectorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AnalyticsCollector get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAnalyticsCollector());
      }
    }

    /**
     * Consumed only by the player control factory.
     */
    private static final class StopMarkerControllerProvider implements Provider<StopMarkerController> {
      private final AppComponent exApplicationComponent;

      StopMarkerControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public StopMarkerController get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getStopMarkerController());
      }
    }

    /**
     * Consumed only by the player control factory.
     */
    private static final class MsqBouquetControllerProvider implements Provider<BouquetController> {
      private final AppComponent exApplicationComponent;

      MsqBouquetControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BouquetController get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getBouquetController());
      }
    }

    /**
     * The application scope feeds four cached objects: the player control, both EPG watchers and
     * the blackouts manager.
     */
    private static final class ScopeProvider implements Provider<CoroutineScope> {
      private final AppComponent exApplicationComponent;

      ScopeProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CoroutineScope get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getApplicationScope());
      }
    }

    /**
     * Consumed only by the player control factory.
     */
    private static final class AssetCuePointsProvider implements Provider<AssetCuePoints> {
      private final AppComponent exApplicationComponent;

      AssetCuePointsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetCuePoints get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getCuePoints());
      }
    }

    /**
     * Consumed only by the player control factory.
     */
    private static final class PlayerStatisticsControllerProvider implements Provider<StatisticsController> {
      private final AppComponent exApplicationComponent;

      PlayerStatisticsControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public StatisticsController get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getPlayerStatisticsController());
      }
    }

    /**
     * Consumed only by the player control factory.
     */
    private static final class PlaybackStatisticsProvider implements Provider<AdPlaybackTracker> {
      private final AppComponent exApplicationComponent;

      PlaybackStatisticsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AdPlaybackTracker get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAdPlaybackTracker());
      }
    }

    /**
     * Used by five factories: player control, base URL, transaction, locale and view model.
     */
    private static final class SharedPrefsProvider implements Provider<AppPreferences> {
      private final AppComponent exApplicationComponent;

      SharedPrefsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppPreferences get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAppPreferences());
      }
    }

    /**
     * Used by the player control and view model factories.
     */
    private static final class DebugViewAdapterProvider implements Provider<ApiVariants> {
      private final AppComponent exApplicationComponent;

      DebugViewAdapterProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ApiVariants get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getApiVariants());
      }
    }

    /**
     * Used by the player control and view model factories.
     */
    private static final class ConnectivityManagerProvider implements Provider<ConnectivityManager> {
      private final AppComponent exApplicationComponent;

      ConnectivityManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ConnectivityManager get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getConnectivityManager());
      }
    }

    /**
     * Consumed only by the logging interceptor factory.
     */
    private static final class DataProvider implements Provider<AppData> {
      private final AppComponent exApplicationComponent;

      DataProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppData get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAppData());
      }
    }

    /**
     * One of the three interceptor providers handed to the API client factory.
     */
    private static final class UserAgentInterceptorProvider implements Provider<UserAgentInterceptor> {
      private final AppComponent exApplicationComponent;

      UserAgentInterceptorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public UserAgentInterceptor get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getUserAgentInterceptor());
      }
    }

    /**
     * One of the three interceptor providers handed to the API client factory.
     */
    private static final class TokenInterceptorProvider implements Provider<AuthInterceptor> {
      private final AppComponent exApplicationComponent;

      TokenInterceptorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AuthInterceptor get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAuthInterceptor());
      }
    }

    /**
     * Used by the base URL factory and the view model factory.
     */
    private static final class FlavorConstantsProvider implements Provider<AppConfigProvider> {
      private final AppComponent exApplicationComponent;

      FlavorConstantsProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppConfigProvider get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAppConfigProvider());
      }
    }

    /**
     * This adapter and the ones after it up to ProcessResumedFlowProvider feed the view model
     * factory. Each is used by that factory only, except ProcessResumedFlowProvider.
     */
    private static final class BookmarkManagerProvider implements Provider<BookmarkManager> {
      private final AppComponent exApplicationComponent;

      BookmarkManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BookmarkManager get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getBookmarkManager());
      }
    }

    private static final class AssetDataCollectorProvider implements Provider<AssetDataCollector> {
      private final AppComponent exApplicationComponent;

      AssetDataCollectorProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetDataCollector get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAssetDataCollector());
      }
    }

    private static final class NorvaRenCheckerProvider implements Provider<NorvaRenChecker> {
      private final AppComponent exApplicationComponent;

      NorvaRenCheckerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public NorvaRenChecker get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getNorvaRenChecker());
      }
    }

    private static final class DevicesListTransactionProvider implements Provider<DeviceRepository> {
      private final AppComponent exApplicationComponent;

      DevicesListTransactionProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DeviceRepository get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getDeviceRepository());
      }
    }

    private static final class LogOutUseCaseProvider implements Provider<LogOutUseCase> {
      private final AppComponent exApplicationComponent;

      LogOutUseCaseProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public LogOutUseCase get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getLogOutUseCase());
      }
    }

    private static final class FingerprintControllerProvider implements Provider<FingerprintController> {
      private final AppComponent exApplicationComponent;

      FingerprintControllerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public FingerprintController get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getFingerprintController());
      }
    }

    private static final class FavouritesManagerProvider implements Provider<FavouritesRepository> {
      private final AppComponent exApplicationComponent;

      FavouritesManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public FavouritesRepository get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getFavouritesRepository());
      }
    }

    private static final class PermissionManagerProvider implements Provider<PermissionManager> {
      private final AppComponent exApplicationComponent;

      PermissionManagerProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public PermissionManager get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getPermissionManager());
      }
    }

    private static final class MediaParametersFactoryProvider implements Provider<MediaParametersFactory> {
      private final AppComponent exApplicationComponent;

      MediaParametersFactoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public MediaParametersFactory get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getMediaParametersFactory());
      }
    }

    /**
     * get() calls AppComponent's getAssetLabelsMapper, whatever this class name suggests.
     */
    private static final class LiveThumbnailsAndAssetLabelsMapperProvider implements Provider<AssetLabelsMapper> {
      private final AppComponent exApplicationComponent;

      LiveThumbnailsAndAssetLabelsMapperProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetLabelsMapper get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAssetLabelsMapper());
      }
    }

    private static final class HeartbeatTokenUseCaseProvider implements Provider<HeartbeatTokenUseCase> {
      private final AppComponent exApplicationComponent;

      HeartbeatTokenUseCaseProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public HeartbeatTokenUseCase get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getHeartbeatTokenUseCase());
      }
    }

    private static final class NetworkReceiverProvider implements Provider<NetworkMonitor> {
      private final AppComponent exApplicationComponent;

      NetworkReceiverProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public NetworkMonitor get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getNetworkMonitor());
      }
    }

    private static final class ProvisionRepositoryProvider implements Provider<ProvisionRepository> {
      private final AppComponent exApplicationComponent;

      ProvisionRepositoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ProvisionRepository get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getProvisionRepository());
      }
    }

    /**
     * get() returns AppComponent's current asset flow, and the view model factory is its only
     * consumer.
     */
    private static final class PipCloseEventProvider implements Provider<CurrentAssetFlow> {
      private final AppComponent exApplicationComponent;

      PipCloseEventProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CurrentAssetFlow get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getCurrentAssetFlow());
      }
    }

    private static final class CastDeviceRepositoryProvider implements Provider<CastViewRepository> {
      private final AppComponent exApplicationComponent;

      CastDeviceRepositoryProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CastViewRepository get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getCastViewRepository());
      }
    }

    private static final class AppStateEventProvider implements Provider<AppStateEvents> {
      private final AppComponent exApplicationComponent;

      AppStateEventProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppStateEvents get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getAppStateEvents());
      }
    }

    /**
     * Shared by the view model factory and the channel EPG watcher factory. The restart tracker
     * factory does not receive it.
     */
    private static final class ProcessResumedFlowProvider implements Provider<DelegatingBooleanFlow> {
      private final AppComponent exApplicationComponent;

      ProcessResumedFlowProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DelegatingBooleanFlow get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getProcessResumedFlow());
      }
    }

    /**
     * Feeds the audio manager factory. The app's Application instance is its only source here.
     */
    private static final class ApplicationContextProvider implements Provider<Application> {
      private final AppComponent exApplicationComponent;

      ApplicationContextProvider(AppComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public Application get() {
        return Preconditions.checkNotNullFromComponent(exApplicationComponent.getApplication());
      }
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppModule playerModule, final ApiModule playerApiModule,
        final PlayerModule exoPlayerControllerModule, final CastDialogFactory castDialogModule,
        final AppComponent exApplicationComponent) {
      // Assignment order follows dependency order. Each factory stores the provider references it
      // is given at the moment it is created, so a field passed before it is assigned would hand
      // that factory null. The three adapters here come first because the track wrapper and the
      // ExoPlayer need them.
      this.getNorvatorBandwidthMeterProvider = new BandwidthMeterProvider(exApplicationComponent);
      this.getRenderersFactoryProvider = new RenderersFactoryProvider(exApplicationComponent);
      this.getTrackSelectionControllerProvider = new TrackSelectionControllerProvider(exApplicationComponent);
      // Wrapped with DoubleCheck so that the ExoPlayer and the player control, which both receive
      // this provider, share one TrackSelectionWrapper.
      this.provideTrackProvider = DoubleCheck.provider(TrackProviderFactory.newTrackProviderFactory(exoPlayerControllerModule, getTrackSelectionControllerProvider));
      this.getLoadControlProvider = new LoadControlProvider(exApplicationComponent);
      this.getCollectorProvider = new AnalyticsCollectorProvider(exApplicationComponent);
      // The read-only media URL flow wraps the same cached mutable flow that the view model writes to.
      this.provideMutableMediaUrlProvider = DoubleCheck.provider(AssetMediaUrlSourceFactory.create(playerModule));
      this.provideMediaUrlProvider = DoubleCheck.provider(AssetMediaUrlFlowFactory.create(playerModule, provideMutableMediaUrlProvider));
      // All six input providers are assigned above. Because this provider is cached, the player
      // control below and any later get() reach one ExoPlayer per component.
      this.provideExoPlayerProvider = DoubleCheck.provider(ExoPlayerFactory.newExoPlayerFactory(exoPlayerControllerModule, getNorvatorBandwidthMeterProvider, getRenderersFactoryProvider, provideTrackProvider, getLoadControlProvider, getCollectorProvider, provideMediaUrlProvider));
      // These adapters exist only as inputs to the player control factory, which is why they are
      // assigned here, just before it.
      this.getStopMarkerControllerProvider = new StopMarkerControllerProvider(exApplicationComponent);
      this.getMsqBouquetControllerProvider = new MsqBouquetControllerProvider(exApplicationComponent);
      this.getScopeProvider = new ScopeProvider(exApplicationComponent);
      this.getAssetCuePointsProvider = new AssetCuePointsProvider(exApplicationComponent);
      this.getPlayerStatisticsControllerProvider = new PlayerStatisticsControllerProvider(exApplicationComponent);
      this.getPlaybackStatisticsProvider = new PlaybackStatisticsProvider(exApplicationComponent);
      this.getSharedPrefsProvider = new SharedPrefsProvider(exApplicationComponent);
      this.getDebugViewAdapterProvider = new DebugViewAdapterProvider(exApplicationComponent);
      this.getConnectivityManagerProvider = new ConnectivityManagerProvider(exApplicationComponent);
      // Takes the controller module plus twelve providers. The bandwidth meter adapter also went
      // to the ExoPlayer factory. Because the adapter asks AppComponent on each get(), whether
      // both receive the same meter depends on AppComponent.
      this.providePlayerControllerProvider = DoubleCheck.provider(PlaybackControllerFactory.newPlaybackControllerFactory(exoPlayerControllerModule, provideExoPlayerProvider, getNorvatorBandwidthMeterProvider, getStopMarkerControllerProvider, getMsqBouquetControllerProvider, getScopeProvider, getAssetCuePointsProvider, getPlayerStatisticsControllerProvider, getPlaybackStatisticsProvider, getSharedPrefsProvider, getDebugViewAdapterProvider, getConnectivityManagerProvider, provideTrackProvider));
      // Assigned right before the logging interceptor factory, which is its only consumer.
      this.getDataProvider = new DataProvider(exApplicationComponent);
      this.provideLoggingInterceptorProvider = DoubleCheck.provider(LoggingInterceptorFactory.create(playerModule, getDataProvider));
      this.getUserAgentInterceptorProvider = new UserAgentInterceptorProvider(exApplicationComponent);
      this.getTokenInterceptorProvider = new TokenInterceptorProvider(exApplicationComponent);
      this.getFlavorConstantsProvider = new FlavorConstantsProvider(exApplicationComponent);
      // Not cached: the base URL is provided anew on every get().
      this.provideTVAPIBaseUrlProvider = TvApiBaseUrlFactory.create(playerModule, getFlavorConstantsProvider, getSharedPrefsProvider);
      // Receives the base URL provider, which is not wrapped with DoubleCheck.provider, alongside three
      // interceptor providers. All four have to be assigned above.
      this.providesPlayerApiProvider = DoubleCheck.provider(ApiClientFactory.newApiClientFactory(playerApiModule, provideLoggingInterceptorProvider, getUserAgentInterceptorProvider, getTokenInterceptorProvider, provideTVAPIBaseUrlProvider));
      // Built from the cached API client and shared preferences. Because it is cached, the four
      // consumers below get one transaction.
      this.providesPlayerTransactionProvider = DoubleCheck.provider(PlayerApiFactory.newPlayerApiFactory(playerApiModule, providesPlayerApiProvider, getSharedPrefsProvider));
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
      // Cached locale flow built from the player module and shared preferences. The view model is
      // its only consumer.
      this.providePlayerAppLocaleProvider = DoubleCheck.provider(LocaleFactory.create(playerModule, getSharedPrefsProvider));
      this.getCastDeviceRepositoryProvider = new CastDeviceRepositoryProvider(exApplicationComponent);
      this.getAppStateEventProvider = new AppStateEventProvider(exApplicationComponent);
      this.isProcessResumedFlowProvider = new ProcessResumedFlowProvider(exApplicationComponent);
      // Takes twenty-four providers and no module. It receives the same cached mutable media URL
      // flow that the read-only flow wraps, which ties the view model to the ExoPlayer's media URL
      // source.
      this.onlinePlayerViewModelProvider = DoubleCheck.provider(PlayerViewModelFactory.create(providesPlayerTransactionProvider, getConnectivityManagerProvider, getBookmarkManagerProvider, getAssetDataCollectorProvider, getNorvaRenCheckerProvider, getDevicesListTransactionProvider, getLogOutUseCaseProvider, getFingerprintControllerProvider, getFlavorConstantsProvider, getFavouritesManagerProvider, getPermissionManagerProvider, provideMutableMediaUrlProvider, getMediaParametersFactoryProvider, getLiveThumbnailsAndAssetLabelsMapperProvider, getHeartbeatTokenUseCaseProvider, getDebugViewAdapterProvider, getNetworkReceiverProvider, getProvisionRepositoryProvider, getPipCloseEventProvider, providePlayerAppLocaleProvider, getCastDeviceRepositoryProvider, getAppStateEventProvider, isProcessResumedFlowProvider, getSharedPrefsProvider));
      this.getApplicationContextProvider = new ApplicationContextProvider(exApplicationComponent);
      // Cached, so repeated attaches inject one AudioManager per component.
      this.provideAudioManagerProvider = DoubleCheck.provider(AudioManagerFactory.newAudioManagerFactory(playerModule, getApplicationContextProvider));
      // Needs the shared transaction, the application scope and the process-resumed flow, all
      // assigned above.
      this.provideChangeEpgForChannelWatcherProvider = DoubleCheck.provider(ChangeEpgWatcherFactory.create(playerModule, providesPlayerTransactionProvider, getScopeProvider, isProcessResumedFlowProvider));
      // Same inputs as the channel watcher except the process-resumed flow.
      this.provideChangeEpgForRestartWatcherProvider = DoubleCheck.provider(CurrentEpgTrackerFactory.create(playerModule, providesPlayerTransactionProvider, getScopeProvider));
      // Receives no module argument, only the shared transaction and the application scope.
      this.blackoutsManagerProvider = DoubleCheck.provider(BlackoutsManagerFactory.create(providesPlayerTransactionProvider, getScopeProvider));

    }
  }
}
