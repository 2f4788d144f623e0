/*
 * Creates an ExoPlayer via ExoPlayerModule.createExoPlayer from the Application, a bandwidth
 * meter, a renderers factory, a BitrateLimitedTrackSelector, a LoadControl and an
 * AnalyticsCollector. get() resolves all six from providers in that order and passes them to the
 * static providePlayer, whose checkNotNull throws a NullPointerException instead of returning
 * null. It offers the same ExoPlayer type as ExoPlayerFactory but on a different basis: it uses
 * the bitrate-limited selector type that DefaultTrackSelectorFactory supplies, and it takes no
 * media-URL flow.
 */
package app.player.di;

import android.app.Application;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

import bandwidth.TransferBandwidthMeter;
import app.player.track.BitrateLimitedTrackSelector;
import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

public final class PlayerFactory implements Provider<ExoPlayer> {
    private final ExoPlayerModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<TransferBandwidthMeter> bandwidthMeterProvider;
    private final Provider<DefaultRenderersFactory> renderersFactoryProvider;
    /**
     * The BitrateLimitedTrackSelector type is also an input of TrackSelectorFactory. The player
     * and the TrackSelectionManager share one selector only if this provider returns the same
     * object to both.
     */
    private final Provider<BitrateLimitedTrackSelector> defaultTrackSelectorProvider;
    private final Provider<LoadControl> loadControlProvider;
    private final Provider<AnalyticsCollector> analyticsCollectorProvider;

    public PlayerFactory(ExoPlayerModule module, Provider<Application> applicationProvider, Provider<TransferBandwidthMeter> bandwidthMeterProvider, Provider<DefaultRenderersFactory> renderersFactoryProvider, Provider<BitrateLimitedTrackSelector> defaultTrackSelectorProvider, Provider<LoadControl> loadControlProvider, Provider<AnalyticsCollector> analyticsCollectorProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.renderersFactoryProvider = renderersFactoryProvider;
        this.defaultTrackSelectorProvider = defaultTrackSelectorProvider;
        this.loadControlProvider = loadControlProvider;
        this.analyticsCollectorProvider = analyticsCollectorProvider;
    }

    public static PlayerFactory newPlayerFactory(ExoPlayerModule module, Provider<Application> applicationProvider, Provider<TransferBandwidthMeter> bandwidthMeterProvider, Provider<DefaultRenderersFactory> renderersFactoryProvider, Provider<BitrateLimitedTrackSelector> defaultTrackSelectorProvider, Provider<LoadControl> loadControlProvider, Provider<AnalyticsCollector> analyticsCollectorProvider) {
        return new PlayerFactory(module, applicationProvider, bandwidthMeterProvider, renderersFactoryProvider, defaultTrackSelectorProvider, loadControlProvider, analyticsCollectorProvider);
    }

    /**
     * Arguments reach createExoPlayer in parameter order, with the Application first.
     * ExoPlayerFactory's buildPlayer takes no Application at all.
     */
    public static ExoPlayer providePlayer(ExoPlayerModule module, Application application, TransferBandwidthMeter bandwidthMeter, DefaultRenderersFactory renderersFactory, BitrateLimitedTrackSelector defaultTrackSelector, LoadControl loadControl, AnalyticsCollector analyticsCollector) {
        return checkNotNull(module.createExoPlayer(application, bandwidthMeter, renderersFactory, defaultTrackSelector, loadControl, analyticsCollector));
    }

    @Override
    public ExoPlayer get() {
        // Nothing is cached: each call builds through createExoPlayer again with freshly resolved
        // dependencies.
        return providePlayer(module, applicationProvider.get(), bandwidthMeterProvider.get(), renderersFactoryProvider.get(), defaultTrackSelectorProvider.get(), loadControlProvider.get(), analyticsCollectorProvider.get());
    }
}
