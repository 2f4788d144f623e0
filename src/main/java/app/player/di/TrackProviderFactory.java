/*
 * Wraps a TrackSelectionManager into the TrackSelectionWrapper consumed by ExoPlayerFactory and
 * PlaybackControllerFactory, using PlayerModule.createTrackProvider. get() resolves the manager,
 * which is the type TrackSelectorFactory supplies, and passes it through the static
 * provideTrackProvider. That method throws a NullPointerException on a null result.
 */
package app.player.di;

import app.player.track.TrackSelectionManager;
import app.norvator.tv.norvator.playback.exo2.TrackSelectionWrapper;
import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

public final class TrackProviderFactory implements Provider<TrackSelectionWrapper> {
    private final PlayerModule module;
    private final Provider<TrackSelectionManager> trackSelectionControllerProvider;

    public TrackProviderFactory(PlayerModule module, Provider<TrackSelectionManager> trackSelectionControllerProvider) {
        this.module = module;
        this.trackSelectionControllerProvider = trackSelectionControllerProvider;
    }

    public static TrackProviderFactory newTrackProviderFactory(PlayerModule module, Provider<TrackSelectionManager> trackSelectionControllerProvider) {
        return new TrackProviderFactory(module, trackSelectionControllerProvider);
    }

    public static TrackSelectionWrapper provideTrackProvider(PlayerModule module, TrackSelectionManager trackSelectionController) {
        return checkNotNull(module.createTrackProvider(trackSelectionController));
    }

    @Override
    public TrackSelectionWrapper get() {
        // The manager is resolved on every call, so each wrapper is built around whatever instance
        // that provider returns at that moment.
        return provideTrackProvider(module, trackSelectionControllerProvider.get());
    }
}
