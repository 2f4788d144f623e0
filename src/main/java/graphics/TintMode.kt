package graphics

import android.graphics.PorterDuff

/** How a tint colour is blended into a drawable. */
enum class TintMode(val mode: PorterDuff.Mode) {
    SRC_IN(PorterDuff.Mode.SRC_IN),
    SRC_ATOP(PorterDuff.Mode.SRC_ATOP),
    MULTIPLY(PorterDuff.Mode.MULTIPLY),
}
