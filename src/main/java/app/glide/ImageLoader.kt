package app.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads images into Glide's cache ahead of showing them. */
class ImageLoader(private val context: Context) {

    /** Fetches [url] into the cache, so a later load of it shows at once. */
    fun preload(url: String) {
        Glide.with(context.applicationContext).load(url).preload()
    }

    companion object {
        /** Shows [url] in [view], sized to [width] less the list's [padding], 16:9; clears it for no url. */
        fun load(view: ImageView, url: String?, padding: Int, width: Int) {
            val imageWidth = (width - padding).coerceAtLeast(1)
            Glide.with(view).load(url).override(imageWidth, (imageWidth * 9 / 16).coerceAtLeast(1)).centerCrop().into(view)
        }
    }
}
