package subscription

import android.content.Context
import androidx.fragment.app.Fragment
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject

/** Screen of the user's subscription; its texts are translated through [translator]. */
class SubscriptionFragment : Fragment() {

    @Inject
    lateinit var translator: Translator

    override fun onAttach(context: Context) {
        // Injected before any view is created, so the view code can read translator.
        ExApplication.appComponent().injectSubscriptionFragment(this)
        super.onAttach(context)
    }
}
