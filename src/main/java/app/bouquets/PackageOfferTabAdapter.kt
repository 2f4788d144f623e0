/*
 * Turns a list of offer tabs into pages, each a grid of that tab's assets. The outer adapter looks
 * up the tab by position and passes its content to the holder, which sets up layout and spacing
 * once at creation and attaches a new inner adapter on every bind.
 */
package app.bouquets

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.packages.PackageOfferTabModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.di.IntegerIds
import app.di.ResourceIds
import app.ui.extensions.inflate
import spacing.SpacingItemDecoration
import util.getSpaceHalf

class PackageOfferTabAdapter(
        private val tabs: List<PackageOfferTabModel>
) : RecyclerView.Adapter<PackageOfferTabAdapter.TabViewHolder>() {

    override fun getItemCount() = tabs.size

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val tab = tabs[position]
        holder.bindAssets(tab.content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TabViewHolder(parent)

    class TabViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(ResourceIds.packageOfferTabGrid)) {

        // The inflated layout's root view is the grid itself
        private val recyclerView = itemView as RecyclerView

        init {
            // The column count comes from an integer resource, so it can differ per device
            // configuration.
            val spanCount = recyclerView.context.resources.getInteger(IntegerIds.packageOfferSpanCount)
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount)
            recyclerView.addItemDecoration(SpacingItemDecoration(recyclerView.context.getSpaceHalf(), recyclerView = recyclerView))
        }

        fun bindAssets(assets: List<ShortAsset>) {
            // Replacing the adapter on each bind keeps a recycled holder from showing a previous
            // tab's assets.
            recyclerView.adapter = FilterDividerDecoration(assets)
        }
    }
}
