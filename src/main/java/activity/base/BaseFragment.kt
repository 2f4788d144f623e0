/*
 * Builds each fragment's view from a shared frame that holds a toolbar and a content holder, and
 * inflates the subclass layout into the holder. Once the view exists, the toolbar gets the
 * subclass title and a back action that pops the parent back stack on a later message. onCreate
 * prepares a Play Services checker, and startFragment opens full-screen components through
 * ComponentNavigator.
 */
package activity.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.R
import app.di.core.GooglePlayServicesChecker
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.tvapi.AnalyticsFragment
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import app.norvator.tv.norvator.tvapi.TopComponentToolbar

abstract class BaseFragment : AnalyticsFragment() {

    lateinit var toolbar: TopComponentToolbar
    private var playServicesChecker: GooglePlayServicesChecker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_base, container, false) as ViewGroup
        val content = v.findViewById<ViewGroup>(R.id.base_content_holder)
        // A null layout resource leaves the content holder empty; otherwise the layout is attached
        // to it directly.
        contentLayoutRes?.also {
            inflater.inflate(it, content, true)
        }
        return v
    }

    abstract val contentLayoutRes: Int?

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // toolbar is lateinit and only assigned here, so it cannot be read before onViewCreated.
        toolbar = view.findViewById(R.id.toolbar_view)
        initToolbar()
    }

    abstract val titleText: String?

    private fun initToolbar() {
        toolbar.visibility = View.VISIBLE
        toolbar.setTitle(titleText)
        toolbar.setNavigation(onBackClick = {
            popBackStackDeferred()
        })
    }

    protected fun popBackStackDeferred() {
        try {
            // Handler() binds to the calling thread's Looper; posting defers the pop until after
            // the current click has been dispatched.
            Handler().post { parentFragmentManager.popBackStack() }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playServicesChecker = GooglePlayServicesChecker(flavorConstants, requireActivity())
    }

    /**
     * Checks Google Play Services before some action
     * @return true if current Android device has Google Play Services
     */
    fun isPlayServicesAvailable(): Boolean {
        // Returns false before onCreate has created the checker.
        return playServicesChecker?.isGooglePlayServicesEnabled(requireContext()) ?: false
    }


    protected fun startFragment(component: SingleComponentType, arguments: Bundle? = null, targetFragment: Fragment? = null, requestCode: Int = 0, sharedViews: List<View> = emptyList()) {
        // run brings ComponentNavigator's FragmentManager extension into scope; only the
        // component's name is passed on.
        ComponentNavigator.run { parentFragmentManager.showFullscreenComponent(FullscreenComponent(component.name), arguments, sharedViews, targetFragment, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // As in the activity base, a request code of 1 invalidates the application cache before
        // the normal result handling.
        if (requestCode == 1) {
            ExApplication.invalidateCache(false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
