package trackitems

import androidx.recyclerview.widget.DiffUtil
import listitems.DiffItem
import app.player.track.ShortMediaTrack

/**
 * Track rows are matched by id. Their contents also depend on whether each track is in its list's
 * active tracks.
 */
class TrackDiffCallback(
    private val oldItem: List<DiffItem<out Any?>>,
    private val newItem: List<DiffItem<out Any?>>,
    private val oldActiveTracks: List<ShortMediaTrack>,
    private val newActiveTracks: List<ShortMediaTrack>
) : DiffUtil.Callback() {
    /**
     * @return Returns the size of the old list.
     */
    override fun getOldListSize(): Int {
        return oldItem.size
    }

    /**
     * @return Returns the size of the new list.
     */
    override fun getNewListSize(): Int {
        return newItem.size
    }

    /**
     * Called by the DiffUtil to decide whether two object represent the same Item.
     *
     *
     * For example, if your items have unique ids, this method should check their id equality.
     *
     * @param oldItemPosition The position of the item in the old list
     * @param newItemPosition The position of the item in the new list
     * @return True if the two items represent the same object or false if they are different.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val itemOld = oldItem[oldItemPosition].data
        val itemNew = newItem[newItemPosition].data
        return if (itemOld is ShortMediaTrack) {
            // Tracks are matched by id only. Language and selection are checked in
            // areContentsTheSame.
            itemOld.id == (itemNew as? ShortMediaTrack)?.id
        } else if (itemOld is String) {
            itemOld == (itemNew as? String)
        } else {
            // Any other non-null old data matches any new item. Null old data matches only null
            // new data.
            itemOld != null || itemNew == null
        }
    }

    /**
     * Called by the DiffUtil when it wants to check whether two items have the same data.
     * DiffUtil uses this information to detect if the contents of an item has changed.
     *
     *
     * DiffUtil uses this method to check equality instead of [Object.equals]
     * so that you can change its behavior depending on your UI.
     * For example, if you are using DiffUtil with a
     * [RecyclerView.Adapter], you should
     * return whether the items' visual representations are the same.
     *
     *
     * This method is called only if [.areItemsTheSame] returns
     * `true` for these items.
     *
     * @param oldItemPosition The position of the item in the old list
     * @param newItemPosition The position of the item in the new list which replaces the
     * oldItem
     * @return True if the contents of the items are the same or false if they are different.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Non-track rows report a change whenever the count of active tracks differs. For example,
        // going from 1 to 2 active tracks rebinds every such row.
        val oldTrack = oldItem[oldItemPosition].data as? ShortMediaTrack ?: return oldActiveTracks.size == newActiveTracks.size
        val newTrack = newItem[newItemPosition].data as? ShortMediaTrack ?: return oldActiveTracks.size == newActiveTracks.size

        // Each side is checked against its own active list, so a row rebinds when only its
        // selection changes.
        val isOldSelected = oldActiveTracks.any { it.id == oldTrack.id }
        val isNewSelected = newActiveTracks.any { it.id == newTrack.id }

        return isOldSelected == isNewSelected && oldTrack.languageCode == newTrack.languageCode
    }
}
