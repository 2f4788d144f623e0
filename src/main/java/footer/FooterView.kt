package footer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject

/** Footer strip of a screen; its labels are translated through [translator]. */
class FooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    @Inject
    lateinit var translator: Translator

    init {
        ExApplication.appComponent().injectFooterView(this)
    }
}
