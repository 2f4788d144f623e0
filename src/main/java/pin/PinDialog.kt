package pin

import android.content.Context
import androidx.fragment.app.DialogFragment
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject

/** Dialog that asks for the PIN; its texts are translated through [translator]. */
class PinDialog : DialogFragment() {

    @Inject
    lateinit var translator: Translator

    override fun onAttach(context: Context) {
        // Injected before any view is created, so the view code can read translator.
        ExApplication.appComponent().injectPinDialog(this)
        super.onAttach(context)
    }
}
