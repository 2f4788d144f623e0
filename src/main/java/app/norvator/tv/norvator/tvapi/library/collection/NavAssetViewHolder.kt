package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.assets.AssetListAdapter
import app.assets.AssetViewHolder
import app.di.ResourceIds
import app.di.ViewIds
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav

/**
 * A navigation tile of a row (a ShortNav): its picture and title; a click hands the tile to the
 * row's [AssetListAdapter.NavCallback], which opens what it points at.
 */
class NavAssetViewHolder(
    parent: ViewGroup,
    adapterType: AdapterType,
    viewType: Int,
    rowTitle: String?,
    renderType: RenderType?,
) : AssetViewHolder(parent, viewType, adapterType) {

    private val titleView: TextView? = itemView.findViewById(ViewIds.title)

    override fun bind(itemData: ShortAsset, callback: AssetListAdapter.NavCallback, payloads: List<Bundle>?) {
        refreshLayout()
        bindAsset(itemData, adapterImageType, false)
        titleView?.text = itemData.title
        itemView.setOnClickListener {
            (itemData as? ShortNav)?.let { callback.onNavAsset(it) }
        }
    }

    companion object {
        fun viewType() = R.layout.item_nav_asset

        fun tileViewType() = ResourceIds.itemTile
    }
}
