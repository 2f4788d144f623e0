/*
 * Turns ViewPager2 pages into a carousel: side posters shrink, fade and slide toward the centre so
 * that part of each stays visible. Scale, alpha and translation all grow with abs(position), the
 * distance from the centre page.
 */
package app.cast.ui

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.di.ViewIds
import util.getFloatResource
import app.ui.DateLabelFormatter
import res.DimenRes
import kotlin.math.abs

class PosterPageTransformer(private val context: Context) : ViewPager2.PageTransformer {

    companion object {
        private const val SIDE_POSTER_VISIBILITY_FACTOR = 0.25f
        private const val SCALE_FACTOR = 0.2f
        private const val ALPHA_FACTOR = 0.3f
    }

    private val ratio = context.resources.getFloatResource(if (DateLabelFormatter.isTablet(context)) DimenRes.landscape_image_ratio else DimenRes.portrait_image_ratio)

    // Width of the poster image, or the page height scaled by the ratio when the image is missing
    private fun posterWidth(page: View): Int {
        val fallbackWidth = (page.height * ratio).toInt()
        return page.findViewById<View>(ViewIds.poster_image)?.width ?: fallbackWidth
    }

    override fun transformPage(page: View, position: Float) {
        val pageWidth = posterWidth(page)
        val scale = 1 - abs(position) * SCALE_FACTOR
        // Example: with a page width of 1000, a poster of 600 and a position of 1, the scale is
        // 0.8. translationX is then 500 - 600*0.8*0.25 = 380, so the page shifts left by 380.
        val translationX = page.width / 2 - pageWidth * scale * SIDE_POSTER_VISIBILITY_FACTOR

        // Pages more than half a page from the centre get elevation 10; pages nearer the centre
        // sit at 0.
        if (position > 0.5f || position < -0.5f) {
            page.elevation = 10f
        } else {
            page.elevation = 0f
        }

        page.translationX = -translationX * position
        page.scaleY = scale
        page.scaleX = scale

        page.alpha = (1 - abs(position)) + ALPHA_FACTOR
    }
}
