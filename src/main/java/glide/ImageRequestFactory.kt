package glide

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import app.glide.AppRequestBuilder
import app.glide.AppRequestManager
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Builds the app's image requests. */
class ImageRequestFactory {

    /** A request for the picture at [url], made through [requestManager]. */
    fun createRequest(url: String, requestManager: AppRequestManager): AppRequestBuilder<Drawable> =
        requestManager.load(url)

    companion object {
        @JvmStatic
        val instance = ImageRequestFactory()
    }
}

/**
 * Once the picture is ready, takes [greyscale] of its colour away (0 leaves it, 1 makes it grey)
 * and lays [barrierView] out again against the loaded picture.
 */
fun RequestBuilder<Drawable>.applyOverlay(greyscale: Float, barrierView: View?): RequestBuilder<Drawable> =
    addListener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            resource.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(1f - greyscale) })
            barrierView?.requestLayout()
            return false
        }
    })
