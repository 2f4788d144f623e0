/*
 * Turns a list of downloads plus the list state (grouping flag, mode, selection, progress and grid
 * layout) into the rows the `RecyclerView` shows. Every setter stores its value and calls
 * `refresh`. `refresh` rebuilds all rows and dispatches a `DiffUtil` diff whose row identity is
 * the row's download id. Row events come back through the internal `Listener`, which forwards them
 * to the screen's `ClickListener` under different method names. The selection is a map from
 * download id to Boolean that the screen can read, merge into, restore or clear.
 */
package downloads.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di3.Translator
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.tvapi.ComponentFragment.ListMode
import listitems.DiffItem
import listitems.ImageItem
import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * The list of downloads. Without series grouping a series shows as one row (with its episode
 * count) that opens the series; with it every download has its own row. Holds the progress of the
 * running downloads, the list mode (normal or edit) and, in edit mode, which downloads are selected.
 */
class DownloadsListAdapter(
    private val iconHeight: Int,
    override val imageType: AdapterImageType,
    private val clickListener: ClickListener,
    private val translator: Translator,
    private val isTablet: Boolean,
    private val itemWidth: Int,
    private val horizontalSpacing: Int,
) : RecyclerView.Adapter<DownloadItemViewHolder>(), ImageItem {

    /** What the screen is told: taps, long presses, the download action, and the selection of rows. */
    interface ClickListener {
        fun onItemClick(offlineDownload: DownloadItem, currentState: Boolean, isSeriesGroupingEnabled: Boolean)
        fun onGroupClick(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean)
        fun onTitleClick(title: String, item: DownloadItem)
        /**
         * Receives the download of each shown row and returns the id-to-selected entries that
         * `selectAll` merges into the selection.
         */
        fun onSelectionMap(items: List<DownloadItem>, isSeriesGroupingEnabled: Boolean): HashMap<String, Boolean>
        fun onLongClick(offlineDownload: DownloadItem, currentState: Boolean, isSeriesGroupingEnabled: Boolean)
    }

    /** What the rows report. */
    interface Listener {
        fun onItemClick(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean)
        fun onItemSelect(item: DownloadItem, selected: Boolean, isSeriesGroupingEnabled: Boolean)
        fun onItemLongClick(item: DownloadItem, selected: Boolean, isSeriesGroupingEnabled: Boolean)
        fun onDownloadClick(title: String, item: DownloadItem)
    }

    /**
     * Maps row events onto the screen's callbacks: an item click becomes `onGroupClick`, a select
     * becomes `onItemClick`, and a download tap becomes `onTitleClick`.
     */
    private val listener = object : Listener {
        override fun onItemClick(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean) =
            clickListener.onGroupClick(item, isSeriesGroupingEnabled)

        override fun onItemSelect(item: DownloadItem, selected: Boolean, isSeriesGroupingEnabled: Boolean) =
            clickListener.onItemClick(item, selected, isSeriesGroupingEnabled)

        override fun onItemLongClick(item: DownloadItem, selected: Boolean, isSeriesGroupingEnabled: Boolean) =
            clickListener.onLongClick(item, selected, isSeriesGroupingEnabled)

        override fun onDownloadClick(title: String, item: DownloadItem) = clickListener.onTitleClick(title, item)
    }

    private var downloads: List<DownloadItem> = emptyList()
    private var groupingEnabled = false
    private var mode = ListMode.NORMAL
    /**
     * Keyed by download id. A missing entry and a `false` entry both mean not selected, since rows
     * test `selection[id] == true`.
     */
    private var selection = HashMap<String, Boolean>()
    /**
     * Percent done by download id. A download without an entry gets a null `progressState`.
     */
    private var progressMap = HashMap<String, Int>()
    private var gridMode = false

    /** The rows, as shown. */
    var items: List<DiffItem<DownloadItemViewHolder.DownloadHolderData>> = emptyList()
        /**
         * Replaced as a whole by `refresh`, never changed in place.
         */
        private set

    override val recommendedWidthForRegular: Int get() = itemWidth
    override val calculatedHeight: Int get() = iconHeight
    override val recommendedWidth: Int get() = horizontalSpacing

    fun isGroupingEnabled(): Boolean = groupingEnabled

    fun setItems(downloads: List<DownloadItem>, isSeriesGroupingEnabled: Boolean) {
        this.downloads = downloads
        groupingEnabled = isSeriesGroupingEnabled
        refresh()
    }

    fun setProgressMap(map: HashMap<String, Int>) {
        progressMap = map
        refresh()
    }

    fun setGridMode(isGrid: Boolean) {
        gridMode = isGrid
        refresh()
    }

    fun setMode(mode: ListMode) {
        this.mode = mode
        // Leaving edit mode drops the selection, so the next edit mode starts empty.
        if (mode == ListMode.NORMAL) selection.clear()
        refresh()
    }

    /**
     * Returns the live map, not a copy. It stops tracking the adapter once `restoreSelection`
     * swaps in a new map.
     */
    fun getSelection(): HashMap<String, Boolean> = selection

    /** Marks the downloads of [map] (download id to selected). */
    fun setSelection(map: Map<String, Boolean>) {
        // Merges: ids absent from `map` keep their state, and `false` entries unselect.
        selection.putAll(map)
        refresh()
    }

    fun restoreSelection(map: HashMap<String, Boolean>) {
        // Copied, so later changes to the caller's map don't reach the adapter.
        selection = HashMap(map)
        refresh()
    }

    fun selectAll() {
        // Passes only the shown rows. Without grouping that means the first download of each
        // series, and the result decides what gets selected.
        selection.putAll(clickListener.onSelectionMap(items.map { it.data.item.downloadStream }, groupingEnabled))
        refresh()
    }

    fun clearSelection() {
        selection.clear()
        refresh()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadItemViewHolder =
        DownloadItemViewHolder(parent, translator, isTablet)

    override fun onBindViewHolder(holder: DownloadItemViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    /** Rebuilds the rows from the downloads and the list state, and updates what changed. */
    private fun refresh() {
        // When the flag is set, every download gets its own row with a count of 1. Otherwise the
        // key is the series id for a series asset that has one, and the download id for anything
        // else. For example, [S1e1, movie M, S1e2] gives [S1e1 (count 2), M (count 1)].
        val rows = if (groupingEnabled) {
            downloads.map { DownloadsAdapterItem(it, it.download.asset.isSeries, 1) }
        } else {
            // One row per series (its first download), in the order the series first appear.
            downloads.groupBy { it.download.asset.seriesId?.takeIf { _ -> it.download.asset.isSeries } ?: it.download.id }
                .values.map { group -> DownloadsAdapterItem(group.first(), group.first().download.asset.isSeries, group.size) }
        }
        // `positionInList` pairs the index with the row count; the second of three rows gets (1,
        // 3). The stable id is the hash of the download id.
        val newItems = rows.mapIndexed { index, row ->
            val id = row.downloadStream.download.id
            DiffItem(VIEW_TYPE_DOWNLOAD, DownloadItemViewHolder.DownloadHolderData(
                item = row,
                mode = mode,
                selected = selection[id] == true,
                progressState = progressMap[id],
                positionInList = index to rows.size,
                isGrid = gridMode,
                isSeriesGroupingEnabled = groupingEnabled,
            ), id = id.hashCode())
        }
        val old = items
        // Set before the diff is dispatched, because the notify calls it triggers make the view
        // bind from `items`, which must already hold the new rows.
        items = newItems
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            // Rows match on the download id of the download they show. Their contents are compared
            // with `equals` on the holder data, so a change of mode, selection, progress, position
            // or layout rebinds the row.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition].data.item.downloadStream.download.id == newItems[newPosition].data.item.downloadStream.download.id
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition].data == newItems[newPosition].data
        }).dispatchUpdatesTo(this)
    }

    companion object {
        /**
         * The only view type the adapter reports.
         */
        const val VIEW_TYPE_DOWNLOAD = 1
    }
}
