/*
 * Fills one asset cell from a ShortAsset: picks the layout for the list type and position, loads
 * the best available image, then sets the title, label and click handlers. Live streams are bound
 * with the program view enabled. Any other asset first reports its id through queryCallback and is
 * then bound with the program view disabled.
 */
package collection

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import app.di.factory.AssetViewHolder as ChannelProgramViewHolder
import app.di.factory.ListType
import app.norvator.tv.norvator.ds.anyHasLiveThumbnail
import app.norvator.tv.norvator.ds.anyImage
import app.norvator.tv.norvator.ds.landscapeImage
import app.norvator.tv.norvator.ds.liveThumbnail
import app.ui.extensions.applyScaleType
import app.ui.extensions.loadImage
import app.helpers.toAssetLabel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.tvapi.library.collection.bindLabel
import app.ui.extensions.loadPlaceholder
import app.images.PlaceholderType
import app.ui.extensions.urlFromView
import listitems.DiffItem
import livetv.LiveTvAdapter.AssetCallback

class AssetViewHolder(@LayoutRes viewHolderLayout: Int,
                      parent: ViewGroup,
                      adapterType: ListType)
    : ChannelProgramViewHolder<AssetViewHolder.ChannelViewHolderData>(viewHolderLayout, parent, adapterType) {
    /**
     * positionInList may be null and is handed as is to applyLayout; positionInList and
     * isTabletOrPlayer are mutable.
     */
    data class ChannelViewHolderData(val asset: ShortAsset, val queryCallback: (String) -> Unit, var positionInList: Pair<Int, Int>?, var isTabletOrPlayer: Boolean)

    /**
     * Payloads are ignored, so every bind is a full rebind.
     */
    override fun bind(itemData: DiffItem<out ChannelViewHolderData>, callback: AssetCallback, payloads: List<Bundle>?) {
        bindData(itemData.data, callback)
    }

    override fun bindData(data: ChannelViewHolderData, callback: AssetCallback) {
        val asset = data.asset

        if (asset.isLiveStream) {
            bindProgram(asset, data, callback, false)
        } else {
            // Runs on every bind, so the same id is reported again each time a recycled cell shows
            // this asset.
            data.queryCallback(asset.id)
            bindProgram(asset, data, callback, true)
        }
    }

    private fun bindProgram(program: ShortAsset, data: ChannelViewHolderData, callback: AssetCallback, disableProgramView: Boolean) {
        // Layout is applied before the image and text are set, so they load into the final layout.
        applyLayout(adapterType, data.isTabletOrPlayer, data.positionInList)

        loadMainImage(program)
        bindAsset(program, data, callback, disableProgramView)
        title.text = program.title
        labelView.bindLabel(program.toAssetLabel())
        // Both listeners are replaced on each bind, so a recycled cell never reports the asset it
        // showed before.
        itemView.setOnClickListener { view -> onItemClick(callback, program, view) }
        // Returning true consumes the long press, so no ordinary click follows it.
        itemView.setOnLongClickListener { callback.onAssetLongClicked(program); true }
    }

    private fun onItemClick(callback: AssetCallback, program: ShortAsset, view: View) {
        callback.onItemClicked(program)
    }

    // Falls back from the live thumbnail to the landscape image, then to any image; a placeholder is shown when none exists
    private fun loadMainImage(asset: ShortAsset) {
        val image = asset.liveThumbnail() ?: asset.landscapeImage() ?: asset.anyImage()
        // The placeholder type comes from anyHasLiveThumbnail, separately from which image the
        // chain above found.
        val scaleType = if (anyHasLiveThumbnail(asset)) PlaceholderType.LIVE_THUMBNAIL else PlaceholderType.DEFAULT

        if (image != null) {
            // Once loading begins, the block sets CENTER_CROP, while the placeholder below uses
            // CENTER_INSIDE.
            mainImage!!.loadImage(image.urlFromView(mainImage), scaleType) {
                applyScaleType(ImageView.ScaleType.CENTER_CROP)
            }
        } else {
            mainImage?.loadPlaceholder(ImageView.ScaleType.CENTER_INSIDE)
        }
    }
}
