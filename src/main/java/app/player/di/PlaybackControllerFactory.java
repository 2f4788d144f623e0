/*
 * Builds the PlayerControl by passing twelve resolved dependencies to
 * PlayerModule.createPlaybackController through the static providePlaybackController, which throws
 * a NullPointerException on a null result. Several inputs share types with what sibling factories
 * yield: the ExoPlayer from ExoPlayerFactory or PlayerFactory, the CoroutineScope from
 * ScopeFactory, the StatisticsController from StatsControllerFactory and the TrackSelectionWrapper
 * from TrackProviderFactory. ExoPlayerFactory also consumes a TrackSelectionWrapper, and each
 * factory pulls one from its own provider. The player and this controller get the same wrapper
 * object only if that provider returns one.
 */
package app.player.di;

import android.net.ConnectivityManager;

import androidx.media3.exoplayer.ExoPlayer;

import app.core.BouquetController;
import app.player.source.StopMarkerController;
import app.di.module.AppPreferences;
import app.player3.PlayerControl;
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints;
import app.norvator.tv.norvator.playback.exo2.TrackSelectionWrapper;
import bandwidth.TransferBandwidthMeter;
import static dagger.internal.Preconditions.checkNotNull;
import common.ApiVariants;
import javax.inject.Provider;
import player.ads.AdPlaybackTracker;
import player.ads.StatisticsController;
import kotlinx.coroutines.CoroutineScope;

public final class PlaybackControllerFactory implements Provider<PlayerControl> {
    private final PlayerModule module;
    /**
     * Resolved on every get(), so each new controller asks for a player afresh. Sharing one player
     * requires the binding behind this provider to return the same instance each time.
     */
    private final Provider<ExoPlayer> playerProvider;
    private final Provider<TransferBandwidthMeter> bandwidthMeterProvider;
    private final Provider<StopMarkerController> stopMarkerControllerProvider;
    private final Provider<BouquetController> msqBouquetControllerProvider;
    /**
     * The same CoroutineScope type also goes into StatsControllerFactory. The controller and the
     * statistics controller receive one scope object only if their providers hand back the same
     * instance.
     */
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<AssetCuePoints> assetCuePointsProvider;
    private final Provider<StatisticsController> statsControllerProvider;
    private final Provider<AdPlaybackTracker> playbackStatisticsProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<ApiVariants> debugViewAdapterProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final Provider<TrackSelectionWrapper> trackProvider;

    public PlaybackControllerFactory(PlayerModule module, Provider<ExoPlayer> playerProvider, Provider<TransferBandwidthMeter> bandwidthMeterProvider, Provider<StopMarkerController> stopMarkerControllerProvider, Provider<BouquetController> msqBouquetControllerProvider, Provider<CoroutineScope> scopeProvider, Provider<AssetCuePoints> assetCuePointsProvider, Provider<StatisticsController> statsControllerProvider, Provider<AdPlaybackTracker> playbackStatisticsProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<ApiVariants> debugViewAdapterProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<TrackSelectionWrapper> trackProvider) {
        this.module = module;
        this.playerProvider = playerProvider;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.stopMarkerControllerProvider = stopMarkerControllerProvider;
        this.msqBouquetControllerProvider = msqBouquetControllerProvider;
        this.scopeProvider = scopeProvider;
        this.assetCuePointsProvider = assetCuePointsProvider;
        this.statsControllerProvider = statsControllerProvider;
        this.playbackStatisticsProvider = playbackStatisticsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.debugViewAdapterProvider = debugViewAdapterProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.trackProvider = trackProvider;
    }

    public static PlaybackControllerFactory newPlaybackControllerFactory(PlayerModule module, Provider<ExoPlayer> playerProvider, Provider<TransferBandwidthMeter> bandwidthMeterProvider, Provider<StopMarkerController> stopMarkerControllerProvider, Provider<BouquetController> msqBouquetControllerProvider, Provider<CoroutineScope> scopeProvider, Provider<AssetCuePoints> assetCuePointsProvider, Provider<StatisticsController> statsControllerProvider, Provider<AdPlaybackTracker> playbackStatisticsProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<ApiVariants> debugViewAdapterProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<TrackSelectionWrapper> trackProvider) {
        return new PlaybackControllerFactory(module, playerProvider, bandwidthMeterProvider, stopMarkerControllerProvider, msqBouquetControllerProvider, scopeProvider, assetCuePointsProvider, statsControllerProvider, playbackStatisticsProvider, sharedPrefsProvider, debugViewAdapterProvider, connectivityManagerProvider, trackProvider);
    }

    /**
     * Parameters follow the field order and are forwarded to createPlaybackController in that same
     * order. A signature change in the module must be mirrored here, in the constructor, in the
     * factory method and in get().
     */
    public static PlayerControl providePlaybackController(PlayerModule module, ExoPlayer player, TransferBandwidthMeter bandwidthMeter, StopMarkerController stopMarkerController, BouquetController msqBouquetController, CoroutineScope scope, AssetCuePoints assetCuePoints, StatisticsController statsController, AdPlaybackTracker playbackStatistics, AppPreferences sharedPrefs, ApiVariants debugViewAdapter, ConnectivityManager connectivityManager, TrackSelectionWrapper track) {
        return checkNotNull(module.createPlaybackController(player, bandwidthMeter, stopMarkerController, msqBouquetController, scope, assetCuePoints, statsController, playbackStatistics, sharedPrefs, debugViewAdapter, connectivityManager, track));
    }

    @Override
    public PlayerControl get() {
        // The twelve providers are queried left to right in field order before
        // createPlaybackController runs. If any provider throws, the build is aborted and the
        // module method is never called.
        return providePlaybackController(module, playerProvider.get(), bandwidthMeterProvider.get(), stopMarkerControllerProvider.get(), msqBouquetControllerProvider.get(), scopeProvider.get(), assetCuePointsProvider.get(), statsControllerProvider.get(), playbackStatisticsProvider.get(), sharedPrefsProvider.get(), debugViewAdapterProvider.get(), connectivityManagerProvider.get(), trackProvider.get());
    }
}
