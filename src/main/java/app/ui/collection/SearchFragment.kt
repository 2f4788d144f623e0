/*
 * A search screen fragment: text typed into the input goes to an activity-scoped view model, and
 * that model's view-state flow drives the empty view, the progress bar and a list of collection
 * rows. The component can instead open a discovery page as a child fragment in a container, or run
 * a preset query with the input row hidden. A keyboard listener toggles the toolbar; it is
 * registered in onStart and removed in onStop. The list's scroll state is saved to the view model
 * on stop and restored once when the adapter is next built.
 */
package app.ui.collection

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.createViewModelLazy
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.IntegerIds
import app.di.LayoutIds
import app.di.ViewIds
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.di.core.registerKeyboardVisibilityListener
import app.di.core.unregisterKeyboardVisibilityListener
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.di.core.showKeyboard
import kotlinx.coroutines.launch
import navigation.NavHandler
import navigation.NavRouter
import tv.norvator.norvator_components.FontImageView
import util.lifecycleLazy

class SearchFragment : ComponentFragment<SearchComponent>() {

    /**
     * Each mode carries a translation key that setEmptyViewVisible turns into the empty view's
     * text. AT_LEAST_3_CHARS is also passed when the empty view is only being hidden.
     */
    enum class EmptyViewMode(val translationKey: String) {
        NO_RESULTS("sg.ui.search.no_results"),
        AT_LEAST_3_CHARS("sg.ui.search.information")
    }

    /**
     * View fields are assigned in bindViews and set back to null in onDestroyView, so each use
     * goes through a null-safe call.
     */
    private var searchRecyclerView: RecyclerView? = null
    private var searchFragmentContainer: FrameLayout? = null
    private var emptyView: ConstraintLayout? = null
    private var emptyViewText: TextView? = null
    private var searchLayout: ConstraintLayout? = null
    private var searchEditText: EditText? = null
    private var dismissIcon: FontImageView? = null
    private var progressBar: ContentLoadingProgressBar? = null

    // The view model is shared with the hosting activity
    private val searchViewModel: LiveTvViewModel by lifecycleLazy {
        // Because the store comes from requireActivity(), this delegate must not be read before
        // the fragment is attached.
        createViewModelLazy(
            viewModelClass = LiveTvViewModel::class,
            storeProducer = ViewModelStoreProvider { requireActivity() },
            factoryProducer = ViewModelFactoryProvider
        ).value
    }

    /**
     * The adapter is dropped by showEmptyState and rebuilt by submitRows, so it can be null while
     * the view exists.
     */
    private var adapter: SeriesRowAdapter? = null
    private var keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * This holds the last keyboard state reported, so the listener acts only when the keyboard
     * changes state and not on every layout pass.
     */
    private var keyboardIsVisible = false
    /**
     * When set, this stops a fade-out from starting while another icon animation is still running.
     */
    private var viewPropertyAnimatorRunning = false

    private val iconAnimationDuration: Long by lazy {
        // The integer resource is read once, on first use, which needs an attached context.
        requireContext().resources.getInteger(IntegerIds.icon_animation_duration).toLong()
    }

    override fun getScreenName() = "search"

    override fun getArgumentsMap(): Map<String, String>? {
        // Gives a one-entry map only when the arguments hold a page id string, and null otherwise.
        return arguments?.getString(KEY_PAGE_ID)?.let { mapOf(KEY_PAGE_ID to it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_search, container, false)
    }

    override fun onDestroyView() {
        searchRecyclerView = null
        searchFragmentContainer = null
        emptyView = null
        emptyViewText = null
        searchLayout = null
        searchEditText = null
        // The click listener is removed before the reference is dropped.
        dismissIcon?.setOnClickListener(null)
        dismissIcon = null
        progressBar = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The input is refocused only when the input row is shown and results are listed. For
        // example, after applyQuery the layout is GONE, so no keyboard opens.
        if (searchLayout?.visibility == View.VISIBLE && searchRecyclerView?.visibility == View.VISIBLE) {
            focusSearchInput()
        }
    }

    override fun onStart() {
        super.onStart()
        // The toolbar is hidden while the soft keyboard is shown
        keyboardVisibilityListener = requireActivity().registerKeyboardVisibilityListener { visible ->
            if (!visible && keyboardIsVisible) {
                searchEditText?.clearFocus()
                toolbar?.visibility = View.VISIBLE
                if (searchEditText?.text.isNullOrEmpty()) {
                    searchViewModel.clear()
                }
            } else if (visible && !keyboardIsVisible) {
                toolbar?.visibility = View.GONE
            }
            // This is updated after the checks, so they compare against the previous state.
            keyboardIsVisible = visible
        }
    }

    override fun onStop() {
        // This pairs with the registration in onStart. The layout manager's state is stored in the
        // view model so that setupAdapter can restore it on a recreated view.
        keyboardVisibilityListener?.let { requireActivity().unregisterKeyboardVisibilityListener(it) }
        (searchRecyclerView?.layoutManager as? LinearLayoutManager)?.let { lm ->
            searchViewModel.savedLayoutState = lm.onSaveInstanceState()
        }
        searchViewModel.isActive = false
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound first, because observing and restoring state both write to them.
        bindViews(view)
        observeViewState()
        restoreSearchState()
    }

    private fun bindViews(view: View) {
        searchRecyclerView = view.findViewById(ViewIds.search_recycler_view)
        searchFragmentContainer = view.findViewById(ViewIds.search_fragment_container)
        emptyView = view.findViewById(ViewIds.empty_view)
        emptyViewText = view.findViewById(ViewIds.empty_view_text)
        searchLayout = view.findViewById(ViewIds.search_layout)
        searchEditText = view.findViewById(ViewIds.search_edit_text)
        dismissIcon = view.findViewById(ViewIds.dismiss_icon)
        progressBar = view.findViewById(ViewIds.progress_bar)
        setupAdapter()
    }

    private fun setupAdapter() {
        // This is called from bindViews and again from submitRows after the adapter was dropped,
        // and each call creates a new layout manager and adapter.
        searchRecyclerView?.layoutManager = LinearLayoutManager(context)
        val newAdapter = SeriesRowAdapter(searchViewModel) { asset ->
            (activity as? NavHandler)?.let { NavRouter.navigate(it, asset, searchViewModel.getSourceId()) }
        }
        adapter = newAdapter
        searchRecyclerView?.adapter = newAdapter
        // Returning false leaves the touch to the list, so it still scrolls. Touching the list
        // brings back the toolbar and hides the keyboard.
        searchRecyclerView?.setOnTouchListener { _, _ ->
            showSearchAndHideKeyboard()
            false
        }
        searchViewModel.savedLayoutState?.let { state ->
            searchViewModel.savedLayoutState = null
            searchRecyclerView?.layoutManager?.let { lm ->
                if (lm is LinearLayoutManager) {
                    lm.onRestoreInstanceState(state)
                }
            }
        }
    }

    private fun setupDismissAndHint() {
        // This runs only in the discovery and empty branches of restoreSearchState. In
        // preset-query mode the input gets no hint, no watcher and no dismiss handler.
        dismissIcon?.setOnClickListener { clearSearch() }
        viewLifecycleOwner.lifecycleScope.launch {
            // The coroutine is tied to the view lifecycle; if the input is already gone it returns
            // without attaching anything.
            val editText = searchEditText ?: return@launch
            editText.hint = translator.translateToString("sg.ui.search.inputfield")
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // A search starts only from 3 non-blank characters
                    if (s.isBlank() || s.length < 3) {
                        renderViewState(ViewState.Empty<Nothing>())
                        searchViewModel.updateQuery("")
                    } else {
                        searchFor(s.toString())
                    }
                    when {
                        // The fade-in runs on every insertion that replaces nothing, not just the
                        // first one; on an icon that is already visible it only animates alpha
                        // back toward 1. The fade-out runs when a deletion leaves the text empty.
                        before == 0 && s.length > 0 -> animateViewVisibility(dismissIcon, true)
                        before > 0 && s.length == 0 -> animateViewVisibility(dismissIcon, false)
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }
    }

    private fun observeViewState() {
        val viewStateFlow = searchViewModel.viewState()
        // The collection runs only while the view is resumed. A null state shows the container, or
        // the hint view when there is no discovery page. Loading turns the progress bar on after
        // renderViewState, which leaves it untouched for that state.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewStateFlow.collect { state ->
                if (state != null) {
                    renderViewState(state)
                } else {
                    setSearchContainerVisible(true)
                }
                when (state) {
                    is ViewState.Populated -> submitRows(state.data)
                    is ViewState.Loading -> setProgressVisible(true)
                    else -> Unit
                }
            }
        }
    }

    private fun restoreSearchState() {
        val currentArgs = component
        val restoredQuery = currentArgs?.query
        // A preset query takes priority over a discovery page name.
        when {
            restoredQuery != null -> applyQuery(restoredQuery)
            currentArgs?.discoveryPageName != null -> {
                openDiscoveryPage(currentArgs)
                setupDismissAndHint()
            }
            else -> {
                setEmptyViewVisible(true, EmptyViewMode.AT_LEAST_3_CHARS)
                setupDismissAndHint()
            }
        }
        // This runs in every branch and copies the view model's query back into the input, for
        // example after the view is recreated.
        searchEditText?.setText(searchViewModel.getQuery())
    }

    private fun focusSearchInput() {
        searchEditText?.let { edit ->
            edit.requestFocus()
            edit.context.showKeyboard(edit)
        }
        toolbar?.visibility = View.GONE
    }

    private fun openDiscoveryPage(args: SearchComponent) {
        // Returns without doing anything when no page name is set.
        val pageName = args.discoveryPageName ?: return
        val navComponent = DiscoveryComponent("discovery", pageName)
        val parentScreenTitle = args.discoveryPageName.orEmpty()
        // The discovery fragment is built from the component's type and receives the wrapping nav
        // node under fixed argument keys.
        val navNode = NavComponent("SEARCH_FRAGMENT", parentScreenTitle, null, null, navComponent)
        val discoveryFragment = ComponentFragment.create(navComponent.type)
        discoveryFragment.arguments = bundleOf(
            "current_navigation_component" to navNode,
            "inner_discovery" to true
        )
        showChildFragment(discoveryFragment)
    }

    private fun applyQuery(query: String) {
        searchLayout?.visibility = View.GONE
        searchFor(query)
    }

    private fun showChildFragment(fragment: ComponentFragment<*>) {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(ViewIds.search_fragment_container, fragment)
        // The commit is skipped if the child manager is destroyed, but the container is still made
        // visible.
        if (!fragmentManager.isDestroyed) {
            transaction.commit()
        }
        setSearchContainerVisible(true)
    }

    private fun renderViewState(state: ViewState<*>) {
        // Leaving discovery mode happens only when the container is actually showing.
        if (searchFragmentContainer?.visibility == View.VISIBLE) {
            setSearchContainerVisible(false)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Example: Loading hides the empty view and keeps the progress bar. Populated hides
            // both. NoResults drops the adapter and shows the no-results text.
            when (state) {
                is ViewState.Empty -> showEmptyState(EmptyViewMode.AT_LEAST_3_CHARS)
                is ViewState.NoResults -> showEmptyState(EmptyViewMode.NO_RESULTS)
                else -> setEmptyViewVisible(false, EmptyViewMode.AT_LEAST_3_CHARS)
            }
            if (state !is ViewState.Loading) {
                setProgressVisible(false)
            }
        }
    }

    private fun searchFor(query: String) {
        val navComponent = component
        // The category and asset id come from the current component and are null when there is
        // none.
        searchViewModel.search(
            query = query,
            category = navComponent?.category,
            assetId = navComponent?.assetId
        )
    }

    private fun showEmptyState(mode: EmptyViewMode) {
        // Detaching the adapter empties the list. The next submitRows builds a new adapter, which
        // also consumes any saved layout state.
        adapter = null
        searchRecyclerView?.adapter = null
        setEmptyViewVisible(true, mode)
    }

    private fun submitRows(rows: List<CollectionRow>) {
        // Rows can arrive while the empty view or the container has hidden the list.
        if (searchRecyclerView?.visibility != View.VISIBLE) {
            searchRecyclerView?.visibility = View.VISIBLE
        }
        setProgressVisible(false)
        if (adapter == null) {
            setupAdapter()
        }
        adapter?.submitList(rows)
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // requireView throws if this is called after the view is destroyed.
        imm.hideSoftInputFromWindow(requireView().rootView.windowToken, 0)
    }

    private fun showSearchAndHideKeyboard() {
        toolbar?.visibility = View.VISIBLE
        hideKeyboard()
    }

    private fun clearSearch() {
        showSearchAndHideKeyboard()
        searchEditText?.setText("")
        searchViewModel.clear()
    }

    private fun setSearchContainerVisible(shouldShow: Boolean) {
        // Comparing with true makes a null result (no component or no name) take the else branch.
        // There, showing means the "at least 3 chars" empty view.
        if (hasDiscoveryPageName() == true) {
            searchFragmentContainer?.visibility = if (shouldShow) View.VISIBLE else View.GONE
            searchRecyclerView?.visibility = if (shouldShow) View.GONE else View.VISIBLE
            emptyView?.visibility = if (shouldShow) View.GONE else View.VISIBLE
        } else {
            setEmptyViewVisible(shouldShow, EmptyViewMode.AT_LEAST_3_CHARS)
        }
    }

    private fun setEmptyViewVisible(shouldShow: Boolean, mode: EmptyViewMode) {
        emptyView?.visibility = if (shouldShow) View.VISIBLE else View.GONE
        searchRecyclerView?.visibility = if (shouldShow) View.GONE else View.VISIBLE
        // The text is set even when the view is being hidden.
        emptyViewText?.text = translator.translate(mode.translationKey)
    }

    private fun setProgressVisible(shouldShow: Boolean) {
        progressBar?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun hasDiscoveryPageName() = component?.discoveryPageName?.isNotBlank()

    private fun animateViewVisibility(view: View?, visible: Boolean) {
        if (view == null) return
        // A show always starts an animation. A hide is dropped while another animation runs, so a
        // fade-out requested during a fade-in is lost.
        if (visible) {
            view.visibility = View.VISIBLE
        } else if (viewPropertyAnimatorRunning) {
            return
        }
        // The flag is set when any animation starts and cleared only in the end action, which also
        // sets a faded-out view to GONE.
        viewPropertyAnimatorRunning = true
        view.animate()
            .alpha(if (visible) 1f else 0f)
            .setDuration(getIconAnimationDurationMs())
            .setInterpolator(FastOutSlowInInterpolator())
            .withEndAction {
                if (!visible) {
                    view.visibility = View.GONE
                }
                viewPropertyAnimatorRunning = false
            }
    }

    private fun getIconAnimationDurationMs() = iconAnimationDuration

    companion object {
        /**
         * This argument key is read by getArgumentsMap.
         */
        private const val KEY_PAGE_ID = "page_id"
    }
}
