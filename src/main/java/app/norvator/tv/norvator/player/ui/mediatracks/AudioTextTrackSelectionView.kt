package app.norvator.tv.norvator.player.ui.mediatracks

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.player.track.ShortMediaTrack
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import listitems.DiffItem

/**
 * The player's track choice: the audio tracks beside the subtitles (with an "off" entry and a row
 * that opens the caption settings). A chosen track is sent on [onSelectedFlow] (null: subtitles off).
 */
class AudioTextTrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var translator: Translator

    /** Told when the caption settings row is pressed. */
    fun interface Callback {
        fun onCaptionSettingsClick()
    }

    private val _onSelectedFlow = MutableSharedFlow<ShortMediaTrack?>(extraBufferCapacity = 1)
    val onSelectedFlow: SharedFlow<ShortMediaTrack?> = _onSelectedFlow

    private var callback: Callback? = null
    private val trackNameFormatter = TrackNameFormatter(resources, false)
    private val trackClickListener = MediaTrackViewHolder.TrackClickListener { track, _ -> _onSelectedFlow.tryEmit(track) }
    private val captionListener = CaptionInfoViewHolder.CaptionButtonListener { callback?.onCaptionSettingsClick() }
    private val audioAdapter = TrackListAdapter(trackNameFormatter, trackClickListener, captionListener)
    private val textAdapter = TrackListAdapter(trackNameFormatter, trackClickListener, captionListener)

    init {
        orientation = HORIZONTAL
        ExApplication.appComponent.injectAudioTextTrackSelectionView(this)
        listOf(audioAdapter, textAdapter).forEach { trackAdapter ->
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = trackAdapter
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setTracks(tracks: List<ShortMediaTrack>, callback: Callback) {
        this.callback = callback
        val audio = tracks.filter { it.type2 == ShortMediaTrack.TrackType.AUDIO }
        val text = tracks.filter { it.type2 == ShortMediaTrack.TrackType.TEXT }
        audioAdapter.setItems(listOf(DiffItem(TrackListAdapter.TYPE_TITLE, translator.translate("sg.ui.player.audio"))) +
            audio.map { DiffItem<ShortMediaTrack?>(TrackListAdapter.TYPE_TRACK, it) })
        textAdapter.setItems(listOf(DiffItem(TrackListAdapter.TYPE_TITLE, translator.translate("sg.ui.details.subtitles")),
            DiffItem<ShortMediaTrack?>(TrackListAdapter.TYPE_TRACK, null)) +
            text.map { DiffItem<ShortMediaTrack?>(TrackListAdapter.TYPE_TRACK, it) } +
            DiffItem(TrackListAdapter.TYPE_CAPTION_INFO, CaptionInfoViewHolder.CaptionInfoData(
                translator.translate("sg.ui.player.caption.settings.desc"), translator.translate("sg.ui.player.caption.settings"))))
    }

    /** Ticks the tracks now playing. */
    fun setActiveTracks(activeTracks: List<ShortMediaTrack>) {
        audioAdapter.setActiveTracks(activeTracks)
        textAdapter.setActiveTracks(activeTracks)
    }
}
