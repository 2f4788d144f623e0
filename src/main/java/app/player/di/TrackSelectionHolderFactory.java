package app.player.di;

import app.player.track.TrackSelectionManager;
import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;
import tv.norvator.download_to_go.exoplayer.model.TrackSelectionProvider;

public final class TrackSelectionHolderFactory implements Provider<TrackSelectionProvider> {
    private final CoreModule module;
    private final Provider<TrackSelectionManager> trackSelectionControllerProvider;

    public TrackSelectionHolderFactory(CoreModule module, Provider<TrackSelectionManager> trackSelectionControllerProvider) {
        this.module = module;
        this.trackSelectionControllerProvider = trackSelectionControllerProvider;
    }

    public static TrackSelectionHolderFactory newTrackSelectionHolderFactory(CoreModule module, Provider<TrackSelectionManager> trackSelectionControllerProvider) {
        return new TrackSelectionHolderFactory(module, trackSelectionControllerProvider);
    }

    public static TrackSelectionProvider provideTrackSelectionHolder(CoreModule module, TrackSelectionManager trackSelectionController) {
        return checkNotNull(module.toDownloadSelector(trackSelectionController));
    }

    @Override
    public TrackSelectionProvider get() {
        // Nothing is cached: each call asks the provider for a manager and converts it again.
        return provideTrackSelectionHolder(module, trackSelectionControllerProvider.get());
    }
}
