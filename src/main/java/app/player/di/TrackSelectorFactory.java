/*
 * Builds the TrackSelectionManager with CoreModule.createTrackSelectionController from the
 * Application, a boolean flag, the BitrateLimitedTrackSelector and a TrackLanguageSelector.
 * TrackProviderFactory and TrackSelectionHolderFactory both take this manager type as input. It
 * therefore sits between the bitrate-limited selector and the wrappers handed to the player and
 * the download code.
 */
package app.player.di;

import android.app.Application;

import app.player.language.TrackLanguageSelector;
import app.player.track.BitrateLimitedTrackSelector;
import app.player.track.TrackSelectionManager;
import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

public final class TrackSelectorFactory implements Provider<TrackSelectionManager> {
    private final Provider<Application> applicationProvider;
    /**
     * A Provider<Boolean>, the same type FlavorFlagFactory supplies; its value is unboxed before
     * use.
     */
    private final Provider<Boolean> shouldShowResolutionProvider;
    private final Provider<BitrateLimitedTrackSelector> defaultTrackSelectorProvider;
    private final Provider<TrackLanguageSelector> trackHelperProvider;
    /**
     * Stored last, although the constructor and the factory method take the module first. Field
     * order has no effect on behaviour.
     */
    private final CoreModule module;

    public TrackSelectorFactory(CoreModule module, Provider<Application> applicationProvider, Provider<Boolean> shouldShowResolutionProvider, Provider<BitrateLimitedTrackSelector> defaultTrackSelectorProvider, Provider<TrackLanguageSelector> trackHelperProvider) {
        this.applicationProvider = applicationProvider;
        this.shouldShowResolutionProvider = shouldShowResolutionProvider;
        this.defaultTrackSelectorProvider = defaultTrackSelectorProvider;
        this.trackHelperProvider = trackHelperProvider;
        this.module = module;
    }

    public static TrackSelectorFactory newTrackSelectorFactory(CoreModule module, Provider<Application> applicationProvider, Provider<Boolean> shouldShowResolutionProvider, Provider<BitrateLimitedTrackSelector> defaultTrackSelectorProvider, Provider<TrackLanguageSelector> trackHelperProvider) {
        return new TrackSelectorFactory(module, applicationProvider, shouldShowResolutionProvider, defaultTrackSelectorProvider, trackHelperProvider);
    }

    public static TrackSelectionManager provideTrackSelector(CoreModule module, Application application, boolean shouldShowResolution, BitrateLimitedTrackSelector defaultTrackSelector, TrackLanguageSelector trackHelper) {
        return checkNotNull(module.createTrackSelectionController(application, shouldShowResolution, defaultTrackSelector, trackHelper));
    }

    @Override
    public TrackSelectionManager get() {
        // booleanValue() unboxes the flag, so a provider that returned null would throw a
        // NullPointerException here before the module is called. The providers after it in the
        // argument list would then not be queried.
        return provideTrackSelector(module, applicationProvider.get(), shouldShowResolutionProvider.get().booleanValue(), defaultTrackSelectorProvider.get(), trackHelperProvider.get());
    }
}
