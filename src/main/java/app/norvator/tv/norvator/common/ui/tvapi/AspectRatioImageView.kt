/*
 * An image view whose measured width and height are overridden by RatioMeasurer after
 * AppCompatImageView's own measure pass. The aspect ratio is taken from XML attributes applied at
 * construction, and setAspectRatio can change it later.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import spacing.RatioMeasurer

/**
 * ImageView that has a configurable aspect ration set through [setAspectRatio] function.
 */
open class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), AspectRatioView {

    final override val delegate: RatioMeasurer by lazy {
        // The lazy delegate is first created by init's applyAttributes call, reading the
        // attributes given to the constructor.
        RatioMeasurer(this, attrs)
    }

    init {
        delegate.applyAttributes()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The normal image measure runs before computeSize, whose result then replaces the
        // measured dimensions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val computedSize = delegate.computeSize()
        setMeasuredDimension(computedSize.getWidth(), computedSize.getHeight())
    }
}
