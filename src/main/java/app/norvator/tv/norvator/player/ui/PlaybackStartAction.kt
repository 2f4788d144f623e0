/*
 * Captures every argument for starting playback as a no-argument function, so the start can be
 * passed around and run later. Each invoke repeats the same launchPlayback call with the same
 * values.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset

class PlaybackStartAction(
    private val activity: PlayerActivity,
    private val asset: ShortAsset?,
    private val assetId: String?,
    private val startPositionMs: Long?,
    private val resumeWatchnext: Boolean,
    private val resumePlayerTimer: Boolean,
    private val startingPoint: PlayerStartingPoint
) : () -> Unit {
    override fun invoke() {
        activity.launchPlayback(asset, assetId, startPositionMs, resumeWatchnext, resumePlayerTimer, startingPoint)
    }
}
