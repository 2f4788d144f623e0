/*
 * Works out how many pager items fit across the screen, then derives each item's pixel width,
 * image height and grid column count from that. Every result is computed on each call from the
 * constructor values and Android resources. Nothing is cached, so a change to adapterImageType
 * takes effect on the next call. getScale picks a width-bucket table by render type. getItemWidth
 * subtracts gaps and side margins from the screen width and divides by that scale, and
 * getImageHeight divides the width by a ratio read from resources.
 */
package app.ui.sizing

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import app.di.module.DimenValues
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.Style
import app.ui.DateLabelFormatter
import extensions.dp
import spacing.getScreenPadding
import util.getSafeSpaceMargin
import util.getSpace
import util.getSpaceHalf

/**
 * Calculates sizes and display properties for pager carousel items.
 *
 * Herein is the rule-set for rendering pager items. Various conditions affect how items are
 * displayed, including: screen width, item size, orientation, and render type. Each of these can
 * also carry multiple attributes, e.g. items can be tiles, posters, or landscape-sized.
 */
class ItemSizeCalculator(
    var adapterImageType: AdapterImageType,
    private val context: Context,
    val renderType: RenderType = RenderType.Regular,
    private val style: Style? = null,
    private val screenWidth: Int = context.resources.displayMetrics.widthPixels,
    private val spanCount: Int? = null,
) {

    /**
     * Items per screen for HighLight and Trailer rows. The screen width, passed through the dp
     * extension, picks a bucket, and the image type then picks the count. For example, 1000 falls
     * in 960 until 1220 and gives 4 for tiles, 3 for landscape and 4 for any other type. Values of
     * 1920 and above, or below 0, take the last branch.
     */
    private fun computeHighlightScale(): Float {
        val w = screenWidth.dp
        return when {
            w in 0 until 700 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 2f
                    AdapterImageType.LANDSCAPE -> 1f
                    else -> 2f
                }

            w in 700 until 960 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 3f
                    AdapterImageType.LANDSCAPE -> 2f
                    else -> 3f
                }

            w in 960 until 1220 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 4f
                    AdapterImageType.LANDSCAPE -> 3f
                    else -> 4f
                }

            w in 1220 until 1600 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 5f
                    AdapterImageType.LANDSCAPE -> 3f
                    else -> 5f
                }

            w in 1600 until 1920 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 7f
                    AdapterImageType.LANDSCAPE -> 3f
                    else -> 6f
                }

            else ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 9f
                    AdapterImageType.LANDSCAPE -> 4f
                    else -> 7f
                }
        }
    }

    /**
     * Items per screen for Spotlight rows. Below 700 every type shows one item, and from 700 until
     * 1220 tiles and other types both get 2. Tiles only pull ahead from 1220 up: 1700 gives 4 for
     * tiles and 2 otherwise.
     */
    private fun computeSpotlightScale(): Float {
        val w = screenWidth.dp
        return when {
            w in 0 until 700 -> 1f
            w in 700 until 960 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 2f
                    else -> 2f
                }

            w in 960 until 1220 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 2f
                    else -> 2f
                }

            w in 1220 until 1600 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 3f
                    else -> 2f
                }

            w in 1600 until 1920 ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 4f
                    else -> 2f
                }

            else ->
                when (adapterImageType) {
                    AdapterImageType.TILE -> 5f
                    else -> 3f
                }
        }
    }

    /**
     * Tablets reuse the regular table. Elsewhere the fixed 2.5 means two and a half item widths
     * span the screen, and because TvGuide spacing and margins are 0 the width is simply
     * screenWidth / 2.5.
     */
    private fun computeTvGuideScale(): Float =
        if (DateLabelFormatter.instance.isTablet(context)) {
            computeScale(screenWidth, adapterImageType)
        } else 2.5f

    /**
     * Returns the height of the image of item, which depends on [RenderType].
     */
    fun getImageHeight(): Int =
        if (renderType == RenderType.Text || renderType == RenderType.Banner) 0
        else (getItemWidth(renderType) /
            when (adapterImageType) {
                // Text and Banner rows short-circuit to 0 above. Portrait, tile/circle and every
                // other type each divide the width by a different float resource, and the quotient
                // is truncated by toInt.
                AdapterImageType.PORTRAIT -> ResourcesCompat.getFloat(context.resources, DimenValues.bannerRes)
                AdapterImageType.TILE,
                AdapterImageType.CIRCLE ->
                    ResourcesCompat.getFloat(context.resources, DimenValues.iconRes)

                else ->
                    ResourcesCompat.getFloat(context.resources, DimenValues.logoRes)
            }).toInt()

    /** The columns of a grid of these items: the span count given, else the scale. */
    fun getColumnCount(): Float = spanCount?.toFloat() ?: getScale()

    /**
     * Returns the scale factor for such items within the pager that follow the rule-set defined by
     * given [renderType].
     */
    fun getScale(renderType: RenderType = this.renderType): Float =
        when (renderType) {
            // Trailer shares the highlight table, and Regular, Icon and Ranking all share
            // computeScale, so editing one of those tables changes every render type mapped to it.
            RenderType.HighLight -> computeHighlightScale()
            RenderType.Spotlight -> computeSpotlightScale()
            RenderType.Regular -> computeScale(screenWidth, adapterImageType)
            RenderType.Trailer -> computeHighlightScale()
            RenderType.TvGuide -> computeTvGuideScale()
            // Text and Banner rows count as a single item spanning the screen.
            RenderType.Text -> 1f
            RenderType.Icon -> computeScale(screenWidth, adapterImageType)
            RenderType.Ranking -> computeScale(screenWidth, adapterImageType)
            RenderType.Banner -> 1f
        }

    /**
     * Returns the width of such items within the pager that follow the rule-set defined by given
     * [renderType].
     */
    fun getItemWidth(renderType: RenderType = this.renderType): Int {
        // Worked example: a 1080 px screen at scale 3 with 16 px gaps and 24 px margins gives
        // (1080 - 2*16 - 2*24) / 3 = 1000 / 3, truncated to 333 px.
        val scale = getScale(renderType)
        // A row of scale items has scale - 1 gaps between them. A fractional scale makes the gap
        // count fractional too.
        val spacingWidth = (scale - 1) * getHorizontalSpacing(renderType)
        // The outer margin is taken once for the left edge and once for the right.
        val paddingWidth = 2 * getOuterMargin(renderType)
        return ((screenWidth - spacingWidth - paddingWidth) / scale).toInt()
    }

    /**
     * Returns the horizontal spacing between neighbouring items for given [renderType].
     */
    fun getHorizontalSpacing(renderType: RenderType = this.renderType) =
        if (renderType == RenderType.TvGuide) 0
        else {
            // A null style, or one without the small-space flag, falls through to the screen
            // padding.
            if (style?.isSmallSpaceStyle == true) {
                // Small-space styles get the full space on tablets and half of it on other
                // devices.
                if (DateLabelFormatter.instance.isTablet(context)) context.getSpace()
                else context.getSpaceHalf()
            } else {
                context.getScreenPadding()
            }
        }

    /**
     * Returns the margin on each side of the pager for given [renderType].
     */
    private fun getOuterMargin(renderType: RenderType) =
        if (renderType == RenderType.TvGuide) 0 else context.getSafeSpaceMargin()

    /**
     * Living in the companion lets callers get a regular scale from just a width and an image
     * type, without building a calculator.
     */
    companion object {
        /**
         * Returns the scale factor for regular items for given screen [width] and
         * [adapterImageType].
         */
        fun computeScale(width: Int, adapterImageType: AdapterImageType): Float =
            when (width.dp) {
                in 0 until 700 ->
                    when (adapterImageType) {
                        // In every bucket, landscape items get fewer per screen than any other
                        // type; for example, 1300 gives 5 landscape against 7 others.
                        AdapterImageType.LANDSCAPE -> 2f
                        else -> 3f
                    }

                in 700 until 960 ->
                    when (adapterImageType) {
                        AdapterImageType.LANDSCAPE -> 3f
                        else -> 5f
                    }

                in 960 until 1220 ->
                    when (adapterImageType) {
                        AdapterImageType.LANDSCAPE -> 4f
                        else -> 6f
                    }

                in 1220 until 1600 ->
                    when (adapterImageType) {
                        AdapterImageType.LANDSCAPE -> 5f
                        else -> 7f
                    }

                in 1600 until 1920 ->
                    when (adapterImageType) {
                        AdapterImageType.LANDSCAPE -> 6f
                        else -> 9f
                    }

                else ->
                    when (adapterImageType) {
                        // Widths from 1920 up land here, giving 7 landscape items or 11 of any
                        // other type.
                        AdapterImageType.LANDSCAPE -> 7f
                        else -> 11f
                    }
            }
    }
}
