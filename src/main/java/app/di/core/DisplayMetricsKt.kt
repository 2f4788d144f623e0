package app.di.core

import android.util.DisplayMetrics

/** A screen whose shorter side is at least 600dp counts as a tablet. */
fun DisplayMetrics.isTablet(): Boolean = minOf(widthPixels, heightPixels) / density >= 600f
