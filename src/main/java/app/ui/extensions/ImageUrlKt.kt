/*
 * Adds orientation and width query parameters to an image URL.
 */
package app.ui.extensions

import android.net.Uri

/**
 * For example, "img/a.jpg" with PORTRAIT and 300 gives "img/a.jpg?orientation=portrait&w=300".
 */
fun String.buildOrientedUrl(orientation: Orientation, width: Int): String {
    return Uri.parse(this)
        .buildUpon()
        .appendQueryParameter("orientation", orientation.type)
        .appendQueryParameter("w", width.toString())
        .build()
        .toString()
}
