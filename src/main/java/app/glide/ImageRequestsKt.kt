package app.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import app.ui.extensions.applyScaleType
import app.ui.extensions.loadImage

/** Loads [url] into this view with the app's defaults; a blank url shows the placeholder. */
fun ImageView.loadUrl(url: String?) = loadImage(url)

/**
 * Applies [scaleType] once the image is ready and pads it by [percentPadding] of the view's
 * width on every side (0.3 leaves a channel logo 40% of the width).
 */
fun RequestBuilder<Drawable>.applyScaleAndPadding(scaleType: ImageView.ScaleType, percentPadding: Float): RequestBuilder<Drawable> =
    applyScaleType(scaleType).addListener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            if (target is ImageViewTarget<*>) {
                val view = target.view
                val padding = (view.width * percentPadding).toInt()
                view.setPadding(padding, padding, padding, padding)
            }
            return false
        }
    })

/** Loads [url] at the image's own size, centred inside the view (a logo, a flag). */
fun ImageView.loadOriginalCenterAsset(url: String?) =
    loadImage(url) { override(Target.SIZE_ORIGINAL).centerInside() }
