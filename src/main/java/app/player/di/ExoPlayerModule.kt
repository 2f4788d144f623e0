/*
 * Assembles an ExoPlayer from parts that were already created, using the application context and a
 * default media source factory. Unlike PlayerModule.buildPlayer, it attaches no listener.
 */
package app.player.di

import bandwidth.TransferBandwidthMeter
import android.app.Application
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.player.track.BitrateLimitedTrackSelector

@UnstableApi
class ExoPlayerModule {

    fun createExoPlayer(
        application: Application,
        bandwidthMeter: TransferBandwidthMeter,
        renderersFactory: DefaultRenderersFactory,
        defaultTrackSelector: BitrateLimitedTrackSelector,
        loadControl: LoadControl,
        analyticsCollector: AnalyticsCollector
    ): ExoPlayer {
        // Each call builds a new player; the caller owns it and must release it when finished with
        // it.
        val player = ExoPlayer.Builder(
            application,
            renderersFactory,
            DefaultMediaSourceFactory(application),
            defaultTrackSelector,
            loadControl,
            bandwidthMeter,
            analyticsCollector
        ).build()
        return player
    }

    companion object {}
}
