package app.norvator.tv.norvator.common.ui.tvapi

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [spacing] pixels between neighbouring items and none outside the first and last. */
class ItemSpacesDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    /** The space taken by the gaps of one line of [spanCount] items. */
    fun totalSpacing(spanCount: Int): Int = spacing * (spanCount - 1).coerceAtLeast(0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position > 0) outRect.left = spacing
    }
}
