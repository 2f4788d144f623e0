/*
 * Produces the BitrateLimitedTrackSelector through CoreModule.createTrackSelector, feeding it the
 * Application and a StatisticsController, which is the type StatsControllerFactory supplies. get()
 * resolves both from providers and goes through the static provideDefaultTrackSelector. Its
 * checkNotNull turns a null module result into a NullPointerException.
 */
package app.player.di;

import android.app.Application;

import app.player.track.BitrateLimitedTrackSelector;
import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;
import player.ads.StatisticsController;

public final class DefaultTrackSelectorFactory implements Provider<BitrateLimitedTrackSelector> {
    private final CoreModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<StatisticsController> statisticControllerProvider;

    public DefaultTrackSelectorFactory(CoreModule module, Provider<Application> applicationProvider, Provider<StatisticsController> statisticControllerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.statisticControllerProvider = statisticControllerProvider;
    }

    public static DefaultTrackSelectorFactory newDefaultTrackSelectorFactory(CoreModule module, Provider<Application> applicationProvider, Provider<StatisticsController> statisticControllerProvider) {
        return new DefaultTrackSelectorFactory(module, applicationProvider, statisticControllerProvider);
    }

    /**
     * Takes resolved values directly, so a caller already holding an Application and a
     * StatisticsController can build the selector without a factory instance.
     */
    public static BitrateLimitedTrackSelector provideDefaultTrackSelector(CoreModule module, Application application, StatisticsController statisticController) {
        return checkNotNull(module.createTrackSelector(application, statisticController));
    }

    @Override
    public BitrateLimitedTrackSelector get() {
        // The Application is resolved before the StatisticsController, following Java's
        // left-to-right argument order.
        return provideDefaultTrackSelector(module, applicationProvider.get(), statisticControllerProvider.get());
    }
}
