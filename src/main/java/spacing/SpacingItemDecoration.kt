/*
 * Sets per-item offsets according to the list's layout manager. Horizontal linear lists get edge
 * padding only at the two ends, grids get the same gaps around every item, and any other manager
 * is treated as a vertical list.
 */
package spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.extensions.applyPadding
import mh.TvMainView

class SpacingItemDecoration(
  private val horizontalPadding: Int = 0,
  private val bottomPadding: Int = horizontalPadding,
  private val topPadding: Int = 0,
  private val insideHorizontalPadding: Int = horizontalPadding,
  private val recyclerView: RecyclerView
) : RecyclerView.ItemDecoration() {

  /**
   * Integer division rounds down, so an inside padding of 15 gives 7 on each side of a grid item.
   */
  private val halfInsideHorizontalPadding = insideHorizontalPadding / 2

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    val position = (parent.getChildViewHolder(view)?.absoluteAdapterPosition ?: -1)
    val parentHolder = parent.getChildViewHolder(view)

    // Without a holder the item counts as first but not last. With no adapter the comparison is
    // against null and is false.
    val isLastItem = if (parentHolder == null) {
      false
    } else {
      position == parent.adapter?.itemCount?.minus(1)
    }

    val isFirstItem = if (parentHolder == null) {
      true
    } else {
      position == 0
    }

    val layoutManager = parent.layoutManager
    // This check runs before the grid check, so a horizontal GridLayoutManager takes the linear
    // path.
    if (isHorizontalLinear(layoutManager)) {
      applyHorizontalOffsets(outRect, isFirstItem, isLastItem)
    } else if (isGridLayout(layoutManager)) {
      applyGridOffsets(outRect)
    } else {
      applyVerticalOffsets(outRect, isFirstItem)
    }
  }

  private fun applyGridOffsets(outRect: Rect) {
    outRect.top = topPadding
    outRect.left = halfInsideHorizontalPadding
    outRect.right = halfInsideHorizontalPadding
    outRect.bottom = insideHorizontalPadding
    // Every call also resets the padding of the constructor's recyclerView, not of parent, to the
    // grid space minus the half gap each item already receives.
    val gridSpace = recyclerView.context.resources.getDimensionPixelSize(TvMainView.TV_HORIZONTAL_SPACE_GRID) - halfInsideHorizontalPadding
    // Only the first and third values are given; the others keep their defaults.
    recyclerView.applyPadding(gridSpace, right = gridSpace)
  }

  private fun applyVerticalOffsets(outRect: Rect, isFirstItem: Boolean) {
    outRect.top = if (isFirstItem) {
      topPadding
    } else {
      0
    }
    outRect.left = horizontalPadding
    outRect.right = horizontalPadding
    outRect.bottom = bottomPadding
  }

  private fun applyHorizontalOffsets(outRect: Rect, isFirstItem: Boolean, isLastItem: Boolean) {
    var offset = horizontalPadding
    // Odd offsets drop by one, so 17 becomes 16 while 16 stays 16.
    if (offset and 0x01 == 0x01) {
      offset--
    }
    outRect.left = if (isFirstItem) {
      offset
    } else {
      0
    }
    outRect.right = if (isLastItem) {
      offset
    } else {
      insideHorizontalPadding
    }
    outRect.bottom = bottomPadding
  }

  /**
   * For horizontal padding 16, inside padding 8 and 3 spans the result is 32 + 2 * 8 = 48. One
   * span or fewer gives only the two outer paddings.
   */
  fun calculateTotalWidth(spanCount: Int): Int {
    val padding = (2 * horizontalPadding)
    return if (spanCount > 1) padding + (spanCount - 1) * insideHorizontalPadding else padding
  }
}
