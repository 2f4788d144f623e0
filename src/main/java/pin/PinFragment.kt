package pin

import android.content.Context
import androidx.fragment.app.Fragment
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject

/** Screen that asks for the PIN; its texts are translated through [translator]. */
class PinFragment : Fragment() {

    @Inject
    lateinit var translator: Translator

    override fun onAttach(context: Context) {
        // Injected before any view is created, so the view code can read translator.
        ExApplication.appComponent().injectPinFragment(this)
        super.onAttach(context)
    }
}
