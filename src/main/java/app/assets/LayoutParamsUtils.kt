/*
 * Rebuilds layout params with a new width and height.
 */
package app.assets

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Only RecyclerView and LinearLayout params are replaced by fresh ones, which drops margins and
 * weight. Any other type is returned unchanged.
 */
internal fun ViewGroup.LayoutParams.resizeLayoutParams(
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT
): ViewGroup.LayoutParams =
    when (this) {
        is RecyclerView.LayoutParams -> {
            RecyclerView.LayoutParams(width, height)
        }
        is LinearLayout.LayoutParams -> {
            LinearLayout.LayoutParams(width, height)
        }
        else -> this
    }
