/*
 * A FrameLayout that lets RatioMeasurer override its measured size once the usual FrameLayout
 * measure pass has laid out the children. The ratio is read from XML attributes in init, or set
 * later through setAspectRatio.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import spacing.RatioMeasurer

/**
 * FrameLayout that has a configurable aspect ration set through [setAspectRatio] function.
 */
open class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AspectRatioView {

    final override val delegate: RatioMeasurer by lazy {
        // Created lazily on the applyAttributes call in init, from the attrs passed to the
        // constructor.
        RatioMeasurer(this, attrs)
    }

    init {
        delegate.applyAttributes()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures normally first, then computeSize replaces the width and height that were
        // measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val computedSize = delegate.computeSize()
        setMeasuredDimension(computedSize.getWidth(), computedSize.getHeight())
    }
}
