/*
 * Assembles an ExoPlayer through PlayerModule.buildPlayer from six dependencies: a bandwidth
 * meter, a renderers factory, a TrackSelectionWrapper (the type TrackProviderFactory yields), a
 * LoadControl, an AnalyticsCollector and a StateFlow of AssetMediaUrl. get() pulls each dependency
 * from its provider and passes them to the static provideExoPlayer, which throws a
 * NullPointerException if the module returns null. PlayerFactory supplies the same ExoPlayer type
 * by another route: it goes through ExoPlayerModule with an Application and a
 * BitrateLimitedTrackSelector instead of the wrapper and the flow.
 */
package app.player.di;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.playback.exo2.TrackSelectionWrapper;
import bandwidth.TransferBandwidthMeter;
import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;
import kotlinx.coroutines.flow.StateFlow;

public final class ExoPlayerFactory implements Provider<ExoPlayer> {
    private final PlayerModule module;
    private final Provider<TransferBandwidthMeter> bandwidthMeterProvider;
    private final Provider<DefaultRenderersFactory> renderersFactoryProvider;
    private final Provider<TrackSelectionWrapper> trackProvider;
    private final Provider<LoadControl> loadControlProvider;
    private final Provider<AnalyticsCollector> analyticsCollectorProvider;
    /**
     * Holds a provider of the flow itself, not of a URL value. buildPlayer therefore receives a
     * StateFlow whose current value can change after the player is built.
     */
    private final Provider<StateFlow<AssetMediaUrl>> mediaUrlProvider;

    public ExoPlayerFactory(PlayerModule module, Provider<TransferBandwidthMeter> bandwidthMeterProvider, Provider<DefaultRenderersFactory> renderersFactoryProvider, Provider<TrackSelectionWrapper> trackProvider, Provider<LoadControl> loadControlProvider, Provider<AnalyticsCollector> analyticsCollectorProvider, Provider<StateFlow<AssetMediaUrl>> mediaUrlProvider) {
        this.module = module;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.renderersFactoryProvider = renderersFactoryProvider;
        this.trackProvider = trackProvider;
        this.loadControlProvider = loadControlProvider;
        this.analyticsCollectorProvider = analyticsCollectorProvider;
        this.mediaUrlProvider = mediaUrlProvider;
    }

    public static ExoPlayerFactory newExoPlayerFactory(PlayerModule module, Provider<TransferBandwidthMeter> bandwidthMeterProvider, Provider<DefaultRenderersFactory> renderersFactoryProvider, Provider<TrackSelectionWrapper> trackProvider, Provider<LoadControl> loadControlProvider, Provider<AnalyticsCollector> analyticsCollectorProvider, Provider<StateFlow<AssetMediaUrl>> mediaUrlProvider) {
        return new ExoPlayerFactory(module, bandwidthMeterProvider, renderersFactoryProvider, trackProvider, loadControlProvider, analyticsCollectorProvider, mediaUrlProvider);
    }

    public static ExoPlayer provideExoPlayer(PlayerModule module, TransferBandwidthMeter bandwidthMeter, DefaultRenderersFactory renderersFactory, TrackSelectionWrapper track, LoadControl loadControl, AnalyticsCollector analyticsCollector, StateFlow<AssetMediaUrl> mediaUrl) {
        return checkNotNull(module.buildPlayer(bandwidthMeter, renderersFactory, track, loadControl, analyticsCollector, mediaUrl));
    }

    @Override
    public ExoPlayer get() {
        // This class caches nothing, so each call runs buildPlayer again with freshly resolved
        // dependencies.
        return provideExoPlayer(module, bandwidthMeterProvider.get(), renderersFactoryProvider.get(), trackProvider.get(), loadControlProvider.get(), analyticsCollectorProvider.get(), mediaUrlProvider.get());
    }
}
