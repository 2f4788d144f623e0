/*
 * Fits a view's measured size to an aspect ratio. applyAttributes loads the lock and the ratio
 * from the view's styled attributes. Each setter asks the view for a new layout only when its
 * value changes, and computeSize then recalculates one measured side.
 */
package spacing

import android.util.AttributeSet
import app.di.StyleableIds
import app.norvator.tv.norvator.common.ui.tvapi.AspectRatioView

class RatioMeasurer(private val layout: AspectRatioView, private val attrs: AttributeSet?) {
  private var ratio: Float = 0.toFloat()

  // 0 keeps the width and derives the height, 1 keeps the height and derives the width.
  private var lock: Int = 0

  fun applyAttributes() {
    val a = layout.getContext().theme.obtainStyledAttributes(attrs, StyleableIds.AspectRatioView, 0, 0)
    setLock(a.getInt(StyleableIds.AspectRatioView_lock, 0))
    setRatio(a.getFloat(StyleableIds.AspectRatioView_ratio, 0.toFloat()))
    a.recycle()
  }

  /**
   * With ratio 1.5 and lock 0, a measured 300 by 100 becomes 300 by 200. A ratio of 0 or less, or
   * any other lock value, returns the measured size unchanged, and toInt truncates any fraction.
   */
  fun computeSize(): Dimension {
    var width = layout.getMeasuredWidth()
    var height = layout.getMeasuredHeight()

    if (ratio > 0) {
      if (lock == 1) {
        width = (height * ratio).toInt()
      }
      if (lock == 0) {
        height = (width / ratio).toInt()
      }
    }

    return Dimension(width, height)
  }

  fun setLock(lock: Int) {
    if (this.lock != lock) {
      this.lock = lock
      layout.requestLayout()
    }
  }

  fun setRatio(ratio: Float) {
    if (this.ratio != ratio) {
      this.ratio = ratio
      layout.requestLayout()
    }
  }
}
