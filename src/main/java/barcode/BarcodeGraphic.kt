package barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay

import com.google.android.gms.vision.barcode.Barcode

/**Graphic instance for rendering barcode position and size within an associated graphic overlay view.
 */
class BarcodeGraphic(overlay: GraphicOverlay<*>?) : GraphicOverlay.Graphic(overlay) {

    private val mRectPaint: Paint = Paint()
    /**
     * Written by updateBarcode and read by draw, which may run on different threads.
     */
    @Volatile
    private var mBarcode: Barcode? = null

    var id: Int = 0

    init {
        // The index is shared by every instance and advances before use, so successive graphics
        // cycle CYAN, GREEN, BLUE, starting at CYAN.
        mCurrentColorIndex = ++mCurrentColorIndex % COLOR_CHOICES.size
        val selectedColor = COLOR_CHOICES[mCurrentColorIndex]

        mRectPaint.color = selectedColor
        mRectPaint.style = Paint.Style.STROKE
        mRectPaint.strokeWidth = 4.0f

        val textPaint = Paint().apply {
            color = selectedColor
            textSize = 36.0f
        }
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    fun updateBarcode(barcode: Barcode?) {
        mBarcode = barcode
        postInvalidate()
    }

    /**
     * Draws the bounding box of the barcode on the supplied canvas.
     */
    override fun draw(canvas: Canvas) {
        // Nothing is drawn until the first updateBarcode call supplies a barcode.
        val barcode = mBarcode ?: return

        // Draws the bounding box around the barcode.
        val rect = RectF(barcode.getBoundingBox())
        // Each edge is converted on its own axis before drawing.
        rect.left = translateX(rect.left)
        rect.top = translateY(rect.top)
        rect.right = translateX(rect.right)
        rect.bottom = translateY(rect.bottom)
        canvas.drawRect(rect, mRectPaint)
    }

    companion object {

        private val COLOR_CHOICES = intArrayOf(Color.BLUE, Color.CYAN, Color.GREEN)
        private var mCurrentColorIndex = 0
    }
}
