/*
 * Feeds CastAsset items into AssetViewHolder rows for a RecyclerView and reports clicks by adapter
 * position. When a row is created, its poster height is capped to a dimension resource once the
 * parent has been measured. The holder then sets the ratio again on each bind. New lists arrive
 * through submitAssets, which diffs them against the held copy using AssetDiffCallback and then
 * replaces that copy.
 */
package app.cast.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.di.LayoutIds
import app.di.ViewIds
import app.di.core.AssetDataCollector
import res.DimenRes
import app.ui.extensions.afterMeasured
import app.ui.extensions.inflate

internal class CastAssetAdapter(
        private val assetDataCollector: AssetDataCollector,
        private val itemClick: (position: Int) -> Unit,
) : RecyclerView.Adapter<AssetViewHolder>() {

    /**
     * Adapter-owned copy: submitAssets copies the caller's items in rather than keeping a
     * reference to the caller's list.
     */
    private val assets = arrayListOf<CastAsset>()

    override fun getItemCount(): Int = assets.size

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        holder.bind(assets[position])

        // The position is read at click time rather than captured at bind, because items can move
        // after binding. NO_POSITION means the holder no longer maps to an item, so the click is
        // dropped.
        holder.itemView.setOnClickListener { view ->
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                onItemClicked(currentPosition, view)
            }
        }
    }

    private fun onItemClicked(position: Int, view: View) {
        itemClick.invoke(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
        val view = parent.inflate(LayoutIds.item_asset_on_detail)
        val imageView = view.findViewById<AppCompatImageView>(ViewIds.poster_image)
        applyPosterRatio(parent, imageView)

        return AssetViewHolder(view, assetDataCollector)
    }

    private fun applyPosterRatio(parent: ViewGroup, imageView: AppCompatImageView) {
        val params = imageView.layoutParams as ConstraintLayout.LayoutParams
        val maxHeight = parent.context.resources.getDimensionPixelSize(DimenRes.cast_poster_max_height)

        // Cap the poster height to the maximum and derive the width from its ratio
        parent.afterMeasured {
            // Example: with a max height of 300 px and a dimensionRatio of "0.67", a taller parent
            // gives a height of 300 and a width of 201. A shorter parent leaves the inflated
            // params unchanged. The ratio string must parse as a plain float, or toFloat throws.
            if (parent.height > maxHeight) {
                params.height = maxHeight
                params.width = ((maxHeight * params.dimensionRatio.toFloat())).toInt()
            }
        }

        imageView.layoutParams = params
    }

    fun submitAssets(assets: ArrayList<CastAsset>) {
        // The diff runs against the held list before it is replaced, so the old and new sizes and
        // positions match what the RecyclerView currently shows.
        val diffResult = DiffUtil.calculateDiff(AssetDiffCallback(this.assets, assets))
        diffResult.dispatchUpdatesTo(this)

        this.assets.clear()
        this.assets.addAll(assets)
    }

    class AssetDiffCallback(
            private val oldList: ArrayList<CastAsset>,
            private val newList: List<CastAsset>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * Example: an old and a new item with the same channel id but different asset ids count as
         * the same item and may be treated as a move or change, not a remove plus insert.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList.getOrNull(oldItemPosition)
            val newItem = newList.getOrNull(newItemPosition)

            // Same item when either the channel ids or the asset ids match
            return !(oldItem?.channel?.id != newItem?.channel?.id && oldItem?.asset?.id != newItem?.asset?.id)
        }

        /**
         * Only the asset id is compared, so changes to any other field do not mark an item as
         * changed through this diff.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList.getOrNull(oldItemPosition)?.asset
            val newItem = newList.getOrNull(newItemPosition)?.asset

            return oldItem?.id == newItem?.id
        }
    }

}
