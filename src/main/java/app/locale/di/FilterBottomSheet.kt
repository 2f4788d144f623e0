/*
 * Builds a filter picker as a bottom sheet over a coordinator layout, with a dimmed overlay view
 * placed in the content layout behind it. FilterViewModel supplies preference filters and day
 * filters, and the sheet keeps its own selectedFilters list, which the AppModule adapter reads
 * through adapterCallback. Toggling a filter replaces any earlier choice in the same group.
 * Choosing "clear" switches the list to day filters, and the back button returns to the main list.
 * Closing the sheet with OK or the system back press logs the chosen filters, copies the selection
 * onto the view model's filters and saves it. A BottomSheetBehavior callback drives the overlay
 * fade, and sheet state is saved to and restored from a Bundle.
 */
package app.locale.di

import analytics.filterLog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.locale.di.ChannelFilter.AvailableOnlyFilter
import app.locale.di.ChannelFilter.TimeFilter
import java.util.Locale
import kotlin.math.max
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import tv.norvator.norvator_components.FontImageView
import app.ui.ListDividerDecoration
import util.getScreenLabel
import util.getSpaceDouble
import theme.ColorRes
import res.DimenRes

/**
 * A ConstraintLayout subclass, but its visible UI is inflated into coordinatorLayout, and its
 * overlay is added to contentLayout, not to itself.
 */
class FilterBottomSheet(
    context: Context,
    private val coordinatorLayout: ViewGroup?,
    private val translator: Translator,
    savedInstanceState: Bundle?,
    contentLayout: ViewGroup?,
    private val filterViewImpViewModel: FilterViewModel
) : ConstraintLayout(context) {

    companion object {
        private const val BG_ANIMATION_DURATION: Long = 250
        private const val SHEET_STATE = "sheet state"
    }

    /**
     * Assigned in setBottomSheetBehaviour during init, so everything called after that point in
     * init can use it.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Holds at most one filter per groupKey when filled through selectFilterInGroup. The adapter
     * reads this same list instance through getSelectedFilters.
     */
    val selectedFilters = ArrayList<ChannelFilter>()
    var eventPageName: String? = null

    private val adapterCallback: AppModule.AdapterListener = object :
        AppModule.AdapterListener {
        override fun getSelectedFilters(): ArrayList<ChannelFilter> {
            return this@FilterBottomSheet.selectedFilters
        }

        // After a toggle, the list always goes back to the main view with OK shown, even if it was
        // showing day filters.
        override fun onFilterToggled(
            newSelectedChannelFilter: ChannelFilter,
            shouldNotify: Boolean
        ) {
            selectFilterInGroup(newSelectedChannelFilter, shouldNotify)
            refreshFilters()
        }

        override fun onClearRequested() {
            showDayFilters(filterViewImpViewModel.dayFilters)
        }
    }

    private lateinit var bottomSheet: ConstraintLayout
    private lateinit var filterRecyclerView: RecyclerView
    private lateinit var okButton: TextView
    private lateinit var filterTitle: TextView
    private lateinit var backButton: FontImageView
    private lateinit var adapter: AppModule

    init {
        //init background view
        val bgView = createBackgroundView(contentLayout)

        //inflate bottom sheet view and add it to the coordinator layout
        val layout = View.inflate(context, ResourceIds.filterBottomSheet, coordinatorLayout)

        //init layout components
        bottomSheet = layout.findViewById(ViewIds.filterBottomSheet)
        filterRecyclerView = bottomSheet.findViewById(ViewIds.filterList)
        okButton = bottomSheet.findViewById(ViewIds.okButton)
        filterTitle = bottomSheet.findViewById(ViewIds.filterTitle)
        backButton = bottomSheet.findViewById(ViewIds.backButton)
        backButton.setOnClickListener { event: View -> onBackButtonClick(event) }
        // Title margins depend on both button widths, so they are recomputed now if a button is
        // already laid out, or once after its first layout. The listener removes itself so it runs
        // only once.
        if (ViewCompat.isLaidOut(backButton) && !backButton.isLayoutRequested) {
            updateTitleMargins()
        } else {
            backButton.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    updateTitleMargins()
                }
            })
        }
        if (ViewCompat.isLaidOut(okButton) && !okButton.isLayoutRequested) {
            updateTitleMargins()
        } else {
            okButton.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    updateTitleMargins()
                }
            })
        }
        // The adapter must exist before restoreState and the view model calls below, because those
        // paths call setFilters or notifyDataSetChanged on it.
        adapter = AppModule(adapterCallback, translator)
        filterRecyclerView.layoutManager = LinearLayoutManager(context)
        filterRecyclerView.adapter = adapter
        val listDividerDecoration = ListDividerDecoration(context)
        with(listDividerDecoration) {
            // Dividers are drawn only between FilterViewHolder rows.
            appliedViewHolders.addAll(listOf(AppModule.FilterViewHolder::class.java))
            setLeftMargin(context.resources.getDimensionPixelSize(DimenRes.dividerMargin))
            setBackgroundColor(ContextCompat.getColor(context, ColorRes.dividerColor))
        }
        filterRecyclerView.addItemDecoration(listDividerDecoration)
        setBottomSheetBehaviour(bgView)
        // Locale.ROOT keeps the upper-casing independent of the device locale.
        okButton.text = translator.translate("sg.ui.action.ok").uppercase(Locale.ROOT)
        okButton.setOnClickListener { event: View -> onOkClick(event) }
        filterTitle.text = translator.translate("sg.ui.action.filters")
        // Must run after setBottomSheetBehaviour, since it reads and sets bottomSheetBehavior.
        restoreState(savedInstanceState, bgView)
        filterViewImpViewModel.apply {
            // Each filter update from the view model is merged into selectedFilters, and then the
            // available-only default is applied.
            observeFilters { filters, days -> applySelectionChanges(filters, days) }
            applyDefaultFilter()
        }
        bottomSheet.setElevation(getResources().getDimension(DimenRes.sheetElevation))
    }

    /**
     * Day mode shows an empty preference list, shows the back button and hides OK.
     */
    private fun showDayFilters(dayFilters: List<TimeFilter>) {
        updateFilters(emptyList(), dayFilters, true)
    }

    private fun trackFilterSelected(filter: ChannelFilter) {
        // Nothing is logged unless eventPageName has been set.
        eventPageName?.let {
            filterLog(
                it,
                context.getScreenLabel(),
                filter.label
            )
        }
    }

    private fun createBackgroundView(contentLayout: ViewGroup?): View {
        val bgView = View(context)
        with(bgView) {
            setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            setAlpha(0.0f)
            // Being clickable makes the overlay consume touches, so content behind it cannot be
            // tapped while the overlay is visible. It starts GONE with alpha 0 until the sheet
            // expands.
            isClickable = true
            setVisibility(GONE)
            setBackgroundColor(ContextCompat.getColor(context, ColorRes.overlayBackground))
            contentLayout?.addView(bgView)
        }

        return bgView
    }

    private fun fadeInBackground(bgView: View) {
        bgView.apply {
            setVisibility(VISIBLE)
            animate()
                .alpha(1.0f)
                .setDuration(BG_ANIMATION_DURATION)
        }
    }

    private fun updateFilters(
        preferences: List<ChannelFilter>,
        dayFilters: List<TimeFilter>,
        isUpdateAllDay: Boolean
    ) {
        backButton.visibility = if (isUpdateAllDay) VISIBLE else GONE
        okButton.visibility = if (isUpdateAllDay) GONE else VISIBLE
        // In day mode the title shows the label of the selected day, falling back to the generic
        // "filters" text when no day is selected.
        filterTitle.text = if (isUpdateAllDay) dayFilters.find { it.isSelected }?.label
            ?: translator.translate("sg.ui.action.filters") else translator.translate("sg.ui.action.filters")
        adapter.setFilters(preferences, dayFilters, isUpdateAllDay)
    }

    private fun onBackButtonClick(event: View?) {
        refreshFilters()
    }

    /**
     * Returns the first AvailableOnlyFilter among the view model's filters, or null if there is
     * none.
     */
    private val defaultFilter: ChannelFilter?
        get() {
            val filters = filterViewImpViewModel.filters
            return filters.find { f -> f is AvailableOnlyFilter }
        }

    private fun refreshFilters() {
        filterViewImpViewModel.filtersAndDays.let { (preferenceFilters, dayFilters) ->
            updateFilters(preferenceFilters, dayFilters, false)
        }
    }

    private fun applySelectionChanges(
        preferenceFilters: List<ChannelFilter>,
        dayFilters: List<TimeFilter>
    ) {
        // Selected filters are merged without notifying the adapter, because updateFilters then
        // passes both lists to it. A filter already in selectedFilters is skipped by
        // selectFilterInGroup.
        for (preferenceFilter in preferenceFilters) {
            if (preferenceFilter.isSelected) selectFilterInGroup(preferenceFilter, false)
        }
        for (dayFilter in dayFilters) {
            if (dayFilter.isSelected) selectFilterInGroup(dayFilter, false)
        }
        updateFilters(preferenceFilters, dayFilters, false)
    }

    // Takes the bottom padding of the first container found in the given layout
    private fun updateBottomPadding(coordinatorLayout: ViewGroup?) {
        val container: View =
            (coordinatorLayout?.findViewById<ViewGroup>(ViewIds.mainContainer)
                ?: coordinatorLayout?.findViewById<ViewGroup>(ViewIds.secondaryContainer)
                ?: coordinatorLayout?.findViewById<ViewGroup>(ViewIds.fallbackContainer) ?: return)
        // Uses the container's bottom padding if it is positive, otherwise the coordinator's. For
        // example, a container padding of 0 with a coordinator padding of 24 gives 24. If no
        // container is found, the padding is left unchanged.
        bottomSheet.setPadding(
            bottomSheet.paddingLeft, bottomSheet.paddingTop, bottomSheet.paddingRight,
            if (container.paddingBottom > 0) container.paddingBottom else
                coordinatorLayout?.paddingBottom ?: 0
        )
    }

    private fun commitSelection() {
        // The order matters: logging happens first, then each view model filter's isSelected is
        // set to whether it is in selectedFilters, and then the selection is persisted.
        selectedFilters.forEach { trackFilterSelected(it) }
        filterViewImpViewModel.filters.forEach { it.isSelected = selectedFilters.contains(it) }
        filterViewImpViewModel.saveSelection(selectedFilters)
        defaultFilter
    }

    private fun updateTitleMargins() {
        // Both sides get the same margin so the title stays centred and clear of either button.
        // For example, an OK button 120 wide, a back button 48 wide and a double space of 32 give
        // 152 on each side.
        val margin = max(okButton.width, backButton.width) + context.getSpaceDouble()
        val titleLayoutParams = filterTitle.layoutParams as LayoutParams
        titleLayoutParams.setMargins(margin, 0, margin, 0)
        filterTitle.layoutParams = titleLayoutParams
    }

    private fun restoreState(savedInstanceState: Bundle?, bgView: View) {
        // Without saved state, collapseSheet hides the sheet only if it is already expanded. With
        // saved state, only STATE_EXPANDED is restored, and any other saved state leaves the sheet
        // untouched.
        if (null == savedInstanceState) collapseSheet()
        else if (savedInstanceState.getInt(SHEET_STATE, BottomSheetBehavior.STATE_HIDDEN) ==
            BottomSheetBehavior.STATE_EXPANDED
        ) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            fadeInBackground(bgView)
        }
    }

    private fun setBottomSheetBehaviour(bgView: View) {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // With dragging off, the sheet changes state only through toggleSheet, collapseSheet and
        // restoreState.
        bottomSheetBehavior?.isDraggable = false

        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> fadeInBackground(bgView)
                    // Collapsed and hidden both fade the overlay out. Intermediate states such as
                    // settling leave it as it is.
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> fadeOutBackground()
                    else -> Unit
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

            private fun hideBackground(bgView: View) {
                bgView.apply {
                    visibility = View.GONE
                    // Setting GONE stops the overlay from intercepting touches. Clearing the
                    // animator listener removes any listener left on it.
                    animate().setListener(null)
                }
            }

            private fun fadeOutBackground() {
                bgView.animate()
                    .alpha(0.0f)
                    .setDuration(BG_ANIMATION_DURATION)
                    .withEndAction { hideBackground(bgView) }
            }
        })
    }

    private fun applyDefaultFilter() {
        defaultFilter?.let {
            // Marks only the default filter as selected among the view model's filters before
            // adding it to the group selection.
            filterViewImpViewModel.filters.forEach { f -> f.isSelected = f == it }
            selectFilterInGroup(it, false)
            adapter.notifyDataSetChanged()
        }
    }

    private fun confirmSelection() {
        // Commits even when the sheet was not expanded, because the result of collapseSheet is
        // ignored here.
        collapseSheet()
        commitSelection()
    }

    // Only one filter per group can be selected; a previous selection in the same group is replaced
    private fun selectFilterInGroup(newSelectedFilter: ChannelFilter, shouldNotify: Boolean) {

        // Re-selecting a filter that is already chosen does nothing, including no adapter refresh.
        if (selectedFilters.contains(newSelectedFilter)) return
        val toUnselect =
            selectedFilters.find { f -> f.groupKey == newSelectedFilter.groupKey } ?: Unit
        (toUnselect as? ChannelFilter?)?.apply {
            isSelected = false
            selectedFilters.remove(this)
        }
        selectedFilters.add(
            newSelectedFilter.apply { isSelected = true }
        )
        if (shouldNotify)
            adapter.notifyDataSetChanged()

        defaultFilter
    }

    // Hides the sheet if it is expanded; returns whether it was
    private fun collapseSheet(): Boolean {
        return if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            true
        } else false
    }

    private fun onOkClick(view: View) {
        confirmSelection()
    }

    fun restoreFilters() {
        // Re-merges the view model's current channel and day filters into the selection and shows
        // the main list.
        applySelectionChanges(filterViewImpViewModel.getChannelFilters(), filterViewImpViewModel.dayFilters)
    }

    fun toggleSheet() {
        bottomSheetBehavior?.apply {
            state = if (state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_HIDDEN
            else {
                // Bottom padding is refreshed just before each expand, so it matches the
                // container's current inset.
                updateBottomPadding(coordinatorLayout)
                BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    fun handleBackPress(): Boolean {
        // Returns true to report the back press as consumed. Closing by back commits the selection
        // just as OK does.
        return if (collapseSheet()) {
            commitSelection()
            true
        } else false
    }

    fun saveState(outState: Bundle) {
        // Filters are stored under "filters" only when the list is non-empty. The sheet state int
        // is what restoreState reads back.
        if (filterViewImpViewModel.filters.size > 0)
            outState.putSerializable("filters", filterViewImpViewModel.filters)
        bottomSheetBehavior?.state?.let { outState.putInt(SHEET_STATE, it) }
    }
}
