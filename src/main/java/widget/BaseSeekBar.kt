package widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/** The base of the app's seek bars: a themed seek bar whose subclasses draw over its track. */
abstract class BaseSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.seekBarStyle,
) : AppCompatSeekBar(context, attrs, defStyle)
