/*
 * Draws a seek bar whose track is split into colored segments, each covering a time range, with
 * the thumb drawn on top. The segment lists come from setProgressItems or setWholeProgressItems,
 * and setDuration filters the stored whole list again against a new duration. updateProgressItems
 * keeps copies of the segments that start before the duration and stretches the last kept one to
 * end at it. onDraw then lays the kept segments end to end across the padded width, each scaled by
 * its length over the duration.
 */
package app.norvator.tv.norvator.common.ui.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import app.di.ColorIds
import app.di.StyleableIds

import widget.BaseSeekBar

import kotlin.math.roundToInt

import graphics.TintMode

import playback.PlaybackSegment

import tv.norvator.norvator_components.tintDrawable

import res.DimenRes

class CustomSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : BaseSeekBar(context, attrs, defStyle) {

    /**
     * Uses the same units as segment startMs and endMs. While it is zero or negative, onDraw draws
     * no segments and no thumb.
     */
    private var duration: Long = 0
    /**
     * Filtered copies that onDraw draws; updateProgressItems rebuilds this list.
     */
    private var progressItemsList: ArrayList<PlaybackSegment> = ArrayList()
    /**
     * The unfiltered list as last given, kept so that setDuration can filter it again.
     */
    private var wholeProgressItemsList: List<PlaybackSegment> = listOf()

    private val progressPaint = Paint()
    private val progressRect = Rect()

    /**
     * Segments are drawn this tall and centered vertically; the maxProgressHeight attribute in
     * init can override this default.
     */
    private var maxProgressHeight = resources.getDimensionPixelSize(DimenRes.seekbar_progress_height)

    init {
        context.obtainStyledAttributes(attrs, StyleableIds.CustomSeekBar).also {
            try {
                // The finally block recycles the TypedArray even if reading the attribute throws.
                maxProgressHeight = it.getDimensionPixelSize(StyleableIds.CustomSeekBar_maxProgressHeight, maxProgressHeight)
            } finally {
                it.recycle()
            }
        }
    }

    /**
     * Example: a segment from 0 to 30000 on a 600 px track with duration 60000 gives 30000 * 600 /
     * 60000 = 300 px. The product stays an integer until the division by the float duration.
     */
    private fun computeItemWidth(progressItem: PlaybackSegment, seekBarWidth: Int) =
        progressItem.endMs.minus(progressItem.startMs).times(seekBarWidth).div(duration.toFloat())

    private fun drawThumb(canvas: Canvas) {
        thumb?.let {
            tintDrawable(it, ContextCompat.getColor(context, ColorIds.seekbar_thumb), TintMode.SRC_IN)
            val saveCount: Int = canvas.save()
            // Moves the canvas right by paddingLeft minus half the thumb's intrinsic width and
            // down by paddingTop. The save and restore pair keeps this shift out of later drawing.
            canvas.translate(paddingLeft.times(1f).minus(it.intrinsicWidth / 2), paddingTop.toFloat())
            it.draw(canvas)
            canvas.restoreToCount(saveCount)
        }
    }

    private fun updateProgressItems(progressItemsList: List<PlaybackSegment>, duration: Long) {
        this.wholeProgressItemsList = progressItemsList
        val progressItems = mutableListOf<PlaybackSegment>()
        // Drops segments that start at or after the duration. Example: with duration 60000,
        // segments starting at 0, 40000 and 70000 keep only the first two.
        progressItemsList.forEach { progressItem ->
            if (progressItem.startMs < duration) {
                // A new object is built so that changing endMs below leaves the caller's segments
                // untouched.
                progressItems.add(
                    PlaybackSegment(
                        type = progressItem.type,
                        startMs = progressItem.startMs,
                        endMs = progressItem.endMs,
                        isSmartlibAd = progressItem.isSmartlibAd
                    )
                )
            }
        }
        // The last kept segment always ends at the current duration
        if (progressItems.isNotEmpty() && progressItems[progressItems.size - 1].endMs != duration) {
            // Example: a last kept segment from 40000 to 90000 with duration 60000 becomes 40000
            // to 60000; a last segment ending at 50000 is stretched to 60000.
            progressItems[progressItems.size - 1].endMs = duration
        }

        this.progressItemsList = ArrayList(progressItems)
    }

    fun setProgressItems(progressItemsList: List<PlaybackSegment>, duration: Long) {
        this.duration = duration
        updateProgressItems(progressItemsList, duration)
    }

    fun setDuration(duration: Long) {
        this.duration = duration
        // Segments dropped earlier reappear here if they now start before the new duration.
        updateProgressItems(wholeProgressItemsList, duration)
    }

    fun setWholeProgressItems(newProgressItemsList: List<PlaybackSegment>) {
        // Only stores the list; the drawn segments stay the same until setDuration or
        // setProgressItems runs.
        wholeProgressItemsList = newProgressItemsList
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (progressItemsList.isNotEmpty() && duration > 0) {
            var left = paddingLeft
            // Example: height 40 and maxProgressHeight 6 give top 17 and bottom 23.
            val bottom = (height + maxProgressHeight) / 2
            val top = (height - maxProgressHeight) / 2
            val seekBarWidth = width - (paddingLeft + paddingRight)
            progressItemsList.forEach { progressItem ->
                progressPaint.color = ContextCompat.getColor(context, progressItem.type.progressColor)
                var right = left + computeItemWidth(progressItem, seekBarWidth).roundToInt()
                // Rounding each width separately can leave the last edge a few pixels off, so the
                // last segment is snapped to the padded right edge.
                if (progressItemsList.indexOf(progressItem) == progressItemsList.size - 1 && right != (paddingLeft + seekBarWidth)) {
                    right = paddingLeft + seekBarWidth
                }
                progressRect.set(left, top, right, bottom)
                canvas.drawRect(
                    progressRect,
                    progressPaint
                )

                // Each segment starts where the previous one ended, so the bar has no gaps.
                left = right
            }

            drawThumb(canvas)
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
