/*
 * Builds the player and its controller for one PlayerActivity, which serves as the context for
 * ExoPlayer and is passed into PlayerController. createTrackProvider wraps the
 * TrackSelectionManager in a TrackSelectionWrapper. Both builders read the selector from that
 * wrapper, so the player and its controller work on the same track selector and selection
 * controller.
 */
package app.player.di

import bandwidth.TransferBandwidthMeter
import android.net.ConnectivityManager
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.core.BouquetController
import app.di.core.AppComponentProvider
import app.di.module.AppPreferences
import app.player3.PlayerControl
import app.player3.PlayerController
import common.ApiVariants
import app.player.source.StopMarkerController
import app.player.track.TrackSelectionManager
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.playback.exo2.TrackSelectionWrapper
import app.norvator.tv.norvator.player.ui.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import player.ads.AdPlaybackTracker
import player.ads.StatisticsController

class PlayerModule(private val playerActivity: PlayerActivity) {

    fun buildPlayer(
        bandwidthMeter: TransferBandwidthMeter,
        renderersFactory: DefaultRenderersFactory,
        trackProvider: TrackSelectionWrapper,
        loadControl: LoadControl,
        analyticsCollector: AnalyticsCollector,
        mediaUrl: StateFlow<AssetMediaUrl?>
    ): ExoPlayer {
        // The activity, not the application, is the context here, so the player holds a reference
        // to the activity.
        val player = ExoPlayer.Builder(
            playerActivity,
            renderersFactory,
            DefaultMediaSourceFactory(playerActivity),
            trackProvider.trackSelector,
            loadControl,
            bandwidthMeter,
            analyticsCollector
        )
            .build()
        // The listener is added before the player is returned, so it sees every timeline change,
        // including the first one. It reads the current media URL from mediaUrl on each change.
        player.addListener(SeekOnLiveListener(player, mediaUrl))
        return player
    }

    fun createPlaybackController(
        player: ExoPlayer,
        bandwidthMeter: TransferBandwidthMeter,
        stopMarkerController: StopMarkerController,
        msqBouquetController: BouquetController,
        scope: CoroutineScope,
        assetCuePoints: AssetCuePoints,
        statsController: StatisticsController,
        playbackStatistics: AdPlaybackTracker,
        sharedPrefs: AppPreferences,
        debugViewAdapter: ApiVariants,
        connectivityManager: ConnectivityManager,
        trackProvider: TrackSelectionWrapper
    ): PlayerControl {
        // Arguments are positional and must keep PlayerController's constructor order. The
        // analytics tracker is fetched from AppComponentProvider when this runs rather than passed
        // in.
        return PlayerController(
            player,
            bandwidthMeter,
            trackProvider.trackSelector,
            stopMarkerController,
            msqBouquetController,
            scope,
            assetCuePoints,
            playerActivity,
            statsController,
            AppComponentProvider.getAnalyticsTracker(),
            playbackStatistics,
            sharedPrefs,
            connectivityManager,
            debugViewAdapter,
            trackProvider.trackSelectionController
        )
    }

    /**
     * Each call makes a new wrapper. Passing different wrappers to the two builders would split
     * the selector between the player and the controller.
     */
    fun createTrackProvider(trackSelectionController: TrackSelectionManager) =
        TrackSelectionWrapper(trackSelectionController)

    companion object {}
}
