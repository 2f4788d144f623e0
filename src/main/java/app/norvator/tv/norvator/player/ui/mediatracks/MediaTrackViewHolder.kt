/*
 * Binds one row of a track list to either a media track or the null "disabled" entry, and shows it
 * as a checkable item. The checked state comes from the tracks held by the bound adapter, but only
 * when that adapter is a TrackListAdapter. The label comes from the language formatter plus any
 * translated attribute labels, or from a translated "disabled" string for null. A click hands the
 * track and its type back to the listener.
 */
package app.norvator.tv.norvator.player.ui.mediatracks

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.player.track.ShortMediaTrack
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.ui.extensions.inflate
import listitems.BaseViewHolder
import listitems.DiffItem
import tv.norvator.norvator_components.CheckableItemView

class MediaTrackViewHolder(
    parent: ViewGroup,
    private val trackNameProvider: TrackNameFormatter
) : BaseViewHolder<DiffItem<ShortMediaTrack?>, MediaTrackViewHolder.TrackClickListener>(
    parent.inflate(ResourceIds.mediaTrackItem, false)
) {

    private val checkableItemView: CheckableItemView = itemView.findViewById(ViewIds.checkableItem)

    companion object

    private var regularFont: Typeface? = null
    private var boldFont: Typeface? = null

    override fun bind(itemData: DiffItem<ShortMediaTrack?>, callback: TrackClickListener, payloads: List<Bundle>?) {
        val mediaTrack = itemData.data
        checkableItemView.setFonts(boldFont, regularFont)
        checkableItemView.isFocusable = true
        // The checked state is worked out on every bind from the adapter's current tracks, so it
        // follows changes to that list whenever rows are rebound.
        checkableItemView.isChecked = isTrackSelected(mediaTrack)
        checkableItemView.setOnClickListener { onItemClicked(callback, mediaTrack, it) }
        checkableItemView.setItemName(
            if (mediaTrack != null) {
                formatTrackName(mediaTrack)
            } else {
                DialogUtils.getTranslator().translate("sg.ui.action.disabled")
            }
        )
    }

    private fun onItemClicked(callback: TrackClickListener, mediaTrack: ShortMediaTrack?, view: View) {
        // The null "disabled" entry is reported with type TEXT, so the listener gets a concrete
        // type for it.
        callback.onTrackClicked(mediaTrack, mediaTrack?.type2 ?: ShortMediaTrack.TrackType.TEXT)
    }

    // A non-audio item without any text track in the adapter is selected only when it is the "disabled" entry;
    // otherwise it is selected when the adapter holds a track with the same id.
    private fun isTrackSelected(item: ShortMediaTrack?): Boolean {
        return if (item?.type2 != ShortMediaTrack.TrackType.AUDIO && (getAdapterTracks()?.any { it.type2 == ShortMediaTrack.TrackType.TEXT } != true)) {
            item == null
        } else {
            // Example: an audio item with id "a2" is checked when the adapter's tracks include a
            // track with id "a2".
            getAdapterTracks()?.any { it.id == item?.id } ?: false
        }
    }

    /**
     * This is null when the holder has no bound adapter or the adapter is another type;
     * isTrackSelected then takes the first branch for any non-audio item, and returns false for
     * audio.
     */
    private fun getAdapterTracks() = (bindingAdapter as? TrackListAdapter)?.tracks

    private fun formatTrackName(mediaTrack: ShortMediaTrack): String {
        // A track without a language code gets only the translated undetermined label, and its
        // attribute labels are skipped.
        val languageCode = mediaTrack.languageCode ?: return DialogUtils.getTranslator().translate("sg.ui.iso.und")

        val formatLanguage = trackNameProvider.formatLanguage(languageCode).let {
            // If the formatter returns a blank name, the raw language code is shown instead.
            if (it.isBlank()) languageCode else it
        }

        return StringBuilder()
            .append(formatLanguage)
            .apply {
                // Example: the name "English" with labels translated to "Forced" and "SDH" gives
                // "English (Forced, SDH)". An empty label list joins to "", so no parentheses are
                // added.
                mediaTrack.trackAttributeLabels?.map { DialogUtils.getTranslator().translate(it) }?.joinToString()?.let {
                    if (it.isNotBlank()) append(" ($it)")
                }
            }
            .toString()

    }

    fun interface TrackClickListener {
        fun onTrackClicked(mediaTrack: ShortMediaTrack?, type: ShortMediaTrack.TrackType)
    }
}
