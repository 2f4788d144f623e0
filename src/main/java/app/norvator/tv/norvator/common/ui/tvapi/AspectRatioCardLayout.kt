/*
 * A CardView whose measured size is replaced by the size that RatioMeasurer computes after the
 * normal CardView measure pass. The ratio comes from XML attributes applied during construction,
 * or from setAspectRatio.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

import spacing.RatioMeasurer

/**
 * CardLayout that has a configurable aspect ration set through [setAspectRatio] function.
 */
open class AspectRatioCardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), AspectRatioView {

    /**
     * Built on first access, which is the applyAttributes call in init, using the constructor's
     * attrs.
     */
    final override val delegate: RatioMeasurer by lazy {
        RatioMeasurer(this, attrs)
    }

    init {
        delegate.applyAttributes()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs first so the view holds its measured size before computeSize; the result then
        // overrides that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val computedSize = delegate.computeSize()
        setMeasuredDimension(computedSize.getWidth(), computedSize.getHeight())
    }
}
