package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context

import spacing.RatioMeasurer

/**
 * View that has a configurable aspect ration set through [setAspectRatio] function.
 */
interface AspectRatioView {

    fun getContext(): Context
    fun getMeasuredWidth(): Int
    fun getMeasuredHeight(): Int

    val delegate: RatioMeasurer

    /**
     * Sets alternate aspect ratio for this View.
     */
    fun setAspectRatio(ratio: Float): AspectRatioView {
        // Stores the ratio in the delegate and returns this so calls can be chained, such as with
        // requestLayout().
        delegate.setRatio(ratio)
        return this
    }

    fun requestLayout()
}
