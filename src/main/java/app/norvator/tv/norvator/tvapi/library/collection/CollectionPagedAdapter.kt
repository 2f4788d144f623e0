/*
 * Shows short assets from a paged list, one grid or row item per asset, using
 * `CollectionViewHolder` for each one. The item layout is chosen from the image type. Item widths
 * and heights are computed once, at construction, by the `ItemSizeCalculator`. The owning screen
 * sets the mutable properties below (such as `isSeriesGrouped`, `playlist` and `isDeletable`)
 * after it creates the adapter. `DiffCallbacks` decides which items change when a new list is
 * submitted.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.paging.PagedListAdapter

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.ComponentFragment

import res.R

import app.seasonlabel.SeasonLabelProvider

import app.ui.sizing.ItemSizeCalculator

import diff.DiffCallbacks

import listitems.ImageItem
import listitems.ListItem
import listitems.Tracked

class CollectionPagedAdapter(
    override val imageType: AdapterImageType,
    private val adapterType: AdapterType,
    assetsItemSizeFinder: ItemSizeCalculator,
    override val seriesVodSubtitleProvider: SeasonLabelProvider
) : PagedListAdapter<ShortAsset, CollectionViewHolder>(DiffCallbacks), Tracked, ListItem, ImageItem {

    override var feedID: String? = null
    /**
     * These three sizes are read from the calculator only once, when the adapter is built, so
     * later changes to screen size are not picked up.
     */
    override val recommendedWidth: Int = assetsItemSizeFinder.getItemWidth()
    override val calculatedHeight: Int = assetsItemSizeFinder.getImageHeight()
    override val recommendedWidthForRegular: Int = assetsItemSizeFinder.getItemWidth(RenderType.Regular)
    override var feedPos: (() -> Int)? = null
    override var isDeletable: Boolean? = null
    override var rowTitle: String? = null
    override var mode: ComponentFragment.ListMode? = null
    override var isSeriesGrouped: Boolean = false
    override var playlist: String? = null

    private val adapterLayoutRes: Int
        /**
         * `LANDSCAPE` gets its own layout, and `CIRCLE` and `TILE` share the square layout. Every
         * other image type, such as `PORTRAIT`, falls back to the default layout.
         */
        @LayoutRes get() = when (imageType) {
            AdapterImageType.LANDSCAPE -> {
                R.layout.item_shortasset_landscape
            }
            AdapterImageType.CIRCLE, AdapterImageType.TILE -> {
                R.layout.item_shortasset_square
            }
            else -> {
                R.layout.item_shortasset
            }
        }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        // `getItem` can return null while a page is not yet loaded. In that case binding is
        // skipped for this position.
        getItem(position)?.also { holder.bind(it, imageType) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        // `viewType` is ignored, so every holder uses the same layout and adapter type.
        return CollectionViewHolder(parent, adapterLayoutRes, adapterType)
    }
}
