/*
 * Feeds a RecyclerView of discovery rows from the view model's row list, picking one of two holder
 * classes for each position. getItemViewType takes each row's style view type and adds
 * VIEW_TYPE_MODIFICATION at position 0 when the title row qualifies as an extended row.
 * onCreateViewHolder maps the values 0–4 and 5–9 back to the plain row holder and the title row
 * holder, and throws on any other value. onBindViewHolder wraps the row or title row with its
 * callbacks in a DiffItem, binds it, and for refreshable rows asks the listener to refresh, then
 * redraws the row. Both holder types hand the one shared view pool to their inner rv_items list.
 */
package app.norvator.tv.norvator.tvapi.discovery

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.norvator.tv.norvator.model.discovery.isInvalidForExtendedRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.getNow
import java.lang.ref.WeakReference
import listitems.BaseViewHolder
import listitems.DiffItem
import app.di.ViewIds
import discovery.DiscoveryViewModel

class DiscoveryRowAdapter(
        private val discoveryViewModel: DiscoveryViewModel,
        private val fragmentViewLifecycleOwner: LifecycleOwner,
        private val itemClickListener: WeakReference<ItemClickListener>,
        private val adapterCallback: WeakReference<DiscoveryTitleView.DiscoveryTitleCallback>
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    companion object {
        // Offset added to a row's view type when the first row is shown as an extended title row
        private const val VIEW_TYPE_MODIFICATION = 5
    }

    /**
     * Shared by the inner list of every holder, so item views can be reused across rows.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Implemented by the host. The adapter holds it weakly, so each call is skipped once the host
     * is gone.
     */
    interface ItemClickListener {
        fun onSeeAllButtonClick(discoveryRow: DiscoveryRow, deletableType: DeletableType? = null)
        fun onRowRefreshRequested(discoveryRow: DiscoveryRow, refreshItemCallback: (() -> Unit))
        fun onNavAssetClicked(navAssets: ShortNav)
    }

    override fun getItemCount(): Int {
        return discoveryViewModel.discoveryRowList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a style view type of 2 at position 0 with a qualifying title row gives 7, which
        // falls in the title holder's range. At any other position it stays 2.
        val jumpViewTypes = if (isExtendedRow(position)) VIEW_TYPE_MODIFICATION else 0
        return discoveryViewModel.discoveryRowList[position].style.viewType + jumpViewTypes
    }

    /**
     * Both getItemViewType and onBindViewHolder call this, so the holder type and the data bound
     * to it are chosen by the same test.
     */
    private fun isExtendedRow(position: Int): Boolean =
        position == 0 && !discoveryViewModel.discoveryTitleRow.isInvalidForExtendedRow()

    /**
     * Only the first row whose query matches is redrawn. When no row matches, indexOfFirst returns
     * -1 and nothing is notified.
     */
    fun notifyQueryChanged(query: String) {
        discoveryViewModel.discoveryRowList
            .indexOfFirst { query == it.query }.takeIf { it >= 0 }
            ?.let { notifyItemChanged(it) }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        val row = discoveryViewModel.discoveryRowList[position]
        // The removal is posted to the item view, so the model change and notifyItemRemoved run
        // after the current bind returns rather than inside it.
        val removeRowCallback: (DiscoveryRow) -> Unit = { discoveryRowForRemoval ->
            holder.itemView.post {
                removeRowFromModel(discoveryRowForRemoval)
            }
        }
        val navAssetCallback: (ShortNav) -> Unit = { navAssets ->
            itemClickListener.get()?.onNavAssetClicked(navAssets)
        }
        // The title row is bound only when this position is extended and the title row is
        // non-null. Otherwise the plain row at this position is bound.
        val discoveryRowData =
            discoveryViewModel.discoveryTitleRow?.takeIf { isExtendedRow(position) }?.let { rowForTitleView ->
                DiffItem(
                    DiscoveryTitleRowViewHolder.viewType.first(),
                    DiscoveryRowData(
                        rowForTitleView, discoveryViewModel, fragmentViewLifecycleOwner,
                        itemClickListener, removeRowCallback, navAssetCallback
                    )
                )
            } ?: run {
                DiffItem(
                    DiscoveryRowViewHolder.viewType.first(),
                    DiscoveryRowData(row, discoveryViewModel, fragmentViewLifecycleOwner, itemClickListener, removeRowCallback, navAssetCallback)
                )
            }

        // The cast drops the holder's type arguments, so one call binds either holder. The plain
        // row holder ignores the callback.
        @Suppress("UNCHECKED_CAST")
        (holder as BaseViewHolder<Any, Any>?)?.bind(discoveryRowData, adapterCallback)

        // A refresh is requested on every bind of a row whose refresh value is above zero.
        if (row.refresh > 0) {
            // Weak references keep the pending refresh callback from holding on to the row or to a
            // holder that has since been recycled.
            val rowRef = WeakReference(row)
            val holderRef = WeakReference(holder)

            itemClickListener.get()?.onRowRefreshRequested(row) {
                rowRef.get()?.lastRefreshTimestamp = getNow()
                // The position is read again when the refresh finishes, because the holder may
                // have moved since binding. NO_POSITION means the holder is detached, so no redraw
                // is posted.
                holderRef.get()?.let { refreshedHolder ->
                    refreshedHolder.absoluteAdapterPosition
                        .takeUnless { position -> position == RecyclerView.NO_POSITION }
                        ?.let { position ->
                            refreshedHolder.itemView.post {
                                this.notifyItemChanged(position)
                            }
                        }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> {
        return when {
            viewType in DiscoveryRowViewHolder.viewType -> {
                DiscoveryRowViewHolder(
                    DiscoveryRowView(parent.context).also {
                        // Spacing is chosen from the incoming view type, which for position 0 may
                        // already include the offset.
                        it.addItemSpacing(Style.isSmallSpaceStyle(viewType))
                    }, viewPool
                )
            }
            viewType in DiscoveryTitleRowViewHolder.viewType -> {
                DiscoveryTitleRowViewHolder(
                    DiscoveryTitleView(parent.context).also {
                        it.setSmallSpace(Style.isSmallSpaceStyle(viewType))
                    }, viewPool
                )
            }
            else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
        }
    }

    /**
     * The index is taken before removal so notifyItemRemoved reports the row's old position. A row
     * that is no longer in the list is ignored, so a second posted removal of the same row does
     * nothing.
     */
    private fun removeRowFromModel(discoveryRow: DiscoveryRow) {
        val idx = discoveryViewModel.discoveryRowList.indexOf(discoveryRow)
        if (idx == -1) return

        discoveryViewModel.removeDiscoveryRow(discoveryRow)
        notifyItemRemoved(idx)
    }

    class DiscoveryRowViewHolder(itemView: DiscoveryRowView, viewPool: RecyclerView.RecycledViewPool) :
            BaseViewHolder<DiffItem<DiscoveryRowData<DiscoveryRow>>, Any>(itemView) {

        /**
         * Reports a 1-based feed position: adapter position 0 gives 1.
         */
        private val getFeedPos = { absoluteAdapterPosition + 1 }

        init {
            itemView.findViewById<RecyclerView>(ViewIds.rv_items)
                    .setRecycledViewPool(viewPool)
        }

        companion object {
            /**
             * These values must match the style view types that getItemViewType can return. The
             * title holder covers the same five values shifted by VIEW_TYPE_MODIFICATION.
             */
            val viewType: List<Int> = listOf(0, 1, 2, 3, 4)
        }

        override fun bind(
            itemData: DiffItem<DiscoveryRowData<DiscoveryRow>>,
            callback: Any,
            payloads: List<Bundle>?
        ) {
            // When the wrapped row is null, nothing is bound and the view keeps its previous
            // content.
            itemData.data.data?.let { discoveryRow ->
                (itemView as DiscoveryRowView).bind(
                    discoveryRow,
                    itemData.data.discoveryViewModel,
                    itemData.data.fragmentViewLifecycleOwner,
                    itemData.data.itemClickListener,
                    itemData.data.removeRowCallback,
                    getFeedPos,
                    itemData.data.onNavAssetCallback,
                )
            }
        }
    }

    class DiscoveryTitleRowViewHolder(itemView: DiscoveryTitleView, viewPool: RecyclerView.RecycledViewPool) :
            BaseViewHolder<DiffItem<DiscoveryRowData<DiscoveryTitleRow>>,
                    WeakReference<DiscoveryTitleView.DiscoveryTitleCallback>>(itemView) {

        private val getFeedPos = { absoluteAdapterPosition + 1 }

        init {
            itemView.findViewById<RecyclerView>(ViewIds.rv_items)
                .setRecycledViewPool(viewPool)
        }

        companion object {
            val viewType: List<Int> = listOf(5, 6, 7, 8, 9)
        }

        override fun bind(
            itemData: DiffItem<DiscoveryRowData<DiscoveryTitleRow>>,
            callback: WeakReference<DiscoveryTitleView.DiscoveryTitleCallback>,
            payloads: List<Bundle>?
        ) {
            // With as?, binding is skipped instead of throwing when the item view is not a
            // DiscoveryTitleView.
            val data = itemData.data
            (itemView as? DiscoveryTitleView)?.bindData(data, callback, getFeedPos)
        }
    }
}
