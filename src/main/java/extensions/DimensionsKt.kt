package extensions

import android.content.res.Resources

/** This many pixels in density-independent pixels (dp) of the device's screen. */
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()
