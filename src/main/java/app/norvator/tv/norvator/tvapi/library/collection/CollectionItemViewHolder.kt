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
import app.norvator.tv.norvator.ds.loadSeriesSubtitle
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import common.CommonViewIds
import kotlinx.coroutines.launch
import listitems.ListItem
import listitems.TitleVisibility
import listitems.Tracked
import util.getScreenLabel
import java.util.Locale

/**
 * Row settings are read from bindingAdapter through the ListItem, Tracked and TitleVisibility
 * interfaces. An adapter that implements none of them gives no row title or playlist, shows title
 * and subtitle, and uses false for the grouping and deletable flags.
 */
class CollectionItemViewHolder(
    parent: ViewGroup,
    viewType: Int,
    adapterType: AdapterType,
    private val adapterImageType: AdapterImageType,
    private val locale: Locale?
) : AssetViewHolder(parent, viewType, adapterType) {

    private val labelView = itemView.findViewById<TextView>(ViewIds.label)
    private val timeLabelView = itemView.findViewById<TextView>(CommonViewIds.timeLabel)

    private val rankView = itemView.findViewById<TextView>(ViewIds.rank)

    private val title = itemView.findViewById<TextView>(ViewIds.title)
    private val subtitle = itemView.findViewById<TextView>(ViewIds.subtitle)

    override fun bind(itemData: ShortAsset, callback: AssetListAdapter.NavCallback, payloads: List<Bundle>?) {
        resetViews()
        itemData.bindLabels(labelView, timeLabelView, locale)
        setOverlay(itemData)
        bindAsset(itemData, adapterImageType, false)
        // Rank is 1-based and counts across the whole concatenated list, so
        // absoluteAdapterPosition 0 shows "1". Layouts without a rank view skip this.
        rankView?.text = (absoluteAdapterPosition + 1).toString()
        itemView.setOnClickListener { onItemClick(itemData, it) }
        // Text binding runs in viewScope because loadSeriesSubtitle suspends, so the title and
        // subtitle can appear after bind returns.
        viewScope.launch {
            bindTexts(itemData, false)
        }
    }

    private fun onItemClick(itemData: ShortAsset, view: View) {
        ComponentNavigator.openAsset(context, context.getScreenLabel(), itemData, rowTitle, true, playlist)

    }

    /**
     * These getters read the binding adapter on every access, so they see its current settings at
     * bind and click time.
     */
    private val playlist get() = (this.bindingAdapter as? ListItem)?.playlist
    private val rowTitle get() = (this.bindingAdapter as? ListItem)?.rowTitle
    private val seriesVodSubtitleProvider get() = (this.bindingAdapter as? Tracked)?.seriesVodSubtitleProvider
    private val hideSubtitle get() = (this.bindingAdapter as? TitleVisibility)?.hideSubtitle
    private val hideTitle get() = (this.bindingAdapter as? TitleVisibility)?.hideTitle
    private val isDeletable get() = (this.bindingAdapter as? ListItem)?.isDeletable ?: false
    private val isSeriesGrouped get() = (this.bindingAdapter as? Tracked)?.isSeriesGrouped ?: false

    private suspend fun bindTexts(shortAsset: ShortAsset, shouldHide: Boolean) {
        title?.apply {
            setText(shortAsset.title)
            isVisible = hideTitle != true && !shouldHide
        }
        subtitle?.apply {
            setText(loadSeriesSubtitle(shortAsset, isSeriesGrouped, isDeletable, seriesVodSubtitleProvider))

            // The subtitle is shown only when it is non-blank, not hidden by the adapter or
            // caller, and the asset is not a sport event.
            isVisible = (text.isNotBlank()) && hideSubtitle != true && !shouldHide && !shortAsset.sportEvent
        }
    }

    companion object {
        fun getLayoutRes(adapterImageType: AdapterImageType): Int {
            // Only PORTRAIT gets its own layout; every other image type uses the default
            // collection item.
            return if (adapterImageType == AdapterImageType.PORTRAIT) {
                ResourceIds.collectionItemPortrait
            } else {
                ResourceIds.collectionItem
            }
        }
    }
}
