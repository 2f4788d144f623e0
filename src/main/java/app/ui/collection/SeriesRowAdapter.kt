/*
 * Lists collection rows, each drawn by a SearchCollectionRowView. Each row view is bound with the
 * row's position as its id, plus its label, assets and image type; null fields become empty values
 * and portrait. All row holders share one recycled view pool for their inner asset lists. Rows
 * slide in from the left when the view model asks for animation. Diffing treats rows as the same
 * item when label and asset list match, and compares them in full for content.
 */
package app.ui.collection

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.ui.extensions.prepareView

class SeriesRowAdapter(
        private val model: LiveTvViewModel,
        private val onNavAssetCallback: (ShortNav) -> Unit
) : ListAdapter<CollectionRow, SeriesRowAdapter.CollectionRowViewHolder>(CollectionRowDiffCallback()) {

    private val viewPool = RecyclerView.RecycledViewPool()

    private fun startItemAnimation(itemView: View) {
        val animation = AnimationUtils.loadAnimation(itemView.context, android.R.anim.slide_in_left)
        itemView.startAnimation(animation)
    }


    // Item view type is the ordinal of the row's image type (portrait when missing).
    override fun getItemViewType(position: Int): Int = (getItem(position).imageType ?: AdapterImageType.PORTRAIT).ordinal

    override fun onBindViewHolder(holder: CollectionRowViewHolder, position: Int) {
        val item = getItem(position)
        // The position becomes the row's id, which keys its saved scroll state, so the state
        // follows the position rather than the row content.
        holder.bind(position, item.label ?: "", item.assets ?: listOf(), item.imageType ?: AdapterImageType.PORTRAIT)

        if (model.shouldAnimateItems)
            startItemAnimation(holder.itemView)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionRowViewHolder {
        // viewType is not used here; each holder gets a new row view with the view model's season
        // label provider.
        return CollectionRowViewHolder(model, SearchCollectionRowView(model.seriesVodSubtitleProvider, this.onNavAssetCallback, parent.context), viewPool)
    }

    class CollectionRowDiffCallback : DiffUtil.ItemCallback<CollectionRow>() {

        /**
         * Rows with equal label and assets count as the same item even if other fields such as
         * imageType differ; areContentsTheSame then decides whether they changed.
         */
        override fun areItemsTheSame(oldItem: CollectionRow, newItem: CollectionRow): Boolean = oldItem.label == newItem.label && oldItem.assets == newItem.assets

        override fun areContentsTheSame(oldItem: CollectionRow, newItem: CollectionRow): Boolean = oldItem == newItem

    }

    class CollectionRowViewHolder(model: LiveTvViewModel, itemView: SearchCollectionRowView, viewPool: RecyclerView.RecycledViewPool) : RecyclerView.ViewHolder(itemView) {

        private val recyclerView: RecyclerView = itemView.findViewById(ViewIds.section_assets)
        private val model = model

        init {
            // Nested rows share one view pool.
            recyclerView.setRecycledViewPool(viewPool)
            itemView.prepareView()
        }

        fun bind(id: Int, title: String, assets: List<ShortAsset>, adapterImageType: AdapterImageType) {
            (itemView as SearchCollectionRowView).bind(id, model, title, assets, adapterImageType)
        }
    }
}
