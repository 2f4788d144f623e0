package widget

import android.content.Context
import android.util.AttributeSet
import com.github.rubensousa.previewseekbar.PreviewSeekBar

/** The base of the app's seek bars: the preview library's seek bar, whose subclasses draw over its track. */
abstract class BaseSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = app.R.attr.seekBarStyle,
) : PreviewSeekBar(context, attrs, defStyle)
