/*
 * Renders one navigation entry in an asset list. bind resets the layout, shows the asset title and
 * sets a click that forwards the item to the callback's onNavAsset.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.assets.AssetListAdapter
import app.assets.AssetViewHolder
import app.di.ResourceIds
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav

class NavViewHolder(
    parent: ViewGroup,
    viewType: Int,
    adapterType: AdapterType,
) : AssetViewHolder(
    parent,
    viewType,
    adapterType,
) {
    /**
     * Nullable, so a layout without the nav title view still binds and only skips the title.
     */
    private val titleView: TextView? = itemView.findViewById(ViewIds.navTitle)

    override fun bind(itemData: ShortAsset, callback: AssetListAdapter.NavCallback, payloads: List<Bundle>?) {
        refreshLayout()
        titleView?.text = itemData.title
        itemView.setOnClickListener {
            itemData.notifyNavClick(callback)
        }
    }

    /**
     * The safe cast keeps a click on a ShortAsset that is not a ShortNav a silent no-op instead of
     * throwing.
     */
    private fun ShortAsset.notifyNavClick(callback: AssetListAdapter.NavCallback) {
        (this as? ShortNav)?.let {
            callback.onNavAsset(it)
        }
    }

    companion object {
        fun getViewType() = ResourceIds.navItem
    }
}
