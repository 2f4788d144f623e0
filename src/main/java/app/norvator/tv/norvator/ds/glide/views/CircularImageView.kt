/*
 * Sizes the inner image view of an inflated layout so that a drawable of a given size fits inside
 * a circle as wide as this view. onFinishInflate finds the image view, and the Glide request
 * listener held here passes a ready drawable's intrinsic size to resizeToCircle. resizeToCircle
 * scales by this view's width over the drawable's diagonal, then by 0.75, and writes the result
 * into the image view's layout params. Both listener callbacks return false, so Glide still
 * delivers the resource or the error to its target itself.
 */
package app.norvator.tv.norvator.ds.glide.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import design.DesignIds
import design.DesignLayouts
import com.bumptech.glide.load.DataSource
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

class CircularImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle) {

    /**
     * Stays null until onFinishInflate finds DesignIds.mainImage; while it is null, setImageSize
     * does nothing.
     */
    private var mainImage: AppCompatImageView? = null

    private val glideRequestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                resource?.let {
                    resizeToCircle(it.intrinsicWidth, it.intrinsicHeight)
                }
                return false
            }
    }

    init {
        inflate(context, DesignLayouts.circularImageView, this)
    }

    /**
     * The circle's diameter is this view's current width, which is 0 before the first layout pass,
     * so a resize at that point gives a 0x0 image.
     */
    private val inscribedRectangleDiameter: Int
        get() {
            return width
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mainImage = findViewById(DesignIds.mainImage)
    }

    /**
     * Example: a 300x400 drawable has diagonal 500; with a view width of 200 the scale is 0.4,
     * giving 120x160, and the factor 0.75 turns that into 90x120.
     */
    private fun resizeToCircle(width: Int, height: Int) {
        val diagonal = computeDiagonal(width, height)

        val scale = inscribedRectangleDiameter / diagonal.toFloat()

        val viewWidth = (width * scale).toDouble() * 0.75
        val viewHeight = (height * scale).toDouble() * 0.75

        setImageSize(viewWidth.roundToInt(), viewHeight.roundToInt())
    }

    /**
     * The hypotenuse is truncated to Int, so 3 and 4 give 5. A 0x0 drawable gives 0, which makes
     * the scale non-finite, and roundToInt then throws on the NaN.
     */
    private fun computeDiagonal(dimension1: Int, dimension2: Int): Int {
        return sqrt(dimension1.toDouble().pow(2) + dimension2.toDouble().pow(2)).toInt()
    }

    /**
     * The new size goes into the existing layout params in place; null layout params are skipped.
     */
    private fun setImageSize(width: Int, height: Int) {
        mainImage?.apply {
            requestLayout()

            layoutParams?.width = width
            layoutParams?.height = height
        }
    }
}
