package tv.norvator.norvator_components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView

/**
 * A selectable list row: its name, with the checked row written in the bold font.
 */
class CheckableItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.checkedTextViewStyle,
) : AppCompatCheckedTextView(context, attrs, defStyleAttr) {

    private var checkedFont: Typeface? = null
    private var uncheckedFont: Typeface? = null
    private val ownFont: Typeface? = typeface
    private val initialised: Boolean = true

    /** Fonts for the checked and the unchecked state; null keeps the view's own font. */
    fun setFonts(checked: Typeface?, unchecked: Typeface?) {
        checkedFont = checked
        uncheckedFont = unchecked
        applyFont()
    }

    fun setItemName(name: CharSequence?) {
        text = name
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        applyFont()
    }

    private fun applyFont() {
        // Also runs from the super constructor, before the fields above are set.
        if (!initialised) return
        typeface = (if (isChecked) checkedFont else uncheckedFont) ?: ownFont
    }
}
