/*
 * Holds a track selection manager and exposes its bitrate-limited selector, read from the manager
 * on every access.
 */
package app.norvator.tv.norvator.playback.exo2

import app.player.track.BitrateLimitedTrackSelector
import app.player.track.TrackSelectionManager

class TrackSelectionWrapper(val trackSelectionController: TrackSelectionManager) {
    val trackSelector: BitrateLimitedTrackSelector
        get() = trackSelectionController.trackSelector
}
