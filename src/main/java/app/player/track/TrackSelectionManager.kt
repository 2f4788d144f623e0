/*
 * Turns the audio and text track groups of the current content into a flat ShortMediaTrack list
 * and drives the BitrateLimitedTrackSelector's parameters so one audio group and one text group,
 * or no subtitles, play. updateTracks fills the lists only while trackList is empty, so reset must
 * run before new content. It then asks TrackLanguageSelector for preferred groups and applies them
 * as automatic picks. selectTrack handles picks from the list. User picks store a
 * language-and-group pair that later updateTracks calls pass back to the selector, and reset keeps
 * these pairs.
 */
package app.player.track

import androidx.media3.common.C
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import app.player.language.TrackLanguageSelector
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import tv.norvator.download_to_go.exoplayer.model.TrackSelectionProvider

@UnstableApi
class TrackSelectionManager(
    val trackNameProvider: TrackNameFormatter,
    val trackHelper: TrackLanguageSelector,
    override val trackSelector: BitrateLimitedTrackSelector
) : TrackSelectionProvider {

    /**
     * Audio entries come first, then text entries. Because updateTracks returns early when this
     * list is non-empty, the list also marks whether the content is already set up.
     */
    var trackList = ArrayList<ShortMediaTrack>()
        private set

    private var selectedAudioTracks: Tracks.Group? = null
    private var selectedTextTracks: Tracks.Group? = null

    /**
     * These lists hold the groups after Dolby filtering, so list ids and audioIndex/textIndex
     * count positions in these lists, not in the player's raw groups.
     */
    private var audioTracks: List<Tracks.Group> = emptyList()
    private var textTracks: List<Tracks.Group> = emptyList()

    /**
     * Null when no user pick has been made or the picked group's first format has no resolvable
     * language. A later user pick overwrites the pair either way.
     */
    private var userSetAudioLang: Pair<String, Tracks.Group>? = null
    private var userSetTextLang: Pair<String, Tracks.Group>? = null

    private fun clearTextSelection(shouldClearUserSetTextLang: Boolean) {
        selectedTextTracks = null
        if (shouldClearUserSetTextLang) {
            userSetTextLang = null
        }

        // Dropping the text override and disabling the text type keeps subtitles off, even when
        // a track is flagged default or forced.
        val parameters = trackSelector.buildUponParameters().clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        trackSelector.setParameters(parameters)
    }

    /**
     * Only format 0 of each group supplies the label, language code and codec type for its entry.
     */
    private fun appendTracks(tracks: List<Tracks.Group>, trackType: ShortMediaTrack.TrackType) {
        tracks.forEachIndexed { index, trackGroup ->
            val trackFormat = trackGroup.getMediaTrackGroup().getFormat(0)
            val formattedText = trackNameProvider.formatTrackName(trackFormat)
            val languageCode = trackNameProvider.getLanguageCode(trackFormat)
            val audioCodecType = ShortMediaTrack.AudioCodecType.findByCodecs(
                trackType,
                trackFormat.codecs
            )
            trackList.add(
                ShortMediaTrack(
                    id = buildTrackId(index, trackType),
                    language = formattedText,
                    languageCode = languageCode,
                    type = trackType,
                    track = trackGroup,
                    trackAttributeLabels = if (audioCodecType != null) {
                        // A group gets a single attribute label only when its codecs match a known
                        // audio codec type; otherwise the labels are null.
                        listOf(audioCodecType.translation)
                    } else {
                        null
                    },
                )
            )
        }
    }

    private fun rebuildTrackList(audioTracks: List<Tracks.Group>, textTracks: List<Tracks.Group>) {
        trackList.clear()
        appendTracks(audioTracks, ShortMediaTrack.TrackType.AUDIO)
        appendTracks(textTracks, ShortMediaTrack.TrackType.TEXT)
    }

    /**
     * Entry ids and getSelectedTrackIds share this builder, so the ids match. Equal indices of
     * audio and text differ only by the type suffix.
     */
    private fun buildTrackId(groupIndex: Int, trackType: ShortMediaTrack.TrackType): String =
        "$groupIndex${trackType.type}"

    private val Tracks.Group.audioIndex: Int?
        get() = indexOfTrackGroup(this, audioTracks)

    private val Tracks.Group.textIndex: Int?
        get() = indexOfTrackGroup(this, textTracks)

    /**
     * Groups are matched by mediaTrackGroup id rather than by identity, so an equal group from a
     * newer Tracks snapshot still finds its position. A null group or one that is not found yields
     * null.
     */
    private fun indexOfTrackGroup(group: Tracks.Group?, tracks: List<Tracks.Group>): Int? =
        group?.let { selected ->
            tracks.indexOfFirst { it.mediaTrackGroup.id == selected.mediaTrackGroup.id }
        }?.takeIf { it != INDEX_UNSET }

    private fun applyPreferredTracks(
        preferredAudioTrack: Tracks.Group?,
        preferredTextTrack: Tracks.Group?,
        textTracks: List<Tracks.Group>
    ) {
        // When no audio group is preferred, the current audio selection stays. A null text pick
        // turns subtitles off but keeps the stored text preference, because fromUser is false.
        preferredAudioTrack?.let { selectAudioTrack(it, fromUser = false) }
        selectTextTrack(preferredTextTrack, textTracks, fromUser = false)
    }

    private fun selectAudioTrack(audioTrack: Tracks.Group, fromUser: Boolean = true) {
        if (fromUser) {
            // Only format 0 decides the stored language.
            val language = audioTrack.mediaTrackGroup.getFormat(0).getIso3LanguageOrDefault()
            userSetAudioLang = language?.let { it to audioTrack }
        }
        overrideTrackSelection(audioTrack.mediaTrackGroup)
        selectedAudioTracks = audioTrack

    }

    private fun selectTextTrack(textTrack: Tracks.Group?, textTracks: List<Tracks.Group>, fromUser: Boolean = true) {

        if (textTrack != null) {
            if (fromUser) {
                val language = textTrack.mediaTrackGroup.getFormat(0).getIso3LanguageOrDefault()
                userSetTextLang = language?.let { it to textTrack }
            }
            overrideTrackSelection(textTrack.mediaTrackGroup)
            selectedTextTracks = textTrack
        } else {
            // The stored subtitle preference is kept when this content has no text tracks or the
            // pick is automatic, so it can apply later.
            clearTextSelection(shouldClearUserSetTextLang = fromUser && textTracks.isNotEmpty())
        }
    }

    /**
     * The override pins track 0 of the group, and setOverrideForType replaces any earlier override
     * of the same type.
     */
    private fun overrideTrackSelection(newSelectedTrack: TrackGroup) {
        // A picked track's type is enabled again (subtitles Off disables the text type).
        val parameters = trackSelector.buildUponParameters()
            .setOverrideForType(TrackSelectionOverride(newSelectedTrack, 0))
            .setTrackTypeDisabled(newSelectedTrack.type, false)
        trackSelector.setParameters(parameters)
    }


    /**
     * Selector parameters and the user-set language pairs are left untouched, so the next content
     * starts with the previous overrides and preferences.
     */
    fun reset() {
        trackList = ArrayList()
        audioTracks = emptyList()
        textTracks = emptyList()
        selectedAudioTracks = null
        selectedTextTracks = null
    }

    /**
     * Returns at most two ids, audio first. A selected group missing from the current lists adds
     * nothing.
     */
    fun getSelectedTrackIds(): List<String> =
        buildList {
            selectedAudioTracks?.let { track ->
                track.audioIndex?.let { add(buildTrackId(it, ShortMediaTrack.TrackType.AUDIO)) }
            }
            selectedTextTracks?.let { track ->
                track.textIndex?.let { add(buildTrackId(it, ShortMediaTrack.TrackType.TEXT)) }
            }
        }

    fun updateTracks(_audioTracks: List<Tracks.Group>, textTracks: List<Tracks.Group>) {
        // Dolby groups are dropped unless a Dolby decoder is available. This runs before the early
        // return.
        val tracks = if (DolbyCodec.isDolbyDecoderAvailable()) _audioTracks else _audioTracks.filterNot { it.isDolby() }
        if (trackList.isNotEmpty()) return

        audioTracks = tracks
        this.textTracks = textTracks
        rebuildTrackList(tracks, textTracks)
        val selectedAudioTrack = trackHelper.pickAudioTrack(tracks, userSetAudioLang)
        // The audio pick's language is passed on so the subtitle choice can depend on it.
        val preferredTrack = trackHelper.pickSubtitleTrack(selectedAudioTrack?.getIso3Language(), textTracks, userSetTextLang)
        applyPreferredTracks(selectedAudioTrack, preferredTrack, textTracks)
    }

    fun selectTrack(shortTrack: ShortMediaTrack?) {
        // A null entry means subtitles off and drops the user text preference when the content has
        // text tracks. An audio entry without a group is ignored.
        when (shortTrack?.type2) {
            null -> selectTextTrack(null, textTracks)

            ShortMediaTrack.TrackType.AUDIO -> shortTrack.track?.let {
                selectAudioTrack(it)
            }
            ShortMediaTrack.TrackType.TEXT -> selectTextTrack(shortTrack.track, textTracks)
            ShortMediaTrack.TrackType.INIT -> Unit
        }
    }

    /**
     * Only records the selection. Selector parameters and user preferences stay unchanged, and a
     * null argument keeps the current value.
     */
    fun setSelectedTracks(audioTrack: Tracks.Group?, textTrack: Tracks.Group?) {
        audioTrack?.let { selectedAudioTracks = it }
        textTrack?.let { selectedTextTracks = it }
    }

    /**
     * One audio group alone gives no choice, but any text group does, since turning subtitles off
     * is also a choice.
     */
    fun hasSelectableTracks(): Boolean = audioTracks.size > 1 || textTracks.isNotEmpty()

    companion object{
        private const val INDEX_UNSET = -1

    }
}
