package app.player.controls

import app.player.track.ShortMediaTrack

/**
 * Supplies the selectable tracks with their languages and receives the chosen track.
 */
interface TrackSelector {
    fun getLanguages(): List<String>
    fun onTrackSelected(track: ShortMediaTrack?)
    fun getTracks(): List<ShortMediaTrack>
}
