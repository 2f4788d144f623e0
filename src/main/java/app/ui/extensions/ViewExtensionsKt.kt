package app.ui.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** Null or empty text hides the view (GONE); any other text is set and shown. */
fun TextView.setTextOrGone(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/** Like [setTextOrGone], but the view keeps its space (INVISIBLE) when there is no text. */
fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
}

/** Sets the text; a null value clears it. The view is shown only while it has text. */
fun TextView.bindText(value: CharSequence?) = setTextOrGone(value)

/** A button with no label is hidden. */
fun TextView.setButtonText(label: CharSequence?) = setTextOrGone(label)

fun TextView.applyTextStyle(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

fun TextView.applyText(text: CharSequence?) {
    this.text = text
}

/**
 * Rows and sections draw their focused (scaled) items outside their bounds, so clipping is turned
 * off on the inflated view.
 */
fun View.prepareView() {
    (this as? ViewGroup)?.apply {
        clipChildren = false
        clipToPadding = false
    }
}

/** Sets the given paddings; the ones not given keep their current values. */
fun View.applyPadding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom,
) = setPadding(left, top, right, bottom)

/** Sets the given margins (null keeps the current one). Views without margin params are left alone. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left ?: params.leftMargin,
        top ?: params.topMargin,
        right ?: params.rightMargin,
        bottom ?: params.bottomMargin,
    )
    layoutParams = params
}

fun View.updateMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setMargins(left, top, right, bottom)

fun View.applyMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setMargins(left, top, right, bottom)

/** Enables or disables the view and, for a layout, every view inside it. */
fun View.setViewEnabled(enabled: Boolean) {
    isEnabled = enabled
    (this as? ViewGroup)?.let { group ->
        for (i in 0 until group.childCount) group.getChildAt(i).setViewEnabled(enabled)
    }
}

/** Makes the view fill its parent in both directions. */
fun View.matchParent() {
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(0, 0)).apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }
}

/** Narrows [view] to [maxWidth] pixels; its parent's gravity keeps it in place. */
fun applyMaxWidth(view: View, maxWidth: Int) {
    view.layoutParams = view.layoutParams?.apply { width = maxWidth }
}

/** Sets the text colour from the colour resource [colorRes]. */
fun TextView.setTextColorRes(@ColorRes colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

/** Runs [block] once, after the view's next layout pass, when its size is known. */
inline fun <T : View> T.afterMeasured(crossinline block: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        }
    })
}

/** Shows a tile label's text. */
fun TextView.setLabelText(label: CharSequence?) {
    text = label
}

/** The countdown's look: the dimmed overlay background with the dialogs' padding. */
fun View.applyCountdownStyle() {
    setBackgroundColor(ContextCompat.getColor(context, app.R.color.overlayBackground))
    val padding = resources.getDimensionPixelSize(app.R.dimen.dialogPadding)
    setPadding(padding, padding, padding, padding)
}
