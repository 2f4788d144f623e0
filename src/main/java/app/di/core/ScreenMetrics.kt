package app.di.core

import android.content.Context
import util.getSafeSpaceMargin

/** Sizes taken from the current screen. */
object ScreenMetrics {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** A poster spans the screen between the safe margins. */
    fun calculatePosterWidth(context: Context): Int = getScreenWidth(context) - 2 * context.getSafeSpaceMargin()
}
