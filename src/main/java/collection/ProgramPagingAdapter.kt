/*
 * Pages ShortAssets into AssetViewHolders and supplies image sizing through ImageItem. A loaded
 * item is bound with its computed position in the list. A position with no item yet is collapsed
 * to zero size and recorded in emptyPositionList, which feeds the position count for later binds.
 * Every bind first restores full size, so a recycled holder can go from collapsed to shown.
 */
package collection

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.factory.ListType
import app.di.factory.isTabletOrPlayer
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.library.collection.countItemsBeforePosition
import listitems.DiffItem
import listitems.ImageItem
import listitems.bindItem
import livetv.LiveTvAdapter.AssetCallback

class ProgramPagingAdapter(diffCallback: DiffUtil.ItemCallback<ShortAsset>,
                           private val adapterCallback: AssetCallback,
                           private val adapterType: ListType,
                           private val queryCallback: (String) -> Unit,
                           override val recommendedWidth: Int,
                           override var imageType: AdapterImageType,
                           override val recommendedWidthForRegular: Int,
                           override val calculatedHeight: Int)
    : PagingDataAdapter<ShortAsset, AssetViewHolder>(diffCallback), ImageItem {
    /**
     * Positions currently collapsed. A position is removed once its item has loaded.
     */
    private val emptyPositionList = arrayListOf<Int>()

    /**
     * Undoes any earlier collapse by resetting visibility and size, since the holder may have been
     * hidden at another position.
     */
    private fun prepareItemView(view: View) = view.apply {
        visibility = View.VISIBLE
        layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    @LayoutRes
    private fun getItemLayoutRes() = ResourceIds.assetItem

    // Collapses the row of an item that is not loaded and remembers its position
    private fun hideEmptyItem(holder: AssetViewHolder, position: Int) {
        holder.itemView.apply {
            visibility = View.GONE
        }.run {
            layoutParams = (layoutParams as RecyclerView.LayoutParams)
                    .apply { height = 0; width = 0 }
        }.also {
            // The membership check keeps a position from being listed twice when it is hidden
            // again.
            if (position !in emptyPositionList) emptyPositionList.add(position)
        }
    }

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        prepareItemView(holder.itemView)

        // The snapshot is copied into DiffItems of type 1 on every bind, so the work grows with
        // the number of items.
        val items = snapshot().items

        val list = items.map { DiffItem(1, it) }
                .toMutableList()

        // getItem returns null while the item is not loaded yet. For PagingDataAdapter it also
        // counts as access, which can trigger loading.
        getItem(position)?.run {
            // Removed before counting, so this position is not treated as empty in its own
            // position calculation.
            emptyPositionList.remove(position)
            // The result becomes positionInList, which the holder uses to choose its layout.
            val positionInList = list.countItemsBeforePosition(1, position, emptyPositionList)
            val viewHolderData = AssetViewHolder.ChannelViewHolderData(this, queryCallback, positionInList, adapterType.isTabletOrPlayer())
            val liveAsset = DiffItem(1, viewHolderData)
            holder.bindItem(liveAsset, adapterCallback)
        } ?: hideEmptyItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder = AssetViewHolder(getItemLayoutRes(), parent, adapterType)
}
