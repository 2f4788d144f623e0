package ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * Draws [drawable] in place of the characters it spans (a single no-break space), centred on the
 * text line, so icons sit in the middle of the text beside them.
 */
class IconSpan(private val drawable: Drawable) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val textMetrics = paint.fontMetricsInt
            val textHeight = textMetrics.descent - textMetrics.ascent
            // An icon taller than the text grows the line evenly above and below.
            val extra = ((bounds.height() - textHeight) / 2).coerceAtLeast(0)
            fm.ascent = textMetrics.ascent - extra
            fm.descent = textMetrics.descent + extra
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val metrics = paint.fontMetricsInt
        val textCentre = y + (metrics.descent + metrics.ascent) / 2f
        canvas.save()
        canvas.translate(x, textCentre - drawable.bounds.height() / 2f)
        drawable.draw(canvas)
        canvas.restore()
    }
}
