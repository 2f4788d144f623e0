package app.glide

import android.content.Context
import com.bumptech.glide.Glide

/** Loads images into Glide's cache ahead of showing them. */
class ImageLoader(private val context: Context) {

    /** Fetches [url] into the cache, so a later load of it shows at once. */
    fun preload(url: String) {
        Glide.with(context.applicationContext).load(url).preload()
    }
}
