/*
 * Feeds paged ShortAsset items into ShortViewHolder. For each position it looks up the asset id,
 * asks the callback to turn it into ShortsData, and binds that result. On attach it notifies the
 * callback first and then lets the holder start its progress ticker, and on detach it lets the
 * holder pause and stop.
 */
package app.shorts

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import diff.DiffCallbacks
import shorts.player.ShortsData

class ShortsAdapter(private val callback: ShortsCallback) : PagingDataAdapter<ShortAsset, ShortViewHolder>(DiffCallbacks) {

    private var muteOn: Boolean = false

    interface ShortsCallback {
        fun loadShort(assetId:String): ShortsData?
        fun onShortAttached()
    }

    /**
     * getItem returns null for unloaded placeholders, and in that case the holder is left unbound.
     */
    private fun getShortId(position: Int): String? = getItem(position)?.id

    override fun onBindViewHolder(holder: ShortViewHolder, position: Int) {
        // The modulo keeps the index in range, for example position 7 with 5 items reads item 2.
        getShortId(position % itemCount)?.let {
            holder.bind(callback.loadShort(it), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortViewHolder {
        return ShortViewHolder(parent)
    }

    override fun onViewAttachedToWindow(holder: ShortViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The callback runs before the holder starts its timer.
        callback.onShortAttached()
        holder.onAttached()
    }

    override fun onViewDetachedFromWindow(holder: ShortViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetached()
    }

    fun setMuteOn(on: Boolean) {
        muteOn = on
    }

    companion object {
        private const val TAG = "Shorts"
    }
}
