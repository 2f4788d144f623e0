package app.di.core

import android.app.PendingIntent
import android.os.Build

object ClickTracker {
    /** Adds FLAG_IMMUTABLE, which Android 12 and later require on every pending intent. */
    fun pendingIntentFlags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
