package app.assets

import androidx.recyclerview.widget.DiffUtil

/** Rows are the same item when they show the same asset; their content also compares the check state and mode. */
object AssetDiffCallback : DiffUtil.ItemCallback<AssetListAdapter.ShortAssetSelectableData>() {
    override fun areItemsTheSame(
        oldItem: AssetListAdapter.ShortAssetSelectableData,
        newItem: AssetListAdapter.ShortAssetSelectableData,
    ): Boolean = oldItem.asset.id == newItem.asset.id

    override fun areContentsTheSame(
        oldItem: AssetListAdapter.ShortAssetSelectableData,
        newItem: AssetListAdapter.ShortAssetSelectableData,
    ): Boolean = oldItem == newItem
}
