/*
 * Gives the player one object for ad and heartbeat tracking, and most calls pass straight through
 * to NorvatorAdManager. Stream URL resolution runs on the IO dispatcher; when it yields null, the
 * original URL is returned and the ad session is stopped. Stats libraries are initialised at most
 * once per tracker, and stopTracking ends both the heartbeat and the ad session.
 */
package player.ads

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSourceEventListener
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.Break
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import ads.NorvatorAdManager
import heartbeat.HeartbeatTokenUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@UnstableApi
class AdPlaybackTracker(
    private val smartLibManager: NorvatorAdManager,
    private val heartbeatTokenUseCase: HeartbeatTokenUseCase,
) {

    /**
     * Set after the first init so that later initStatsLibs calls on this tracker do nothing.
     */
    private var isStatsLibsInitialized = false

    fun stopTracking() {
        heartbeatTokenUseCase.stop()
        smartLibManager.stopSession()
    }

    fun getAdBreaks(): List<Break>? = smartLibManager.getCurrentAdData()?.adsTimestampList

    fun getShortStopMarker(duration: Long, finished: Boolean): ShortStopMarker? {
        return smartLibManager.createStopMarker(duration, finished)
    }

    private suspend fun resolveStreamUrl(url: String) =
        withContext(Dispatchers.IO) {
            // A null result here triggers the fallback in resolveUrl.
            smartLibManager.resolveUrl(url)
        }

    // Falls back to the given URL and stops the session when no URL could be resolved
    suspend fun resolveUrl(currentURL: String): String = resolveStreamUrl(currentURL) ?: run {
        smartLibManager.stopSession()
        currentURL
    }

    fun initStatsLibs() {
        // Initialize the stats libraries only once
        if (!isStatsLibsInitialized) {
            smartLibManager.init()
            isStatsLibsInitialized = true
        }
    }

    /**
     * Any state of the manager other than idle counts as tracking.
     */
    fun isTracking(): Boolean {
        return !smartLibManager.isIdle()
    }

    fun createEventListener(
        player: ExoPlayer,
        assetMediaUrl: AssetMediaUrl,
        callback: NorvatorAdManager.AdCallback,
    ): MediaSourceEventListener? = runBlocking {
        smartLibManager.createMediaSourceListener(player, assetMediaUrl, callback)
    }

    fun updateStreamProgress(streamProgress: Long, streamTimeStamp: Long?) {
        smartLibManager.onStreamProgress(streamProgress, streamTimeStamp)
    }

    fun setAssetId(id: String?) {
        smartLibManager.onAdEvent(id)
    }

    /**
     * The manager maps the bookmark position to the playback position to use.
     */
    fun getBookmarkPosition(positionInBookmark: Long): Long {
        return smartLibManager.getPlaybackPosition(positionInBookmark)
    }
}
