package app.di.core

import android.util.DisplayMetrics

/**
 * @return The width of the display in device independent pixels.
 */
val DisplayMetrics.widthDP get() = widthPixels / density

/**
 * @return True if the display is wider than 600dp.
 */
val DisplayMetrics.isTablet get() = widthDP > 600f
