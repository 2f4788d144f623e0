/*
 * Draws a drawable divider under each visible RecyclerView child, optionally over a full-width
 * background strip. Setters control the horizontal inset, which holder types get dividers, and
 * whether the first and final rows are left out. Only onDraw is overridden, so no space is
 * reserved between items.
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.di.DrawableIds

class ListDividerDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    private val backgroundPaint = Paint()
    private val backgroundRect = Rect()
    private var withItemBackground = false
    /**
     * The live list: adding holder classes limits dividers to those types, and an empty list
     * means all.
     */
    val appliedViewHolders: ArrayList<Class<*>> = arrayListOf()
    private var drawLastItemDivider = false

    private var leftMargin = 0

    private var margin = 0

    private var withoutOneBeforeLastAndAfterFirst = false

    /**
     * Throws IllegalStateException when the default divider drawable cannot be loaded.
     */
    constructor(context: Context): this(ContextCompat.getDrawable(context, DrawableIds.listDivider) ?: throw IllegalStateException())

    fun setBackgroundColor(color: Int) {
        backgroundPaint.color = color
        withItemBackground = true
    }

    fun setDrawLastItemDivider(shouldDrawLastItemDivider: Boolean) {
        drawLastItemDivider = shouldDrawLastItemDivider
    }

    fun setLeftMargin(margin: Int) {
        leftMargin = margin
    }

    fun setMargin(margin: Int) {
        this.margin = margin
    }

    fun setWithoutOneBeforeLastAndAfterFirst(set: Boolean) {
        withoutOneBeforeLastAndAfterFirst = set
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + leftMargin + margin
        // With width 1080, no padding, leftMargin 32 and margin 16, left is 48 and right is 1064;
        // leftMargin only shifts the start.
        val right = parent.width - (parent.paddingRight + margin)

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
            // Includes translationY so the divider follows rows that are animating.
            val top = child.bottom + params.bottomMargin + child.translationY.toInt()
            val bottom = top + divider.intrinsicHeight
            val holder = parent.getChildViewHolder(child)
            val adapterPosition = holder.bindingAdapterPosition
            val childCount = holder.bindingAdapter?.itemCount ?: 0
            val cutAfterFirst = withoutOneBeforeLastAndAfterFirst
            // The last position is itemCount - 1, or itemCount - 2 with the flag on, so with 5
            // items and the flag on, position 3 counts as last. A holder with no adapter has
            // position -1 and itemCount 0, so it also matches.
            val isAfterLast = (adapterPosition == childCount - (1 + (if (cutAfterFirst) 1 else 0)))
            val isBeforeFirst = holder.bindingAdapterPosition == 0 && withoutOneBeforeLastAndAfterFirst

            // Matches the holder's exact class, so subclasses of a listed type are skipped.
            if (appliedViewHolders.isNotEmpty() && !appliedViewHolders.contains(holder.javaClass)) {
                continue
            }
            if (isAfterLast && !drawLastItemDivider) {
                // This is break, not continue, so children after this one in child order get no
                // divider either.
                break
            }
            if (isBeforeFirst) {
                continue
            }
            if (withItemBackground) {
                // The background spans the full parent width and ignores the margins applied to
                // the divider.
                backgroundRect.set(0, top, parent.width, bottom)
                canvas.drawRect(backgroundRect, backgroundPaint)
            }
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }
}
