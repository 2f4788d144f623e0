/*
 * Builds ExoPlayer media sources for shorts playback through MediaSourceBuilder, using the
 * injected bandwidth meter, and attaches listeners to each result.
 */
package app.di.player

import bandwidth.TransferBandwidthMeter

import android.content.Context
import android.os.Handler

import androidx.lifecycle.ViewModel
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener

import app.player.source.MediaSourceBuilder
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.playback.exo2.EventLogger

import tv.zenmetor.smartlib.session.streaming.StreamingSession

@UnstableApi
class ShortsViewModel(
    bandwidthMeter: TransferBandwidthMeter
) : ViewModel() {

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the view model, so
     * listener events arrive on that thread.
     */
    private val handler = Handler()
    private val eventLogger = EventLogger()
    private val defaultBandwidthMeter: TransferBandwidthMeter = bandwidthMeter

    suspend fun createMediaSource(
        mediaUrl: MediaUrl, streamURL: String, session: StreamingSession?, context: Context
    ): MediaSource {
        val videoType = MediaSourceBuilder.toVideoType(mediaUrl.mediaType)
        // The result is a pair, and only its first element, the media source, is returned.
        val result = MediaSourceBuilder.createMediaSourceAndDrmManager(
            context,
            streamURL,
            videoType,
            mediaUrl.drm?.licenseUrl ?: "",
            defaultBandwidthMeter,
            mediaUrl.subtitles
        )

        return result.first.apply {
            addEventListener(handler, eventLogger)
            (session?.listener as? MediaSourceEventListener)?.let { listener ->
                addEventListener(handler, listener)
            }
        }
    }

}
