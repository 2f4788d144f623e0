/*
 * Builds the StatisticsController through ScopeModule.createStatisticsController from a
 * MessageQueueClient, AppPreferences, a CoroutineScope, a BouquetController and an ApiVariants
 * value. get() resolves the five in that order and passes them to the static
 * provideStatsController, which throws a NullPointerException if the module returns null.
 * DefaultTrackSelectorFactory and PlaybackControllerFactory both consume the StatisticsController
 * type it yields. The CoroutineScope it takes is the type ScopeFactory supplies from the same
 * ScopeModule class.
 */
package app.player.di;

import app.core.BouquetController;
import app.di.module.AppPreferences;
import app.messagequeue.MessageQueueClient;
import static dagger.internal.Preconditions.checkNotNull;
import common.ApiVariants;
import javax.inject.Provider;
import player.ads.StatisticsController;
import kotlinx.coroutines.CoroutineScope;

public final class StatsControllerFactory implements Provider<StatisticsController> {
    private final ScopeModule module;
    private final Provider<MessageQueueClient> messageQueueProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    /**
     * Shares its type with the scope input of PlaybackControllerFactory. The statistics controller
     * and the playback controller receive the same scope object only when this provider returns
     * the same instance to both.
     */
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<BouquetController> msqBouquetControllerProvider;
    private final Provider<ApiVariants> debugViewAdapterProvider;

    public StatsControllerFactory(ScopeModule module, Provider<MessageQueueClient> messageQueueProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CoroutineScope> scopeProvider, Provider<BouquetController> msqBouquetControllerProvider, Provider<ApiVariants> debugViewAdapterProvider) {
        this.module = module;
        this.messageQueueProvider = messageQueueProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.scopeProvider = scopeProvider;
        this.msqBouquetControllerProvider = msqBouquetControllerProvider;
        this.debugViewAdapterProvider = debugViewAdapterProvider;
    }

    public static StatsControllerFactory newStatsControllerFactory(ScopeModule module, Provider<MessageQueueClient> messageQueueProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<CoroutineScope> scopeProvider, Provider<BouquetController> msqBouquetControllerProvider, Provider<ApiVariants> debugViewAdapterProvider) {
        return new StatsControllerFactory(module, messageQueueProvider, sharedPrefsProvider, scopeProvider, msqBouquetControllerProvider, debugViewAdapterProvider);
    }

    public static StatisticsController provideStatsController(ScopeModule module, MessageQueueClient messageQueue, AppPreferences sharedPrefs, CoroutineScope scope, BouquetController msqBouquetController, ApiVariants debugViewAdapter) {
        return checkNotNull(module.createStatisticsController(messageQueue, sharedPrefs, scope, msqBouquetController, debugViewAdapter));
    }

    @Override
    public StatisticsController get() {
        // Each call re-runs createStatisticsController; nothing here keeps a single controller.
        return provideStatsController(module, messageQueueProvider.get(), sharedPrefsProvider.get(), scopeProvider.get(), msqBouquetControllerProvider.get(), debugViewAdapterProvider.get());
    }
}
