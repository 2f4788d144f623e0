package app.di.core

import android.content.Context

/** Sizes of the screen the app runs on, in pixels. */
object ScreenMetrics {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The width to request posters at: package rows span the whole screen width. */
    fun calculatePosterWidth(context: Context): Int = getScreenWidth(context)
}
