package overlay

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject

/** View laid over the content of a screen; its texts are translated through [translator]. */
class OverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    @Inject
    lateinit var translator: Translator

    init {
        ExApplication.appComponent().injectOverlayView(this)
    }
}
