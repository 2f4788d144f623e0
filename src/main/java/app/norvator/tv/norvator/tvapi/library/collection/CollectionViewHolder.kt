/*
 * Fills a collection tile from a ShortAsset. Both bind overloads funnel into bindItem with the
 * title shown, and a caller can use bindItem itself to hide the title. bindItem refreshes the
 * layout, binds labels, overlay and picture through the AssetViewHolder base, and sets a click
 * that opens the asset with row details read from the holder's current adapter.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.assets.AssetListAdapter
import app.assets.AssetViewHolder
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import common.CommonViewIds
import listitems.ListItem
import util.getScreenLabel
import java.util.Locale

/**
 * The plain tile of a collection row: picture, overlay, labels and title. A click opens the
 * asset's details, with the row's title and playlist when the adapter gives them.
 */
class CollectionViewHolder(
    parent: ViewGroup,
    viewType: Int,
    adapterType: AdapterType,
    private val locale: Locale? = null,
) : AssetViewHolder(parent, viewType, adapterType) {

    /**
     * Looked up once per holder. findViewById gives null when the inflated layout lacks an id,
     * which is why the title is used null-safely.
     */
    private val labelView = itemView.findViewById<TextView>(ViewIds.label)
    private val timeLabelView = itemView.findViewById<TextView>(CommonViewIds.timeLabel)
    private val title = itemView.findViewById<TextView>(ViewIds.title)

    /**
     * The callback and payloads are ignored, and the image type is the base class's
     * adapterImageType.
     */
    override fun bind(itemData: ShortAsset, callback: AssetListAdapter.NavCallback, payloads: List<Bundle>?) =
        bindItem(itemData, adapterImageType, false)

    fun bind(itemData: ShortAsset, imageType: AdapterImageType) = bindItem(itemData, imageType, false)

    fun bindItem(itemData: ShortAsset, imageType: AdapterImageType, hideTitle: Boolean) {
        refreshLayout()
        itemData.bindLabels(labelView, timeLabelView, locale)
        setOverlay(itemData)
        bindAsset(itemData, imageType, false)
        title?.apply {
            text = itemData.title
            // Setting isVisible to false sets GONE, so a hidden title takes no room.
            isVisible = !hideTitle
        }
        itemView.setOnClickListener {
            // The adapter is read at click time. When it is null or not a ListItem, the row title
            // and playlist are passed as null.
            val listItem = bindingAdapter as? ListItem
            ComponentNavigator.openAsset(context, context.getScreenLabel(), itemData, listItem?.rowTitle, false, listItem?.playlist)
        }
    }
}
