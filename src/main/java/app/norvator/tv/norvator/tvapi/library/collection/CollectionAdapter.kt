/*
 * Adapter for one row of short assets. Each position's view type is a layout resource id: a
 * placeholder layout for PlaceholderAsset items, a regular layout otherwise, chosen by the image
 * type. onCreateViewHolder passes that id on to CollectionViewHolder, and binding gives the holder
 * the item, the image type and a flag that can hide the last cell's title. Item sizes come from
 * the size calculator once, at construction. The row settings declared as var start as null or
 * false until other code assigns them.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.di.ResourceIds
import app.seasonlabel.SeasonLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.ui.sizing.ItemSizeCalculator
import diff.DiffCallbacks
import listitems.ImageItem
import listitems.LibraryFilter
import listitems.ListItem
import listitems.Tracked

class CollectionAdapter(
    override val imageType: AdapterImageType,
    private val adapterType: AdapterType,
    assetsItemSizeFinder: ItemSizeCalculator,
    private val numberOfElementsPerCollection: Int,
    override val collectionRow: CollectionRow,
    override val seriesVodSubtitleProvider: SeasonLabelProvider,
    override val showMoreClickListener: (LibraryFilterComponent) -> Unit
) :
    ListAdapter<ShortAsset, CollectionViewHolder>(DiffCallbacks),
    Tracked, ListItem, ImageItem, LibraryFilter {

    /**
     * These are vals set once when the adapter is built, so a later change in the calculator's
     * results does not reach this adapter.
     */
    override val recommendedWidth = assetsItemSizeFinder.getItemWidth()
    override val calculatedHeight = assetsItemSizeFinder.getImageHeight()
    override val recommendedWidthForRegular = assetsItemSizeFinder.getItemWidth(RenderType.Regular)

    /**
     * getItemViewType returns these ids directly, so the viewType handed to onCreateViewHolder is
     * one of them, never a small index. CIRCLE and TILE share a layout, and every other type,
     * PORTRAIT included, falls to the default.
     */
    private val itemLayout
        get() = when (imageType) {
            AdapterImageType.LANDSCAPE -> ResourceIds.itemLandscape
            AdapterImageType.CIRCLE, AdapterImageType.TILE -> ResourceIds.itemTile
            else -> ResourceIds.item
        }


    private val placeholderLayout
        get() = when (imageType) {
            AdapterImageType.LANDSCAPE -> ResourceIds.itemLandscapePlaceholder
            AdapterImageType.CIRCLE, AdapterImageType.TILE -> ResourceIds.itemTilePlaceholder
            else -> ResourceIds.itemPlaceholder
        }



    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is PlaceholderAsset) placeholderLayout else itemLayout
    }

    override var isSeriesGrouped: Boolean = false

    override var isDeletable: Boolean? = null
    override var feedPos: (() -> Int)? = null
    override var mode: ComponentFragment.ListMode? = null
    override var rowTitle: String? = null
    override var feedID: String? = null
    override var playlist: String? = null

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        // The title is hidden only on the last position, and only when the item count equals
        // numberOfElementsPerCollection and that limit is not -1. With a limit of 10, a list of 10
        // hides the title at position 9, while a list of 8 hides none.
        val hideTitle = numberOfElementsPerCollection != -1 && position == itemCount - 1 && numberOfElementsPerCollection == itemCount
        getItem(position).let { item ->
            holder.bindItem(item, imageType, hideTitle)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        return CollectionViewHolder(parent, viewType, adapterType)
    }
}
