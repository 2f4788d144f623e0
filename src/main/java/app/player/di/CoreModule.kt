package app.player.di

import ads.NorvatorAdManager
import bandwidth.TransferBandwidthMeter
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import app.di.core.NetworkMediaParametersFactory
import app.player.language.TrackLanguageSelector
import app.player.track.BitrateLimitedTrackSelector
import app.player.track.ExcludedFormatList
import app.player.track.TrackSelectionManager
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import features.AppConfigProvider
import player.ads.StatisticsController
import tv.norvator.download_to_go.exoplayer.model.TrackSelectionProvider

class CoreModule {

    /**
     * The start time comes from elapsedRealtime, the monotonic time since boot, so wall-clock
     * changes do not affect it.
     */
    fun createBandwidthMeter() = TransferBandwidthMeter.create(SystemClock.elapsedRealtime())

    fun createAnalyticsCollector(): AnalyticsCollector = DefaultAnalyticsCollector(Clock.DEFAULT)

    fun provideConnectivityManager(application: Application) =
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager


    fun createLoadControl(): LoadControl {
        // 64 * 1024 = 65536 bytes per allocation; passing true to DefaultAllocator trims its
        // unused memory when it is reset.
        val bufferSegmentSize = 64 * 1024
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, bufferSegmentSize))
            .build()
        return loadControl
    }

    fun createMediaParametersFactory(
        connectivityManager: ConnectivityManager,
        smartLibManager: NorvatorAdManager
    ): MediaParametersFactory =
        NetworkMediaParametersFactory(
            connectivityManager,
            smartLibManager
        )

    fun createRenderersFactory(application: Application) =
        DefaultRenderersFactory(application)

    /**
     * Reads the config flag for showing resolution; createTrackSelectionController expects a
     * Boolean with this meaning as shouldShowResolution.
     */
    fun isFeatureEnabled(flavorConstants: AppConfigProvider) =
        flavorConstants.isFeatureQualitySelectionShowResolution()

    fun createTrackSelector(
        application: Application,
        statisticController: StatisticsController
    ) = BitrateLimitedTrackSelector(application, statisticController, ExcludedFormatList())

    /**
     * No copy is made, so the download side and the player see the same selection state.
     */
    fun toDownloadSelector(trackSelectionController: TrackSelectionManager): TrackSelectionProvider = trackSelectionController

    fun createTrackSelectionController(
        application: Application,
        shouldShowResolution: Boolean,
        defaultTrackSelector: BitrateLimitedTrackSelector,
        trackHelper: TrackLanguageSelector
    ) = TrackSelectionManager(TrackNameFormatter(application.resources, shouldShowResolution), trackHelper, defaultTrackSelector)

    companion object {}
}
