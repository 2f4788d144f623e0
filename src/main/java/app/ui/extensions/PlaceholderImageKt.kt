package app.ui.extensions

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.images.PlaceholderType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy

/** A live thumbnail changes all the time, so it is fetched anew rather than read from the disk cache. */
fun ImageView.loadImage(url: String?, placeholder: PlaceholderType, builder: RequestBuilder<Drawable>.() -> Unit = {}) =
    loadImage(
        url,
        if (placeholder == PlaceholderType.LIVE_THUMBNAIL) DiskCacheStrategy.NONE else DiskCacheStrategy.ALL,
        null,
        builder,
    )

/** The url of the image to load into [view]; null when the server gave none. */
fun AssetImage.urlFromView(view: View): String? = url?.takeIf { it.isNotBlank() }

/** A grid cell fills its column; in a row the item takes [width]. */
fun View.setWidth(adapterType: AdapterType, width: Int) {
    val params = layoutParams ?: return
    params.width = if (adapterType == AdapterType.GRID) ViewGroup.LayoutParams.MATCH_PARENT else width
    layoutParams = params
}

/** Like [setWidth], and the view takes [height]. */
fun View.setHeight(adapterType: AdapterType, width: Int, height: Int) {
    val params = layoutParams ?: return
    params.width = if (adapterType == AdapterType.GRID) ViewGroup.LayoutParams.MATCH_PARENT else width
    params.height = height
    layoutParams = params
}

/**
 * Sizes an owner icon over [image]: a centred icon (a channel logo) may take the whole picture,
 * one in a corner or at an edge keeps the default overlay size.
 */
fun ImageView.applyOverlayPosition(
    verticalPosition: AssetOverlayVerticalPosition,
    horizontalPosition: AssetOverlayHorizontalPosition,
    image: View,
    defaultWidth: Int,
    defaultHeight: Int,
) {
    val params = layoutParams ?: return
    val centred = verticalPosition == AssetOverlayVerticalPosition.MIDDLE && horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE
    params.width = if (centred && image.width > 0) image.width else defaultWidth
    params.height = if (centred && image.height > 0) image.height else defaultHeight
    layoutParams = params
}
