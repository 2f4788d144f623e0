package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.assets.AssetListAdapter
import app.assets.AssetViewHolder
import app.di.ResourceIds
import app.di.ViewIds
import app.helpers.bindScopeToView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import kotlinx.coroutines.launch
import listitems.ListItem
import util.getScreenLabel
import widgets.WidgetIds
import java.util.Locale

/**
 * Its view type always comes from the companion's `viewType`, so this holder serves only the
 * sport-event item layout.
 */
class SportEventViewHolder(
    parent: ViewGroup,
    adapterType: AdapterType,
    private val locale: Locale?,
) : AssetViewHolder(
    parent,
    viewType,
    adapterType
) {
    private val title: TextView? = itemView.findViewById(ViewIds.title)
    private val labelView = itemView.findViewById<TextView>(ViewIds.label)
    private val timeLabelView = itemView.findViewById<TextView>(WidgetIds.timeLabel)
    private fun bindSportEvent(asset: ShortAsset) {
        refreshLayout()
        // The title is set inside the scope bound to the item view, so it may be applied after the
        // steps that follow.
        itemView.bindScopeToView().launch {
            applyTitle(asset)
        }
        // Labels use the `locale` given at construction; it may be null.
        asset.bindLabels(labelView, timeLabelView, locale)
        setOverlay(asset)
        bindAsset(asset, AdapterImageType.LANDSCAPE, false)
        itemView.setOnClickListener { v ->
            openAsset(asset, v)
        }
    }

    /**
     * This is null whenever the binding adapter is not a `ListItem`.
     */
    private fun getAdapterTitle(): String? {
        return (bindingAdapter as? ListItem)?.imageUrl
    }

    private fun getAdapterId(): String? {
        return (bindingAdapter as? ListItem)?.subtitle
    }

    private fun applyTitle(asset: ShortAsset) {
        title?.text = asset.title
    }

    override fun bind(itemData: ShortAsset, callback: AssetListAdapter.NavCallback, payloads: List<Bundle>?) =
        bindSportEvent(itemData)

    /**
     * `openAsset` passes null for the id and the title when the binding adapter is not a
     * `ListItem`.
     */
    private fun openAsset(itemData: ShortAsset, view: View) = ComponentNavigator.openAsset(
        context,
        context.getScreenLabel(),
        itemData, getAdapterId(), true, getAdapterTitle()
    )

    companion object {
        private val viewType = ResourceIds.sportEventItem

        fun getViewType() = viewType
    }
}
