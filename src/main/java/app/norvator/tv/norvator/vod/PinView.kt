package app.norvator.tv.norvator.vod

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The PIN entry of the rent dialog: a hidden-digit field taking at most four digits. */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
    }

    /** The digits typed so far. */
    fun getPin(): String = text?.toString().orEmpty()

    fun clearPin() {
        text?.clear()
    }

    private companion object {
        const val PIN_LENGTH = 4
    }
}
