package widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject

/** Widget that shows an asset; its labels are translated through [translator]. */
class AssetWidgetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    @Inject
    lateinit var translator: Translator

    init {
        ExApplication.appComponent().injectAssetWidgetView(this)
    }
}
