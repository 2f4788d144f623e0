/*
 * Hosts a horizontally scrolling channel guide: it builds its list, filter sheet and day buttons,
 * then redraws them as view states and filter changes arrive. Data enters through renderState,
 * whose populated lists go to updateChannels and on to SlotMachineGuideAdapter, while filter
 * changes come back through GuideFlowCollector. The adapter and the now-on-TV button share
 * scrollTimestampSubject, whose timestamps update a label and the view model's
 * scrollTimeStampModel. The constructor must run first; setupFilter is called afterwards, and
 * onDetachedFromWindow saves filter and scroll state into the view model so a new instance can
 * restore them.
 */
package app.tv.di

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.R
import app.di3.Translator
import app.helpers.bindScopeToView
import app.locale.di.ChannelFilter
import app.locale.di.ChannelFilter.TimeFilter
import app.locale.di.FilterBottomSheet
import app.locale.di.FilterViewModel
import app.norvator.tv.norvator.ds.models.UView
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getWholeDay
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.DateLabelFormatter
import app.ui.sizing.ItemSizeCalculator
import features.AppConfigProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import login.GenericActionsBottomSheetDialog as GenericActionsBottomSheet
import app.reactive.observeWith
import org.joda.time.Days
import org.joda.time.LocalDate
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import app.reactive.RelaySubject
import dateformat.DateFormatUtils
import util.getScreenLabel

/**
 * Built only through the secondary constructor, which needs the view model, translator, config
 * provider and filter view model that every other method reads.
 */
class GuideView : ConstraintLayout, LifecycleObserver {

    /**
     * The fields are assigned before inflating because setup reads translator and viewModel.
     * scrollTimeStampTextView is found only after setup, so nothing that setup runs synchronously
     * may read it.
     */
    constructor(
        context: Context,
        viewModel: ChannelGuideViewModel,
        translator: Translator,
        flavorConstants: AppConfigProvider,
        filterViewImpViewModel: FilterViewModel
    ) : super(context) {

        this.flavorConstants = flavorConstants
        this.filterViewImpViewModel = filterViewImpViewModel
        this@GuideView.translator = translator
        this.viewModel = viewModel
        View.inflate(context, R.layout.app_features_guide_view, this)
        setup(viewModel)
        scrollTimeStampTextView = findViewById(R.id.timeStamp)
    }

    companion object {
        /**
         * Delay before the posted scrolls in scheduleScrollToTop and updateChannels, so they run
         * after the list just submitted.
         */
        private const val SCROLL_TIME_DELAY_IN_MS = 300L
    }

    /**
     * The same subject is handed to the adapter and fed by the now-on-TV button. It is first
     * created when setupAdapter reads it, and it is completed on detach.
     */
    private val scrollTimestampSubject by lazy { createScrollSubject() }

    private lateinit var filterViewImpViewModel: FilterViewModel

    private var adapter: SlotMachineGuideAdapter? = null

    private var recycler_view: RecyclerView? = null

    private var next_day: TextView? = null
    private var previous_day: TextView? = null
    private var time_line: View? = null

    private var progress_bar: ContentLoadingProgressBar? = null
    private var state_text_view: TextView? = null
    private lateinit var translator: Translator
    private lateinit var scrollTimeStampTextView: TextView

    private var previous_day_text: TextView? = null
    private var previous_day_container: LinearLayout? = null
    private var next_day_container: LinearLayout? = null
    private var next_day_text: TextView? = null
    private var dayFilter: TimeFilter? = null
    private var filterView: FilterBottomSheet? = null
    private var layoutManager: LinearLayoutManager? = null
    private var nowOnTvDayChange = false
    private lateinit var viewModel: ChannelGuideViewModel

    private lateinit var flavorConstants: AppConfigProvider

    /**
     * Holds an in-progress flag and the id of the button being animated, with -1 when idle. Only
     * the latest animation is held, and whichever animation ends first resets it.
     */
    private var isButtonAnimationInProgress = false to -1

    /**
     * findViews must come first, since every later step reads the view fields. The adapter is
     * attached before the saved layout state is restored, and that state is cleared so it is
     * restored only once.
     */
    private fun setup(viewModel: ChannelGuideViewModel) {
        findViews()

        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val snapHelper = GravitySnapHelper(Gravity.START)

        recycler_view?.let {
            it.layoutManager = layoutManager
            it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.HORIZONTAL))
            it.addOnItemTouchListener(GuideTouchListener())
            snapHelper.attachToRecyclerView(it)
        }
        setupAdapter(viewModel)
        observeScrollTimestamp()
        viewModel.horizontalLayoutState?.let {
            viewModel.horizontalLayoutState = null
            layoutManager?.onRestoreInstanceState(it)
        }
        next_day?.text = translator.translate("sg.ui.epg.next_day")
        previous_day?.text = translator.translate("sg.ui.epg.prev_day")
    }

    /**
     * Compares the first selected time filter with the cached dayFilter. It is also true when
     * neither exists.
     */
    private fun isDayFilterSelected(): Boolean = filterViewImpViewModel.timeFilters().firstOrNull {
        it.isSelected
    } == dayFilter

    /**
     * LocalDate.toDate() gives the start of that day in the default zone, so the filter selects
     * midnight. restoreFilters then lets the open sheet show the new selection.
     */
    private fun setFilterDate(day: LocalDate) {
        filterViewImpViewModel.selectDate(day.toDate().time)
        filterView?.restoreFilters()
    }

    private fun setWholeDayFilter() {
        val calendar = getWholeDay()
        filterViewImpViewModel.selectDate(calendar.timeInMillis)
        filterView?.restoreFilters()
    }

    /**
     * 0 hides both day buttons, -1 shows only previous, 1 only next, and 2 both. Each case needs
     * the filter view model to report the neighbouring day, measured from the current scroll
     * timestamp. If a day is missing, the method returns without touching either button: with 2
     * and no next day, both keep their state. Null and other values are ignored.
     */
    fun updateDayButtons(daysButtonState: Int?) {
        when (daysButtonState) {
            0 -> {
                setButtonVisible(next_day_container, false)
                setButtonVisible(previous_day_container, false)
            }
            -1 -> {
                if (!filterViewImpViewModel.hasPreviousDay(LocalDate(viewModel.scrollTimeStampModel.timestamp))) return
                setButtonVisible(previous_day_container, true)
                setButtonVisible(next_day_container, false)
            }
            1 -> {
                if (!filterViewImpViewModel.hasNextDay(LocalDate(viewModel.scrollTimeStampModel.timestamp))) return
                setButtonVisible(next_day_container, true)
                setButtonVisible(previous_day_container, false)
            }
            2 -> {
                if (!filterViewImpViewModel.hasNextDay(LocalDate(viewModel.scrollTimeStampModel.timestamp)) ||
                    !filterViewImpViewModel.hasPreviousDay(LocalDate(viewModel.scrollTimeStampModel.timestamp))
                ) return
                setButtonVisible(next_day_container, true)
                setButtonVisible(previous_day_container, true)
            }
            else -> return
        }
    }

    private fun scheduleScrollToTop() {
        // Reads the filters held by the guide view model, not the filter view model, and uses only
        // the first time filter.
        val dayFilter = viewModel.getFilters().firstOrNull { it is TimeFilter }
        val channelFilter = dayFilter as? TimeFilter
        // When the adapter already shows the filtered day and no channel waits for focus,
        // scroll back to the top of the list
        channelFilter?.let {
            if (adapter?.selectedDate == channelFilter.dateMillis && viewModel.focusedChannel == null) {
                postDelayed({ recycler_view?.scrollToPosition(0) }, SCROLL_TIME_DELAY_IN_MS)
            }
        }
    }


    /**
     * Null is ignored. Loading only shows the spinner and leaves the list and the state text as
     * they are.
     */
    fun renderState(viewState: ViewState<List<BouquetChannelModel>>?) {
        if (viewState is ViewState.Loading) {
            progress_bar?.visibility = View.VISIBLE
        } else if (viewState is ViewState.Populated) {
            progress_bar?.visibility = View.GONE
            state_text_view?.visibility = View.GONE
            adapter?.viewModel = viewModel
            // This runs before updateChannels changes adapter.selectedDate, so the scroll to the
            // top happens only when the day was already shown.
            scheduleScrollToTop()
            updateChannels(viewState.data)
        } else if (viewState is ViewState.Empty) {
            adapter?.submitList(emptyList())
            (progress_bar)?.visibility = View.GONE
            state_text_view?.apply {
                visibility = View.VISIBLE
                text = translator.translateWithArgs(
                    "sg.ui.empty.list.overview",
                    translator.translate("sg.ui.epg.guide")
                )
            }
        }
    }

    /**
     * Takes the selected day from the filter view model and feeds the list to the adapter. On a
     * day change it resets the label and rebinds the adapter, then scrolls to any channel waiting
     * for focus.
     */
    private fun updateChannels(channels: List<BouquetChannelModel>) {
        // dayFilter is replaced only when a time filter is selected. Otherwise the last one stays.
        filterViewImpViewModel.timeFilters().firstOrNull { it.isSelected }?.also {
            dayFilter = it
        }
        adapter?.submitList(channels)
        dayFilter?.let { dayFilter ->
            setDayButtons(dayFilter.dateMillis)
            // Runs only when the filtered day differs from the adapter's day. The now-on-TV flag
            // is consumed once here, which keeps its timestamp; any other day change resets the
            // stored timestamp to -1.
            if (adapter?.selectedDate != dayFilter.dateMillis) {
                if (nowOnTvDayChange) {
                    nowOnTvDayChange = false
                } else {
                    viewModel.scrollTimeStampModel.timestamp = -1
                }
                scrollTimeStampTextView.text = formatTimestamp(viewModel.scrollTimeStampModel)
                scrollTimeStampTextView.requestLayout()
                adapter?.selectedDate = dayFilter.dateMillis
                notifyAdapterChanged()
            }
        }

        // Cleared after the delayed scroll, so a focused channel is applied once, after
        // submitList.
        viewModel.focusedChannel?.let { focusedChannel ->
            postDelayed({
                val channelIndex = channels.indexOf(focusedChannel)
                recycler_view?.scrollToPosition(channelIndex)
                viewModel.focusedChannel = null
            }, SCROLL_TIME_DELAY_IN_MS)
        }
    }

    /**
     * Rebinds every item so each one picks up a changed selectedDate.
     */
    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Called after construction. It starts collecting filter updates in a scope bound to this
     * view, builds the sheet from the view model's saved bundle, and adds a filters button only
     * when a coordinator layout with a toolbar is given.
     */
    fun setupFilter(coordinatorLayout: CoordinatorLayout?, contentLayout: ViewGroup?) {
        val nowOnTvContainer = findViewById<View>(R.id.nowOnTvContainer)

        bindScopeToView().launch {
            filterViewImpViewModel.filterUpdates().collect(GuideFlowCollector())
        }

        filterView = FilterBottomSheet(
            context,
            coordinatorLayout,
            translator,
            viewModel.filterBundle(),
            contentLayout,
            filterViewImpViewModel
        ).apply {
            eventPageName = "filter_guide"
        }

        coordinatorLayout?.let {
            it.findViewById<TopComponentToolbar>(R.id.toolbar)?.addActionButton("sg.ui.action.filters") {
                filterView?.toggleSheet()
            }
        }

        setupNowOnTvFab(nowOnTvContainer)
    }

    /**
     * The adapter shares scrollTimestampSubject and the view model's scrollTimeStampModel object,
     * so its scroll events reach onScrollTimestamp.
     */
    private fun setupAdapter(viewModel: ChannelGuideViewModel) {
        adapter = SlotMachineGuideAdapter(
            scrollTimestampSubject = scrollTimestampSubject,
            selectedDate = viewModel.selectedDayMillis,
            slotMachineGuideScrollModel = viewModel.scrollTimeStampModel,
            translator = translator,
            flavorConstants = flavorConstants,
            assetsItemSizeFinder = ItemSizeCalculator(
                AdapterImageType.LANDSCAPE,
                context,
                RenderType.TvGuide
            ),
            onFavouriteClicked = { model, isFavourite ->
                handleFavourite(model, isFavourite)
            }
        )
        recycler_view?.adapter = adapter

        // The layout listener is added at once only if the time line is already attached. The
        // attach listener receives the same layout listener for later attach changes.
        time_line?.let {
            val layoutListener = TimeLineLayoutListener(viewModel, this)
            if (it.isAttachedToWindow) {
                it.addOnLayoutChangeListener(layoutListener)
            }
            it.addOnAttachStateChangeListener(
                TimeLineAttachListener(it, layoutListener)
            )
        }
    }

    /**
     * Inner, so that it can reach the list, the view model and selectedFilter of this view.
     */
    inner class GuideFlowCollector : FlowCollector<ChannelFilter?> {
        override suspend fun emit(value: ChannelFilter?) {
            // A change of the selected day brings the list back to its first channel
            if (value is TimeFilter && isDayFilterSelected()) {
                recycler_view?.scrollToPosition(0)
            }
            // A chosen channel filter (null: none) is applied to the channel list at once
            if (value !is TimeFilter) viewModel.setFilter(selectedFilter)
        }
    }

    /**
     * Missing ids leave the fields null, and every later use is null-safe.
     */
    private fun findViews() {

        recycler_view = findViewById(R.id.recycler_view)
        next_day = findViewById(R.id.next_day)
        previous_day = findViewById(R.id.previous_day)
        time_line = findViewById(R.id.time_line)
        progress_bar = findViewById(R.id.progress_bar)
        state_text_view = findViewById(R.id.state_text_view)
        previous_day_text = findViewById(R.id.previous_day_text)
        previous_day_container = findViewById(R.id.previous_day_container)
        next_day_container = findViewById(R.id.next_day_container)
        next_day_text = findViewById(R.id.next_day_text)
    }

    /**
     * Returns nothing: it stores the first fully visible channel as focusedChannel, so the next
     * updateChannels scrolls back to it. If no item is fully visible, focusedChannel is left as it
     * was.
     */
    fun getCurrentChannelPosition() {
        val layoutManager = (recycler_view?.layoutManager as? LinearLayoutManager)
        layoutManager?.let {
            val position = it.findFirstCompletelyVisibleItemPosition()
            if (position != RecyclerView.NO_POSITION) {
                viewModel.focusedChannel = adapter?.getChannelAt(position)
            }
        }
    }

    /**
     * Null until setupFilter has created the sheet.
     */
    val selectedFilter: ArrayList<ChannelFilter>? get() = filterView?.selectedFilters

    /**
     * Saves the filter bundle and the list position so that setup of a later instance can restore
     * them. It then completes the subject and detaches the adapter from the list.
     */
    override fun onDetachedFromWindow() {
        filterView?.saveState(viewModel.filterBundle())
        layoutManager?.let { viewModel.horizontalLayoutState = it.onSaveInstanceState() }
        scrollTimestampSubject.onComplete()
        recycler_view?.adapter = null
        super.onDetachedFromWindow()
    }

    /**
     * Only changes the label; the stored timestamp in the view model stays the same.
     */
    fun setScrollTimeStampModel(stampModel: ScrollTimestamp) {
        scrollTimeStampTextView.text = formatTimestamp(stampModel)
    }

    /**
     * Delegates to the sheet's back handling and gives false when no sheet exists.
     */
    fun hasActiveFilters() = filterView?.handleBackPress() ?: false

    private fun observeScrollTimestamp() {
        // Errors and completion are ignored; only emitted values are handled.
        scrollTimestampSubject.observeWith({ }, { }) { GuideState -> onScrollTimestamp(GuideState) }
    }

    private fun createScrollSubject(): RelaySubject<ScrollTimestamp> = RelaySubject.create()

    /**
     * Now and channel timestamps update the label and then the stored timestamp. Scroll actions go
     * to the view model.
     */
    private fun onScrollTimestamp(model: ScrollTimestamp) {
        when (model) {
            is ScrollTimestamp.NowTimestamp, is ScrollTimestamp.ChannelTimestamp -> {
                val text = formatTimestamp(model)

                if (scrollTimeStampTextView.text != text) {
                    scrollTimeStampTextView.text = text
                }
                // Relayout happens only across a day boundary. For example, stored 23:50 on the
                // 10th and new 00:10 on the 11th give 1 day, so the label is laid out again. The
                // timestamp is stored afterwards so the comparison uses the old value.
                if (Days.daysBetween(
                        LocalDate((viewModel.scrollTimeStampModel).timestamp),
                        LocalDate(model.timestamp)
                    ).days != 0
                ) {
                    scrollTimeStampTextView.requestLayout()
                }
                (viewModel.scrollTimeStampModel).timestamp = model.timestamp
            }
            is ScrollTimestamp.ScrollActionState -> viewModel.onDayModelChanged(model)
            else -> {}
        }
    }

    private fun formatTimestamp(model: ScrollTimestamp) = model.hourLabel

    /**
     * Only hides day buttons whose day is unavailable; showing is left to updateDayButtons. The
     * click listeners are replaced on each call so they capture the current neighbouring days.
     */
    private fun setDayButtons(filteredDateTimestamp: Long) {

        val filteredDate = LocalDate(filteredDateTimestamp)
        // A filter on the 10th gives the 9th for previous and the 11th for next.
        val previousDate = filteredDate.minusDays(1)
        val nextDate = filteredDate.plusDays(1)
        if (!filterViewImpViewModel.hasNextDay(filteredDate)) setButtonVisible(
            next_day_container,
            false
        )

        if (!filterViewImpViewModel.hasPreviousDay(filteredDate)) setButtonVisible(
            previous_day_container,
            false
        )

        previous_day_text?.text = DateLabelFormatter.formatRelativeDay(previousDate, null).capitalize()
        next_day_text?.text = DateLabelFormatter.formatRelativeDay(nextDate, null).capitalize()

        previous_day_container?.setOnClickListener {
            setFilterDate(previousDate)
        }

        next_day_container?.setOnClickListener {
            setFilterDate(nextDate)
        }
    }

    /**
     * The click does nothing unless the filter view model reports that now is available. Otherwise
     * it selects the whole day, flags a day change, selects the current time, emits a now
     * timestamp and hides both day buttons.
     */
    private fun setupNowOnTvFab(nowOnTvContainer: View) {
        val nowOnTvText: TextView = nowOnTvContainer.findViewById(R.id.nowOnTvText)
        nowOnTvText.text = translator.translate("sg.ui.epg.now_on_tv")
        nowOnTvContainer.setOnClickListener {
            if (filterViewImpViewModel.isNowAvailable().not()) return@setOnClickListener
            setWholeDayFilter()
            val now = DateFormatUtils.now().timeInMillis
            // The flag must be set before selectDate(now), because the update that date triggers
            // reaches updateChannels. There the flag stops the timestamp from being reset to -1.
            if (Days.daysBetween(
                    LocalDate(viewModel.scrollTimeStampModel.timestamp),
                    LocalDate(now)
                ).days != 0
            ) {
                nowOnTvDayChange = true
            }
            filterViewImpViewModel.selectDate(now)
            // Goes through onScrollTimestamp, which sets the label and the stored timestamp.
            scrollTimestampSubject.onNext(ScrollTimestamp.NowTimestamp(System.currentTimeMillis()))
            setButtonVisible(next_day_container, false)
            setButtonVisible(previous_day_container, false)
        }
    }

    /**
     * Anonymous users get false, and a sign-in sheet is shown only when the context is a
     * FragmentActivity. Signed-in users get true as soon as the update is handed to the view
     * model.
     */
    private fun handleFavourite(model: BouquetChannelModel, isFavourite: Boolean): Boolean {
        var success = true
        if (viewModel.isAnonymous()) {
            (context as? FragmentActivity)?.supportFragmentManager?.let { manager ->
                GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SignInRequired).show(manager, null)
            }
            success = false
        } else {
            viewModel.updateFavourite(model, isFavourite, context.getScreenLabel())
        }
        return success
    }

    /**
     * Skipped when the button is already in the wanted state or being animated. An attached button
     * is animated, and a detached one has its visibility set directly.
     */
    private fun setButtonVisible(view: View?, show: Boolean) {
        val button = view ?: return
        when {
            isAlreadyInState(button, show) -> return
            isAttachedView(button) -> animateButton(button, show)
            else -> button.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun animateButton(view: View, show: Boolean) {
        isButtonAnimationInProgress = (true to view.id)
        UView.scaleAnimation(view = view, show = show, onAnimationEnd = {
            isButtonAnimationInProgress = (false to -1)
        })
    }

    private fun isAttachedView(view: View): Boolean = ViewCompat.isAttachedToWindow(view)

    /**
     * Only VISIBLE counts as shown and only GONE as hidden, so an INVISIBLE button is always
     * changed. The button whose id is being animated also counts as settled.
     */
    private fun isAlreadyInState(view: View, show: Boolean) =
        view.visibility == View.VISIBLE && show || view.visibility == View.GONE && !show
            || isButtonAnimationInProgress.let { (inProgress, viewId) ->
        inProgress && viewId == view.id
    }
}
