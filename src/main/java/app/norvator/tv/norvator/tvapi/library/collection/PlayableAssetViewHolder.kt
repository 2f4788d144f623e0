package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.assets.AssetListAdapter
import app.assets.AssetViewHolder
import app.di.ResourceIds
import app.di.ViewIds
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import listitems.Selectable
import listitems.ListItem
import util.playAsset

class PlayableAssetViewHolder(
    parent: ViewGroup,
    viewType: Int,
    adapterType: AdapterType,
    private val adapterImageType: AdapterImageType,
) : AssetViewHolder(parent, viewType, adapterType) {

    private val title: TextView? = itemView.findViewById(ViewIds.title)
    override fun bind(itemData: ShortAsset, callback: AssetListAdapter.NavCallback, payloads: List<Bundle>?) {
        refreshLayout()
        bindAsset(itemData, adapterImageType, false)
        itemView.setOnClickListener {
            openPlayer(itemData, it)
        }
        // Passing false leaves the selection flag as the only thing that can hide the title.
        bindTitleVisibility(itemData, false)
    }

    private fun openPlayer(itemData: ShortAsset, view: View) = context.playAsset(
        itemData,
        adapterContentId,
        PlayerStartingPoint.AUTOSTART
    )

    /**
     * This is null when the binding adapter is not a `ListItem`, and `playAsset` then receives
     * null.
     */
    private val adapterContentId: String?
        get() = (bindingAdapter as? ListItem)?.imageUrl
    private val adapterFlag: Boolean?
        get() = (bindingAdapter as? Selectable)?.isSelected

    private fun bindTitleVisibility(itemData: ShortAsset, shouldHide: Boolean) {
        title?.let { tvTitle ->
            tvTitle.text = itemData.title
            // A null flag, meaning the adapter is not `Selectable`, counts as not selected, so the
            // title is shown.
            tvTitle.isVisible = !(adapterFlag ?: false) && !shouldHide
        }
    }

    companion object {
        fun getViewType() = ResourceIds.playableAssetItem
    }
}
