/*
 * Loads asset images and overlay badges into ImageViews with Glide, showing a font-icon
 * placeholder while an image loads or when there is no URL. showOverlay takes an asset's first
 * overlay, positions the view through applyOverlayLayout, and hides it. It then resolves the
 * overlay URL in a coroutine, loads it through loadImage, and shows the view only when neither
 * position is HIDDEN. applyScaleType attaches a listener that sets the scale type when a resource
 * is ready, so the placeholder and the real image can use different scale types.
 */
package app.ui.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import app.di.core.AssetDataCollector
import app.glide.AppRequestBuilder
import app.ui.extensions.loadImage
import app.di.factory.resolveAssetImageUrl
import kotlinx.coroutines.launch
import theme.ColorRes
import res.DimenRes
import app.di.DrawableIds
import app.helpers.bindScopeToView
import tv.norvator.norvator_components.FontDrawable
import tv.norvator.norvator_components.fontDrawable

/**
 * The cast to Drawable? selects the Drawable overload of Glide's error, so no error drawable is
 * set.
 */
fun <T> RequestBuilder<T>.clearError(): RequestBuilder<T> = error(null as Drawable?)

/**
 * Builds the placeholder as a font glyph, coloured and sized from the placeholder resources; each
 * call creates a new drawable.
 */
fun createFontDrawable(context: Context): FontDrawable = context.fontDrawable("e96f") {
    color(ContextCompat.getColor(context, ColorRes.placeholderIconColor))
    size(context.resources.getDimensionPixelSize(DimenRes.placeholderIconSize))
}

/**
 * Glide takes the drawable itself as the model; the scale type is applied only once the resource
 * is ready, through applyScaleType.
 */
fun ImageView.loadPlaceholder(scaleType: ScaleType): RequestBuilder<Drawable> =
    Glide.with(context).load(createFontDrawable(context)).applyScaleType(scaleType)

/**
 * A null overlay counts as not visible, and so does a HIDDEN position on either axis.
 */
val AssetOverlay?.isVisible: Boolean
    get() = this != null &&
        horizontalPosition != AssetOverlayHorizontalPosition.HIDDEN &&
        verticalPosition != AssetOverlayVerticalPosition.HIDDEN

/**
 * The builder lambda runs after the defaults, so it can override them, and the listener is added
 * after it.
 */
fun ImageView.loadImage(
    url: String?,
    diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
    listener: RequestListener<Drawable>? = null,
    builder: RequestBuilder<Drawable>.() -> Unit = {},
) {
    // A null, empty or whitespace URL loads only the placeholder; listener and builder are then
    // ignored.
    if (url.isNullOrBlank())
        loadPlaceholder(ScaleType.CENTER_INSIDE).into(this)
    else {
        // The memory cache is skipped on every load, and the disk cache follows diskCacheStrategy
        // (default ALL). The placeholder request is the thumbnail, so it shows until the full
        // image arrives; each request carries its own scale-type listener.
        Glide.with(context)
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(diskCacheStrategy)
            .thumbnail(loadPlaceholder(ScaleType.CENTER_INSIDE))
            .apply(builder)
            .addListener(listener)
            .into(this)
    }
}

fun ImageView.showOverlay(
    assetDataCollector: AssetDataCollector,
    asset: ShortAsset,
) {
    // Only the first overlay is used; with none, the view is left untouched.
    val overlay = asset.overlays.firstOrNull() ?: return
    // The layout is applied before loading, so the view is already positioned while it is hidden.
    applyOverlayLayout(overlay.horizontalPosition, overlay.verticalPosition)
    // The view stays hidden while the URL is resolved, so the old content or the placeholder does
    // not flash.
    visibility = View.GONE
    bindScopeToView().launch {
        val imageUrl = overlay.resolveAssetImageUrl(assetDataCollector, asset)
        loadImage(imageUrl) { applyScaleType(ScaleType.FIT_CENTER) }
        // Visibility is set once the load has started, not when it finishes; a HIDDEN axis keeps
        // the view GONE.
        visibility = if (overlay.isVisible) View.VISIBLE else View.GONE
    }
}

/**
 * Both callbacks return false, so Glide still delivers the resource or error to the target. Only
 * ImageViewTarget targets get the scale type. When the thumbnail and the main request each carry
 * one, the view ends with the scale type of whichever resource arrived last.
 */
fun <T> RequestBuilder<T>.applyScaleType(scaleType: ScaleType): RequestBuilder<T> {
    return addListener(object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>,
            isFirstResource: Boolean,
        ): Boolean = false

        override fun onResourceReady(
            resource: T & Any,
            model: Any,
            target: Target<T>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            if (target is ImageViewTarget<*>) {
                (target.view as ImageView).scaleType = scaleType
            }
            return false
        }
    })
}

/**
 * Maps the nine combinations of LEFT, MIDDLE or RIGHT with TOP, MIDDLE or BOTTOM to a foreground
 * drawable; for example, RIGHT with BOTTOM gives overlayBottomRight. A null imageView does
 * nothing.
 */
private fun applyForeground(
    imageView: AppCompatImageView?,
    verticalPosition: AssetOverlayVerticalPosition,
    horizontalPosition: AssetOverlayHorizontalPosition,
    context: Context,
) {
    if (imageView != null) {
        val drawableId = when {
            horizontalPosition == AssetOverlayHorizontalPosition.LEFT && verticalPosition == AssetOverlayVerticalPosition.TOP -> DrawableIds.overlayTopLeft
            horizontalPosition == AssetOverlayHorizontalPosition.RIGHT && verticalPosition == AssetOverlayVerticalPosition.TOP -> DrawableIds.overlayTopRight
            horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE && verticalPosition == AssetOverlayVerticalPosition.TOP -> DrawableIds.overlayTopCenter

            horizontalPosition == AssetOverlayHorizontalPosition.LEFT && verticalPosition == AssetOverlayVerticalPosition.MIDDLE -> DrawableIds.overlayMiddleLeft
            horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE && verticalPosition == AssetOverlayVerticalPosition.MIDDLE -> DrawableIds.overlayMiddleCenter
            horizontalPosition == AssetOverlayHorizontalPosition.RIGHT && verticalPosition == AssetOverlayVerticalPosition.MIDDLE -> DrawableIds.overlayMiddleRight

            horizontalPosition == AssetOverlayHorizontalPosition.LEFT && verticalPosition == AssetOverlayVerticalPosition.BOTTOM -> DrawableIds.overlayBottomLeft
            horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE && verticalPosition == AssetOverlayVerticalPosition.BOTTOM -> DrawableIds.overlayBottomCenter
            horizontalPosition == AssetOverlayHorizontalPosition.RIGHT && verticalPosition == AssetOverlayVerticalPosition.BOTTOM -> DrawableIds.overlayBottomRight

            else -> null
        }
        // With a HIDDEN axis no branch matches, so the existing foreground is kept.
        if (drawableId != null) {
            imageView.foreground = ContextCompat.getDrawable(context, drawableId)
        }
    }
}

/**
 * Converts each position into a ConstraintLayout bias. For example, MIDDLE with BOTTOM gives
 * horizontal 0.5 and vertical 1.0, centring the view along the bottom of its constraints.
 */
fun ImageView.applyOverlayLayout(
    horizontalPosition: AssetOverlayHorizontalPosition,
    verticalPosition: AssetOverlayVerticalPosition,
    imageView: AppCompatImageView? = null,
) {
    // This cast throws if the view's parent params are not ConstraintLayout.LayoutParams.
    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
    // This only ever hides the view; making it visible again is up to the caller, as showOverlay
    // does.
    if (horizontalPosition == AssetOverlayHorizontalPosition.HIDDEN ||
        verticalPosition == AssetOverlayVerticalPosition.HIDDEN
    ) {
        visibility = View.GONE
    }

    // A hidden position keeps the current bias
    val imageHorizontalPos = when (horizontalPosition) {
        AssetOverlayHorizontalPosition.LEFT -> 0.0f
        AssetOverlayHorizontalPosition.MIDDLE -> 0.5f
        AssetOverlayHorizontalPosition.RIGHT -> 1.0f
        AssetOverlayHorizontalPosition.HIDDEN -> layoutParams.horizontalBias
    }
    layoutParams.horizontalBias = imageHorizontalPos

    val imageVerticalPos = when (verticalPosition) {
        AssetOverlayVerticalPosition.TOP -> 0.0f
        AssetOverlayVerticalPosition.MIDDLE -> 0.5f
        AssetOverlayVerticalPosition.BOTTOM -> 1.0f
        AssetOverlayVerticalPosition.HIDDEN -> layoutParams.verticalBias
    }
    layoutParams.verticalBias = imageVerticalPos

    // The foreground goes on the separate imageView argument, not on this view.
    applyForeground(imageView, verticalPosition, horizontalPosition, context)

    // Assigning the params back makes the view request a new layout, so the changed biases take
    // effect.
    this.layoutParams = layoutParams
}
