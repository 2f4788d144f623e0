/*
 * Holds the asset, the start time and the scheduled ad id, and passes them to the activity's
 * asynchronous playback start when executed.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.ShortAsset

class PlaybackStartCoroutine(
    private val activity: PlayerActivity,
    private val currentAsset: ShortAsset?,
    private val startTimeMs: Long?,
    private val scheduledAdId: String?
) {

    suspend fun execute() {
        activity.startPlaybackAsync(currentAsset, startTimeMs, scheduledAdId)
    }
}
