package app.ui.navbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.norvator.tv.norvator.tvapi.TopComponentToolbar

/**
 * The host of one bottom-bar entry: it shows the entry's tabs (its top components) and, below
 * them, the screen of the selected tab, or of the entry itself when no tab is selected. The shown
 * screen is a child, so back presses reach its own stack first.
 */
class NavigationFragment @JvmOverloads constructor(
    component: NavigationComponent? = null,
    selectedTopComponentId: String? = null,
    topComponent: NavigationComponent? = null,
    topComponents: List<NavigationComponent>? = null,
) : Fragment() {

    init {
        if (component != null) {
            arguments = Bundle().apply {
                putParcelable(KEY_COMPONENT, component)
                putString(KEY_SELECTED_TOP_COMPONENT_ID, selectedTopComponentId ?: topComponent?.id)
                topComponents?.let { putSerializable(KEY_TOP_COMPONENTS, ArrayList(it)) }
            }
        }
    }

    private var toolbar: TopComponentToolbar? = null

    private val component: NavigationComponent
        get() = requireArguments().getParcelable(KEY_COMPONENT)
            ?: throw IllegalStateException("NavigationFragment needs a navigation component")

    @Suppress("UNCHECKED_CAST")
    private val tabs: List<NavigationComponent>
        get() = (arguments?.getSerializable(KEY_TOP_COMPONENTS) as? List<NavigationComponent>)
            ?: component.topNavigation.filter { it.location != ComponentLocation.TOP_RIGHT }

    /** The entry shown: the selected tab, else the bottom-bar entry itself. */
    private val selected: NavigationComponent
        get() {
            val id = arguments?.getString(KEY_SELECTED_TOP_COMPONENT_ID)
            return tabs.firstOrNull { it.id == id } ?: component
        }

    /** The screen shown under the tabs. */
    @get:JvmName("currentFragmentValue")
    val currentFragment: Fragment?
        get() = if (isAdded) childFragmentManager.findFragmentById(R.id.navigation_container) else null

    fun currentFragment(): Fragment? = currentFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_navigation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.navigation_toolbar)
        showTabs()
        // After recreation the child manager restores the shown screen itself.
        if (savedInstanceState == null || currentFragment == null) showSelected()
    }

    override fun onDestroyView() {
        toolbar = null
        super.onDestroyView()
    }

    /** Shows the selected entry again with fresh content (the bottom-bar entry was chosen again). */
    fun refresh() {
        if (view != null) {
            showTabs()
            showSelected()
        }
    }

    /** Shows the tab [topComponent]; [topComponents] become the tabs. */
    fun selectTopComponent(topComponent: NavigationComponent, topComponents: List<NavigationComponent>) {
        arguments = (arguments ?: Bundle()).apply {
            putString(KEY_SELECTED_TOP_COMPONENT_ID, topComponent.id)
            putSerializable(KEY_TOP_COMPONENTS, ArrayList(topComponents))
        }
        refresh()
    }

    private fun showTabs() {
        val toolbar = toolbar ?: return
        val tabs = tabs
        toolbar.isVisible = tabs.isNotEmpty()
        if (tabs.isEmpty()) return
        toolbar.setTitle(null)
        val translator = toolbar.translator
        val labels = tabs.map { tab -> tab.translatedLabel ?: tab.label?.let { translator.translateIfAvailable(it) } ?: tab.title }
        toolbar.setTabs(labels, tabs.indexOfFirst { it.id == selected.id }) { index ->
            tabs.getOrNull(index)?.takeIf { it.id != selected.id }?.let { selectTopComponent(it, tabs) }
        }
    }

    private fun showSelected() {
        val fragment = ComponentFragment.newInstance(
            component = selected,
            selectedTopComponentId = selected.id.takeIf { selected !== component },
        )
        // The tabs are shown here, so the screen keeps its own toolbar for its title only.
        childFragmentManager.beginTransaction()
            .replace(R.id.navigation_container, fragment, selected.id)
            .setPrimaryNavigationFragment(fragment)
            .commit()
    }

    companion object {
        private const val KEY_COMPONENT = "navigation_component"
        private const val KEY_SELECTED_TOP_COMPONENT_ID = "selected_top_component_id"
        private const val KEY_TOP_COMPONENTS = "top_components"
    }
}
