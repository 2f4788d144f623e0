package controls

import app.player.track.ShortMediaTrack

/** The tracks a player offers, the ids of those playing, and the choice of one (null: subtitles off). */
interface TrackSelector {
    fun getLanguages(): List<String>
    fun getTracks(): List<ShortMediaTrack>
    fun onTrackSelected(track: ShortMediaTrack?)
}
