/*
 * Binds one CastAsset into a list item: a poster whose shape and image depend on the device kind,
 * plus an optional overlay icon. The image type decides two things. It sets the ratio written to
 * the poster's constraint layout params, and it sets which image is picked. The picked image falls
 * back from series images to asset images to the channel logo. The overlay icon is hidden first.
 * Its URL is then resolved in a coroutine through the AssetDataCollector, and the icon is shown
 * only when the overlay's isVisible flag is set.
 */
package app.cast.ui

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.di.ViewIds
import app.di.core.AssetDataCollector
import app.di.factory.resolveAssetImageUrl
import app.ui.extensions.loadImage
import app.helpers.bindScopeToView
import res.DimenRes
import app.ui.DateLabelFormatter
import app.ui.extensions.applyOverlayLayout
import app.ui.extensions.applyScaleType
import app.ui.extensions.isVisible
import kotlinx.coroutines.launch
import util.getFloatResource

class AssetViewHolder(itemView: View, private val assetDataCollector: AssetDataCollector) : RecyclerView.ViewHolder(itemView) {

    private val imageView = itemView.findViewById<AppCompatImageView>(ViewIds.poster_image)
    private val ownerIcon = itemView.findViewById<ImageView>(ViewIds.owner_icon)

    private fun imageType(): AssetImageType {
        return if (DateLabelFormatter.isTablet(itemView.context)) AssetImageType.LANDSCAPE else AssetImageType.PORTRAIT
    }

    /**
     * Reads the ratio from the float resource that matches imageType, so the poster's shape and
     * the picked image type always agree.
     */
    private fun imageRatio(): Float {
        return itemView.context.resources.getFloatResource(if (imageType() == AssetImageType.LANDSCAPE) DimenRes.landscape_image_ratio else DimenRes.portrait_image_ratio)
    }

    /**
     * The first non-null result wins: series images, then the asset's own images, then the channel
     * logo. Only the channel logo lookup ignores the device-based image type.
     */
    private fun pickImage(itemData: CastAsset): AssetImage? {
        return itemData.seriesAsset?.images?.getImageAndPickQuality(imageType())
                ?: itemData.asset.images.getImageAndPickQuality(imageType())
                ?: itemData.channel?.images?.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
    }

    fun bind(itemData: CastAsset) {
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val asset = itemData.asset
        val image = pickImage(itemData)

        (imageView.layoutParams as? ConstraintLayout.LayoutParams)?.dimensionRatio = imageRatio().toString()
        // The dimension ratio from imageRatio is written to the layout params just before loading.
        // The view takes its shape from the device type even when a channel logo was picked.
        imageView.loadImage(image.urlForViewOrNull(imageView), builder = { applyScaleType(ImageView.ScaleType.FIT_CENTER) })

        // Only the first overlay is used; any further overlays on the asset are ignored.
        if (asset.overlays.isNotEmpty()) {
            val overlay = asset.overlays.first()
            ownerIcon.applyOverlayLayout(overlay.horizontalPosition, overlay.verticalPosition, imageView)
            // Hidden before the asynchronous resolve, so a recycled holder does not keep showing
            // the previous item's icon while the new URL is fetched.
            ownerIcon.visibility = View.GONE
            ownerIcon.bindScopeToView().launch {
                val imageUrl = overlay.resolveAssetImageUrl(assetDataCollector, asset)
                ownerIcon.loadImage(imageUrl, builder = { applyScaleType(ImageView.ScaleType.FIT_CENTER) })
                ownerIcon.visibility = if (overlay.isVisible) View.VISIBLE else View.GONE
            }
        } else {
            // Needed for recycled holders that showed an overlay for an earlier item.
            ownerIcon.visibility = View.GONE
        }
    }

}
