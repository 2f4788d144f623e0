package display

import android.content.Context
import android.util.TypedValue

/** [dp] density-independent pixels in whole pixels on the screen of [context]. */
fun dpToPx(dp: Int, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
