/*
 * Holds the rows of one track list and the set of ticked tracks, and updates the RecyclerView
 * through DiffUtil whenever either one changes. Each row's viewType picks its holder: a title, the
 * caption info, or a track row. setActiveTracks passes the current rows again with a new active
 * set, so only the ticks can differ.
 */
package app.norvator.tv.norvator.player.ui.mediatracks

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.player.track.ShortMediaTrack
import listitems.BaseViewHolder
import listitems.DiffItem
import trackitems.TextItemViewHolder
import trackitems.TrackDiffCallback

/**
 * One list of tracks (audio or subtitles): a title row, a row per track (ticked when it is among
 * the active [tracks]) and, for subtitles, a row that opens the caption settings.
 */
class TrackListAdapter(
    private val trackNameProvider: TrackNameFormatter,
    private val trackClickListener: MediaTrackViewHolder.TrackClickListener,
    private val captionButtonListener: CaptionInfoViewHolder.CaptionButtonListener,
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    private var items: List<DiffItem<out Any?>> = emptyList()

    /** The active tracks. */
    var tracks: List<ShortMediaTrack> = emptyList()
        private set

    /**
     * activeTracks defaults to the current set, so new rows keep the existing ticks.
     */
    fun setItems(newItems: List<DiffItem<out Any?>>, activeTracks: List<ShortMediaTrack> = tracks) {
        // The diff takes the old and new rows and the old and new active sets. It runs before the
        // fields are replaced.
        val diff = DiffUtil.calculateDiff(TrackDiffCallback(items, newItems, tracks, activeTracks))
        items = newItems
        tracks = activeTracks
        // The updates are dispatched after the fields change, so rebinds and getItemCount read the
        // new rows.
        diff.dispatchUpdatesTo(this)
    }

    fun setActiveTracks(activeTracks: List<ShortMediaTrack>) = setItems(items, activeTracks)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> = when (viewType) {
        TYPE_TITLE -> TextItemViewHolder(parent)
        TYPE_CAPTION_INFO -> CaptionInfoViewHolder(parent)
        else -> MediaTrackViewHolder(parent, trackNameProvider)
    }

    /**
     * These casts are unchecked. They rely on callers pairing TYPE_TITLE with a String,
     * TYPE_CAPTION_INFO with CaptionInfoData, and TYPE_TRACK with a nullable track.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        val item = items[position]
        when (holder) {
            is TextItemViewHolder -> holder.bind(item as DiffItem<String>, Unit)
            is CaptionInfoViewHolder -> holder.bind(item as DiffItem<CaptionInfoViewHolder.CaptionInfoData>, captionButtonListener)
            is MediaTrackViewHolder -> holder.bind(item as DiffItem<ShortMediaTrack?>, trackClickListener)
        }
    }

    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_TRACK = 1
        const val TYPE_CAPTION_INFO = 2
    }
}
