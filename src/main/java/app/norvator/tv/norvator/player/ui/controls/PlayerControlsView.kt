/*
 * Renders the player's on-screen controls and keeps them in step with a PlayerDataModel. The model
 * drives the seek bar, time texts, mode icons, poster, toolbar, ad overlay, cue button and
 * commercial banner. setupControls stores the callbacks and binds the first model through
 * bindPlayerDataModel. After that, updateProgress is called repeatedly, and setters replace
 * currentPlayerDataModel with copies. A live TV bottom sheet shares the flags isDragging,
 * wasExpanded and disableControls with the slide and touch handlers, which fade the controls
 * against the channel list. setupControls must run before updateProgress, the ad methods or cue
 * handling do anything, because each of them reads the stored model or callbacks.
 */
package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.button.MaterialButton
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import app.norvator.tv.norvator.model.player.Break
import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.getCurrentCue
import app.norvator.tv.norvator.model.player.isOnScreenType
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.getIconAndPickQuality
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.mapper.EventTimelineCueMapper
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.tv.LiveTvView
import app.analytics.AnalyticsTracker
import app.norvator.tv.norvator.ds.isRestartAvailable
import cast2.CastState
import commonui.R as CommonR
import util.getSpace
import extensions.isTv
import com.github.rubensousa.previewseekbar.PreviewBar
import com.github.rubensousa.previewseekbar.PreviewLoader
import app.player.controls.GestureHandler
import app.player.controls.PlayerCallbacks
import app.player.controls.PlayerControls
import app.helpers.bindScopeToView
import app.helpers.delayedFlow
import app.helpers.isNotNullAndNotEmpty
import icons.CircledIcons
import icons.R as IconsR
import app.glide.loadUrl
import app.di.factory.ItemActionListener
import app.di.factory.ListType
import app.di.factory.resolveAssetImageUrl
import playback.PlaybackSegment
import playback.SegmentType
import playback.findSegment
import preview.ControlsActionsListener
import preview.ImageViewPreviewLoader
import resources.R
import app.player.source.StreamSegmentBuilder
import core.AnalyticsProvider
import app.di.core.AssetDataCollector
import app.di3.Translator
import app.ui.extensions.formatDuration
import app.ui.extensions.formatClockTime
import utils.setTextVisibleOrNull
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.launch
import tv.norvator.commons.CircleProgressbarCounter
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.fontDrawable

class PlayerControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Handed to GestureHandler so gesture code can dismiss the cue button and ask whether it is
     * showing, without touching the view directly.
     */
    interface CueButtonCallback {
        fun onCueDismissed()
        fun isCueButtonVisible(): Boolean
    }

    /**
     * Filled by the injection in the first init block, which must run before the property
     * initializers below call translate.
     */
    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var assetDataCollector: AssetDataCollector

    /**
     * Setting cueButtonDismissed makes updateCueButton keep the button hidden until the cue ends
     * or a cue of another type starts.
     */
    private val cueButtonCallback: CueButtonCallback = object : CueButtonCallback {
        override fun onCueDismissed() {
            cueButtonDismissed = true
            cueButton?.isVisible = false
        }

        override fun isCueButtonVisible(): Boolean =
            cueButton?.isVisible == true
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order. So the layout must
     * be inflated and the injection done here, before the findViewById and translate calls in the
     * initializers that follow.
     */
    init {
        inflate(context, R.layout.player_controls_layout, this)
        ExApplication.component().injectPlayerControlsView(this)
    }

    private val controlsContainer: ConstraintLayout = findViewById(R.id.container_controls_visibility)
    private val bottomContainer: ConstraintLayout = findViewById(R.id.bottomContainer)
    private val channelsContainer: ConstraintLayout = findViewById(R.id.channelsContainer)
    private val liveTvView: LiveTvView = findViewById(R.id.liveTvView)
    private val controls: ConstraintLayout = findViewById(R.id.controls_container)
    private val playPauseIcon: FontImageView = findViewById(R.id.playPause)
    private val liveIcon: MaterialButton = findViewById<MaterialButton>(R.id.live).apply {
        text = translator.translate("sg.ui.action.livetv")
    }
    private val restartIcon: FontImageView = findViewById(R.id.restart)
    /**
     * A color state list lets the tint follow the isEnabled changes that updateIconVisibility
     * makes while an ad is visible.
     */
    private val secForwardIcon: FontImageView = findViewById<FontImageView>(R.id.seekForward).apply {
        setIconCode("e949", iconColor = ContextCompat.getColorStateList(context, R.color.seek_icon_color))
    }
    private val secBackwardIcon: FontImageView = findViewById<FontImageView>(R.id.seekBackward).apply {
        setIconCode("e94a", iconColor = ContextCompat.getColorStateList(context, R.color.seek_icon_color))
    }
    private val previewSeekBar: CustomSeekBar = findViewById(R.id.scrub_bar)
    private val imageView: ImageView = findViewById(R.id.previewImageView)
    private val durationText: TextView = findViewById(R.id.duration)
    private val progressText: TextView = findViewById(R.id.progress)
    private val poster: ImageView = findViewById(R.id.poster)
    private val playerToolbarView: PlayerToolbarView = findViewById(R.id.playerToolbarView)
    /**
     * BottomSheetBehavior.from throws IllegalArgumentException unless channelsContainer is a
     * CoordinatorLayout child that carries this behavior.
     */
    private val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(channelsContainer)
    private val liveTvBottomSheet: CoordinatorLayout = findViewById(R.id.liveTvBottomSheet)
    /**
     * The views from here on are nullable and used through safe calls, so features tied to ids the
     * layout lacks simply do nothing.
     */
    private var cueButton: MaterialButton? = findViewById(R.id.bt_cue)
    private val advertisementButton: MaterialButton = findViewById(R.id.advertisement)
    private var guideline: Guideline? = findViewById(R.id.player_controls_guideline)
    private var trackSelectionImageView: FontImageView? = findViewById(R.id.trackSelectionImageView)
    private var innerControls: ConstraintLayout? = findViewById(R.id.innerControlsContainer)
    private var adsContainerGuidelineBottom: Guideline? = findViewById(R.id.adsContainerGuidelineBottom)
    private var adsCountTextView: TextView? = findViewById<TextView>(R.id.adsCountTextView).apply {
        text = translator.translate("sg.ui.ad")
    }
    private var circleProgressbarCounter: CircleProgressbarCounter? = findViewById<CircleProgressbarCounter>(R.id.circleProgressbarCounter).apply {
        setup(context.isTv()) { key ->
            translator.translate(key)
        }
    }
    private var skipAdsButton: MaterialButton? = findViewById(R.id.skipAdsButton)
    private var adsContainer: ConstraintLayout? = findViewById(R.id.adsContainer)
    private var adsProgressbarContainer: ConstraintLayout? = findViewById(R.id.adsProgressbarContainer)
    private var innerBottomContainer: ConstraintLayout? = findViewById(R.id.innerBottomContainer)
    /**
     * Looked up inside adsProgressbarContainer, so it is null whenever that container is null.
     */
    private var adsProgressbar: AppCompatSeekBar? = adsProgressbarContainer?.findViewById(R.id.adsProgressbar)
    private var adsPlayPauseButton: FontImageView? = adsProgressbarContainer?.findViewById(R.id.adsPlayPauseButton)

    /**
     * Kept so setupScrubListener can remove the previous listener before adding a new one, so
     * repeated setup does not seek twice.
     */
    private var scrubListener: PreviewBar.OnScrubListener? = null

    private var controlsTouchListener: GestureHandler? = null
    private var controlItemsCallback: PlayerCallbacks? = null
    private var gestureCallback: PlayerControls? = null
    private var imagePreviewLoader: PreviewLoader? = null
    /**
     * Becomes true once the sheet's slide passes halfExpandRange. Any state other than expanded
     * clears it at once; expanded clears it after the hysteresis delay. While true, outside
     * touches do not collapse the sheet.
     */
    private var isDragging = false
    /**
     * Null until setupControls, so updateProgress, updateEpg and the copy-based setters do nothing
     * before then.
     */
    private var currentPlayerDataModel: PlayerDataModel? = null
    /**
     * The cue last passed to showCueButton; hiding the button resets it to null, and
     * isCueTypeChanged compares against its type.
     */
    private var currentCuePoint: EventTimelineCue? = null
    /**
     * Written by updateControlsState and read by updateIconVisibility when it restores the restart
     * icon after an ad.
     */
    private var isRestartEnabled = false

    // Default bottom paddings of the ads counter and its text
    private val paddingDefaultCounter = context.resources.getDimensionPixelSize(IconsR.dimen.ads_counter_padding_bottom)
    private val paddingDefaultCountTextView = context.resources.getDimensionPixelSize(IconsR.dimen.ads_count_text_padding_bottom)

    /**
     * Set from outside. getAdsPaddingWithControlsVisible uses it only when it is larger than the
     * height computed from resources.
     */
    var buttonsContainerHeight: Int? = null

    /**
     * A slide offset inside this band is taken as the user dragging the sheet.
     */
    private val halfExpandRange = 0.4f..0.6f

    private var cueButtonDismissed = false

    /**
     * Rebuilt whenever fast-forward intervals change. updateProgress looks for commercial segments
     * only when the first segment here is not playable.
     */
    private var ffRestrictions: List<PlaybackSegment>? = ArrayList()
    /**
     * Set by hideControlIcons and cleared by bindPlayerDataModel. While it is set,
     * setPlaying(false) does not bring the play/pause icon back.
     */
    private var awaitingNewAssetData = false
    /**
     * Set by applyOrientation when not in phone portrait. It keeps applySlideAlpha from fading the
     * controls back in, and is cleared when the controls are hidden.
     */
    private var disableControls = false
    /**
     * True once the sheet has been fully expanded since the controls were last hidden. Then a drag
     * shows the controls again and the slide keeps them transparent.
     */
    private var wasExpanded = false

    /**
     * The controls start above the sheet; setBottomSheetHeight swaps the two elevations once the
     * sheet slides past 0.1.
     */
    init {
        controls.elevation = TOP_ELEVATION
        liveTvBottomSheet.elevation = BOTTOM_ELEVATION
        adjustOnLayout()
    }

    val currentDataModel: PlayerDataModel?
        get() = currentPlayerDataModel

    val toolbar: Toolbar
        get() = playerToolbarView.toolbar

    val areControlsGone: Boolean
        get() = !controlsContainer.isVisible

    val shouldShowUi: Boolean
        get() = !controlsContainer.isVisible

    /**
     * The inner margins depend on the measured widths of the live and track icons, which are 0
     * before layout. doOnLayout runs the update right away if the view is already laid out,
     * otherwise once after the next layout. Without innerControls there is nothing to adjust.
     */
    private fun adjustOnLayout() {
        if (innerControls == null) {
            return
        }
        liveIcon.doOnLayout {
            updateInnerControlsMargins()
        }
        val trackSelection = trackSelectionImageView
        trackSelection?.doOnLayout {
            updateInnerControlsMargins()
        }
    }

    /**
     * The model is bound before the listeners are set because setupPlayPauseListeners reads
     * currentPlayerDataModel to decide whether the ad play/pause button is gone.
     */
    fun setupControls(
        playerDataModel: PlayerDataModel,
        controlsActionsListener: ControlsActionsListener,
        controlItemsCallback: PlayerCallbacks,
        gestureCallback: PlayerControls,
    ) {
        this.controlItemsCallback = controlItemsCallback
        this.gestureCallback = gestureCallback
        imagePreviewLoader = ImageViewPreviewLoader(context, imageView)
        bindPlayerDataModel(playerDataModel)
        setupControlCallbacks(controlItemsCallback, gestureCallback)
        setupControlListeners(controlsActionsListener, controlItemsCallback)
    }

    /**
     * Starts the sheet collapsed and registers its slide callback. It also gives the controls a
     * bottom margin and hides the tabs at alpha 0 before binding the channel list.
     */
    fun setupLiveTv(
        viewModelStoreOwner: ViewModelStoreOwner,
        viewLifecycleOwner: LifecycleOwner,
        controlItemsCallback: PlayerCallbacks,
        gestureCallback: PlayerControls,
    ) {
        val liveTvListener = object : ItemActionListener {
            // The collapsed peek height follows the list's reported height, so the visible row
            // stays fully shown.
            override fun onHeightChanged(height: Int) {
                bottomSheetBehavior.peekHeight = height
            }

            override fun onRefresh() {}

            override fun onAssetSelected(asset: ShortAsset) {
                // The first click only expands the channel list
                if (bottomSheetBehavior.state == STATE_EXPANDED) {
                    controlItemsCallback.playAsset(asset)
                } else {
                    bottomSheetBehavior.state = STATE_EXPANDED
                }
            }

            override fun onAssetLongPressed(asset: ShortAsset) {
                controlItemsCallback.showAssetInfo(asset)
            }
        }
        setupBottomSheetCallback(gestureCallback)
        // setMargins replaces all four margins, so any left, top or right margin from the layout
        // becomes 0.
        val params = controls.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, 0, 0, resources.getDimensionPixelSize(CommonR.dimen.controls_icons_margin_bottom))
        controls.layoutParams = params
        liveTvView.setTabsAlphaAndHeight(0f)
        liveTvView.bind(viewModelStoreOwner, viewLifecycleOwner, ListType.LINEAR_PLAYER, liveTvListener)
    }

    fun setLiveTvVisible(isVisible: Boolean) {
        liveTvBottomSheet.visibility = if (isVisible) VISIBLE else GONE
    }

    fun startControlsAnimation(alphaAnimation: AlphaAnimation) {
        // Clearing first stops a running fade, so the new animation starts from its own beginning.
        controlsContainer.clearAnimation()
        controlsContainer.startAnimation(alphaAnimation)
    }

    fun clearControlsAnimation() {
        controlsContainer.clearAnimation()
    }

    /**
     * Only layouts without adsContainerGuidelineBottom move the ad overlay by padding; with that
     * guideline its position comes from setGuidelinePercentBottom. A hidden container is left
     * alone.
     */
    fun animateAdsContainer(isControlsVisible: Boolean) {
        if (adsContainerGuidelineBottom != null) return

        adsContainer?.let { container ->
            if (container.visibility == View.VISIBLE) {
                container.clearAnimation()
                container.startAnimation(createAdsAnimation(isControlsVisible))
            }
        }
    }

    fun setControlsVisible(isVisible: Boolean, controlsAlpha: Float = 1f) {
        toolbar.hideOverflowMenu()
        controls.alpha = controlsAlpha
        // mutate() keeps this alpha change from reaching other views that share the same drawable
        // state. An alpha of 0.5 gives 127 on the 0 to 255 scale.
        liveTvView.background.mutate().alpha = (controlsAlpha * 255).toInt()
        controlsContainer.visibility = if (isVisible) VISIBLE else GONE

        // Hiding resets the sheet flags and collapses the sheet, so the next show starts from a
        // collapsed list.
        if (!isVisible) {
            disableControls = false
            wasExpanded = false
            bottomSheetBehavior.state = STATE_COLLAPSED
        }
    }

    /**
     * Only the non-portrait case acts. It keeps the container visible with the controls at alpha 0
     * and expands the channel list; disableControls then keeps slides from making the controls
     * visible again.
     */
    fun applyOrientation(isPhonePortrait: Boolean) {
        if (!isPhonePortrait) {
            disableControls = true
            setControlsVisible(true, 0f)
            bottomSheetBehavior.state = STATE_EXPANDED
        }
    }

    /**
     * Only bottom padding changes. Calling with no arguments restores the resource defaults used
     * when the controls are hidden.
     */
    fun setAdsPadding(
        counterMarginBottom: Int = paddingDefaultCounter,
        countTextMarginBottom: Int = paddingDefaultCountTextView,
    ) {
        circleProgressbarCounter?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, counterMarginBottom)
        }
        adsCountTextView?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, countTextMarginBottom)
        }
    }

    private fun showAdsContainer() {
        // The early return leaves the padding untouched when the overlay is already showing, so
        // repeated setAdsContainerParams calls during one break do not reset it.
        if (adsContainer?.visibility == VISIBLE) {
            return
        }
        setAdsVisibility(true)

        adsContainer?.let {
            // Without the guideline, the counter is lifted above the visible controls or dropped
            // to its default padding, depending on the current controls state.
            if (adsContainerGuidelineBottom == null) {
                if (controlsContainer.visibility == VISIBLE) {
                    updateAdsPadding()
                } else {
                    setAdsPadding()
                }
            }
        }
        playerToolbarView.setAdContainerVisible(true)
        adsContainer?.visibility = VISIBLE
    }

    /**
     * The ad progress row takes the place of the normal bottom row, so exactly one of the two is
     * shown.
     */
    private fun setAdsVisibility(isVisible: Boolean) {
        innerBottomContainer?.isGone = isVisible
        adsProgressbarContainer?.isVisible = isVisible
    }

    fun hideAdsContainer() {
        playerToolbarView.setAdContainerVisible(false)
        setAdsVisibility(false)
        adsContainer?.visibility = GONE
        circleProgressbarCounter?.reset()

        // The container is gone at this point, so updateIconVisibility restores the icons that the
        // ad had hidden or disabled.
        updateIconVisibility(isAdsContainerVisible())
    }

    /**
     * showAdsContainer runs before updateIconVisibility so the icon update already sees the
     * overlay as visible.
     */
    fun setAdsContainerParams(adBreakData: NorvatorAdBreakData) {
        circleProgressbarCounter?.bind(adBreakData, currentPlayerDataModel?.isLive ?: false)
        setAdProgressbar(adBreakData)
        showAdsContainer()
        setupSkipAdButton(adBreakData)
        updateIconVisibility(isAdsContainerVisible())
    }

    /**
     * Progress is relative to the current ad. For example, ad start 30000, duration 15000 and
     * streamProgress 42000 give max 15000 and progress 12000.
     */
    private fun setAdProgressbar(adBreakData: NorvatorAdBreakData) {
        adsProgressbar?.apply {
            visibility = VISIBLE
            max = adBreakData.currentAd.duration.toInt()
            progress = (adBreakData.streamProgress - adBreakData.currentAd.start).toInt()
        }
    }

    fun updateAdsPadding() {
        val (marginBottom, secondMarginBottom) = getAdsPaddingWithControlsVisible()
        setAdsPadding(marginBottom, secondMarginBottom)
    }

    /**
     * Example: a buttons height of 48 plus a live margin of 16 gives a base of 64. A
     * buttonsContainerHeight of 80 wins over that, and a default counter padding of 10 gives 90.
     */
    private fun getAdsPaddingWithControlsVisible(): Pair<Int, Int> {
        val liveStreamPadding = if (currentPlayerDataModel?.isLive == true) {
            resources.getDimensionPixelSize(CommonR.dimen.controls_icons_margin_bottom)
        } else {
            0
        }

        val baseHeight = resources.getDimensionPixelSize(CommonR.dimen.controls_buttons_height) + liveStreamPadding
        val height = buttonsContainerHeight?.coerceAtLeast(baseHeight) ?: baseHeight

        val marginBottom = height + paddingDefaultCounter
        val secondMarginBottom = height + paddingDefaultCountTextView
        return Pair(marginBottom, secondMarginBottom)
    }

    /**
     * Moves the paddings between the default and lifted values over 500 ms, upwards when the
     * controls appear and downwards when they hide. Example: default 10 and lifted 90 give a diff
     * of 80, so halfway through a show the padding is 50.
     */
    private fun createAdsAnimation(isControlsVisible: Boolean): Animation {
        val (marginBottom, secondMarginBottom) = getAdsPaddingWithControlsVisible()
        val counterDiff = marginBottom - paddingDefaultCounter
        val countTextDiff = secondMarginBottom - paddingDefaultCountTextView

        return object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (isControlsVisible) {
                    setAdsPadding(
                        (paddingDefaultCounter + counterDiff * interpolatedTime).toInt(),
                        (paddingDefaultCountTextView + countTextDiff * interpolatedTime).toInt()
                    )
                } else {
                    setAdsPadding(
                        (marginBottom - counterDiff * interpolatedTime).toInt(),
                        (secondMarginBottom - countTextDiff * interpolatedTime).toInt()
                    )
                }
            }
        }.apply {
            duration = 500
        }
    }

    fun setTrackSelectionVisible(shouldShow: Boolean) {
        trackSelectionImageView?.visibility = if (shouldShow) VISIBLE else GONE
    }

    /**
     * Sets the guideline percent to the bottom container for channels and ads.
     */
    fun setGuidelinePercentBottom(ratio: Float) {
        // Both guidelines get the same ratio and are made visible; either one may be absent from
        // the layout.
        guideline?.apply {
            setGuidelinePercent(ratio)
            visibility = VISIBLE
        }

        adsContainerGuidelineBottom?.apply {
            setGuidelinePercent(ratio)
            visibility = VISIBLE
        }
    }

    /**
     * The root and the controls share one GestureHandler listener. The controls listener consumes
     * the touch unless the sheet is expanded, so touches pass through to the expanded channel
     * list.
     */
    fun setOnToucheListener(callback: PlayerControls) {
        controlsTouchListener = GestureHandler(context, callback, cueButtonCallback, bindScopeToView())
        setOnTouchListener(controlsTouchListener?.getTouchListener())
        controls.setOnTouchListener { view, event ->
            controlsTouchListener?.getTouchListener()?.onTouch(view, event)
            bottomSheetBehavior.state != STATE_EXPANDED
        }
    }

    fun pauseTouchListener() {
        controlsTouchListener?.startInactivityTimer()
    }

    fun resumeTouchListener() {
        controlsTouchListener?.cancelInactivityTimer()
    }

    fun isAdsContainerVisible(): Boolean {
        return adsContainer?.visibility == VISIBLE
    }

    /**
     * Always reports the event as handled after the children have seen it. Each touch restarts the
     * inactivity timer and may collapse an expanded sheet.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        super.dispatchTouchEvent(ev)
        controlsTouchListener?.startInactivityTimer()
        dismissSheetOnOutsideTouch(ev)
        return true
    }

    /**
     * Compares raw screen coordinates with the list's global visible rect, so any event outside
     * the list collapses it. The check is skipped while dragging, so a drag does not collapse the
     * sheet it is opening.
     */
    private fun dismissSheetOnOutsideTouch(event: MotionEvent?) {
        if (bottomSheetBehavior.state != STATE_EXPANDED || isDragging) return

        val outRect = Rect()
        liveTvView.getGlobalVisibleRect(outRect)
        if (event == null || outRect.contains(event.rawX.toInt(), event.rawY.toInt())) return

        bottomSheetBehavior.state = STATE_COLLAPSED
    }

    private fun setupControlCallbacks(
        callback: PlayerCallbacks,
        control: PlayerControls,
    ) {
        playerToolbarView.setControlItemsCallback(callback)

        setupRestartIconListener(callback)
        setupSeekIconsListener(control)
        setupLiveIconListener(callback)
        setupSubtitlesIconListener(callback)
    }

    fun updateLiveTvChannels() {
        // Scrolls only when the asset is a channel and an episode is set; otherwise both ids are
        // not used.
        val channelId = currentPlayerDataModel?.asset?.takeIf { it.type == AssetType.CHANNEL }?.id
        val eventId = currentPlayerDataModel?.episode?.id

        if (channelId != null && eventId != null) {
            liveTvView.scrollToProgram(channelId, eventId)
        }
    }

    /**
     * Does nothing before a model is bound. An epg that is not a PastAsset yields 0 for the times
     * read from it.
     */
    fun updateEpg(epg: ShortAsset, isRestart: Boolean, hasBookmark: Boolean) {
        val asset = epg as? PastAsset
        currentPlayerDataModel?.let {
            bindPlayerDataModel(
                PlayerDataModel(
                    it.asset,
                    epg,
                    if (isRestart) it.startTime else asset?.startTime ?: 0L,
                    asset?.endTime ?: 0L,
                    0L,
                    it.duration,
                    hasBookmark,
                    it.isFav,
                    isRestart,
                    !isRestart,
                    true,
                    it.ffIntervals,
                    it.restartBufferInMillis,
                    it.timelineCues
                )
            )
        }
    }

    /**
     * The seek bar's whole-progress marks change only for a non-empty result. A null or empty list
     * clears ffRestrictions but leaves the earlier marks drawn.
     */
    fun setFastForwardIntervals(ffIntervals: List<StreamInterval>?) {
        currentPlayerDataModel = currentPlayerDataModel?.copy(ffIntervals = ffIntervals)
        val mappedSegments = mapFastForwardIntervals(ffIntervals)
        ffRestrictions = mappedSegments
        mappedSegments.takeIf { it.isNotNullAndNotEmpty() }?.let {
            previewSeekBar.setWholeProgressItems(it)
        }
    }

    private fun setupControlListeners(
        listener: ControlsActionsListener,
        controlItemsCallback: PlayerCallbacks,
    ) {
        setupScrubListener(listener)
        setupPlayPauseListeners(listener, controlItemsCallback)
    }

    private fun bindPlayerData(playerDataModel: PlayerDataModel) {
        updateControlsState(
            isRestart = playerDataModel.isRestart,
            isLive = playerDataModel.isLive,
            isRestartAvailable = isRestartAvailable(playerDataModel),
            isPlaying = playerDataModel.isPlaying
        )
        // The seek icons are shown only for on-demand playback, meaning neither restart nor live.
        setupSeekIcons((playerDataModel.isRestart || playerDataModel.isLive).not())
    }

    private fun bindPlaybackState(playerDataModel: PlayerDataModel) {
        // The segments and the position are computed once and shared by the texts and the seek
        // bar, so all three show the same snapshot.
        ffRestrictions = mapFastForwardIntervals(playerDataModel.ffIntervals)
        val restartPosition = getRestartPosition(playerDataModel)

        updateDurationText(playerDataModel, restartPosition)
        updateProgressText(playerDataModel, restartPosition)
        updateSeekBar(
            duration = getPlaybackDuration(playerDataModel).toInt(),
            position = restartPosition.toInt(),
            isLive = playerDataModel.isLive,
            playbackSegments = ffRestrictions,
        )
    }

    /**
     * Restart duration grows with the clock; live uses the program's length, so a program from
     * 10:00 to 11:00 gives one hour; any other playback asks the model's duration function.
     */
    private fun getPlaybackDuration(playerDataModel: PlayerDataModel): Long {
        return when {
            playerDataModel.isRestart -> {
                getNow() - playerDataModel.startTime
            }
            playerDataModel.isLive -> playerDataModel.endTime - playerDataModel.startTime
            else -> playerDataModel.duration.invoke()
        }
    }

    private fun setupSubtitlesIconListener(controlItemsCallback: PlayerCallbacks) {
        trackSelectionImageView?.setOnClickListener { view ->
            onTrackSelectionClick(controlItemsCallback, view)
        }
    }

    private fun onTrackSelectionClick(controlItemsCallback: PlayerCallbacks, view: View) {
        controlItemsCallback.openTrackSelection()
    }

    private fun setupLiveIconListener(controlItemsCallback: PlayerCallbacks) {
        liveIcon.setOnClickListener { view ->
            onLiveIconClick(controlItemsCallback, view)
        }
    }

    private fun onLiveIconClick(controlItemsCallback: PlayerCallbacks, view: View) {
        controlItemsCallback.goToLive()
    }

    private fun setupRestartIconListener(controlItemsCallback: PlayerCallbacks) {
        restartIcon.setOnClickListener { view ->
            onRestartIconClick(controlItemsCallback, view)
        }
    }

    /**
     * The live icon is enabled only in restart mode (see updateControlsState), so there the
     * restart icon restarts from the beginning, while at live it starts restart.
     */
    private fun onRestartIconClick(controlItemsCallback: PlayerCallbacks, view: View) {
        when {
            liveIcon.isVisible && liveIcon.isEnabled -> controlItemsCallback.restartFromBeginning()
            else -> controlItemsCallback.startRestart(false)
        }
    }

    private fun setupSeekIconsListener(control: PlayerControls) {
        secBackwardIcon.setOnClickListener { view ->
            onSeekBackwardClick(control, view)
        }
        secForwardIcon.setOnClickListener { view ->
            onSeekForwardClick(control, view)
        }
    }

    private fun onSeekBackwardClick(control: PlayerControls, view: View) {
        control.on10SecBackward(false)
    }

    private fun onSeekForwardClick(control: PlayerControls, view: View) {
        control.on10SecForward(false)
    }

    private fun setupScrubListener(listener: ControlsActionsListener) {
        // Removing the old listener first means each scrub seeks once, however often setupControls
        // runs.
        scrubListener?.let { previewSeekBar.removeOnScrubListener(it) }
        val newListener = object : PreviewBar.OnScrubListener {
            // Pausing progress updates stops updateProgress from moving the thumb while the user
            // drags it.
            override fun onScrubStart(previewBar: PreviewBar) {
                listener.setProgressUpdatesEnabled(false)
            }

            override fun onScrubStop(previewBar: PreviewBar) {
                listener.setProgressUpdatesEnabled(true)
                listener.seekTo(previewBar.progress)
            }

            // During a move only the remaining-time text follows the thumb; the seek happens once,
            // on stop.
            override fun onScrubMove(previewBar: PreviewBar, progress: Int, fromUser: Boolean) {
                updateProgressTime(progress)
            }
        }
        scrubListener = newListener
        previewSeekBar.addOnScrubListener(newListener)
    }

    /**
     * Each call adds another callback to the behavior, so this belongs in one-time setup.
     */
    private fun setupBottomSheetCallback(control: PlayerControls) {
        bottomSheetBehavior.state = STATE_COLLAPSED
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                applySlideAlpha(slideOffset)

                if (slideOffset in halfExpandRange) {
                    startDragging(control)
                }
            }

            // Expanded delays clearing isDragging through resetDraggingAfterDelay; any other state
            // clears it at once.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    STATE_EXPANDED -> {
                        wasExpanded = true
                        resetDraggingAfterDelay()
                    }
                    else -> {
                        isDragging = false
                    }
                }
            }
        })
    }

    /**
     * The controls reappear on a drag only if the sheet was fully expanded at some point since
     * they were last hidden.
     */
    private fun startDragging(control: PlayerControls) {
        isDragging = true
        if (wasExpanded) {
            control.changeControlsVisibility(true, true)
        }
    }

    /**
     * The fade starts at offset 0.2 and reaches full at 1.0: 0.2 gives 0, 0.6 gives 0.5 and 1.0
     * gives 1.0. Tabs fade in while the controls and list background fade out; once expanded or
     * disabled, both stay at 0. A visible ad overlay always follows 1 minus the fade.
     */
    private fun applySlideAlpha(slideOffset: Float) {
        val alpha = slideOffset.minus(0.2f).coerceAtLeast(0f).times(1.25f)
        with(liveTvView) {
            setTabsAlphaAndHeight(
                if (wasExpanded || disableControls) 0f else alpha
            )
        }
        setBottomSheetHeight(slideOffset)
        controls.apply {
            this.alpha = if (wasExpanded || disableControls) 0f else 1f - alpha
        }
        adsContainer?.apply {
            this.alpha = if (isAdsContainerVisible()) 1f - alpha else if (wasExpanded || disableControls) 0f else 1f - alpha
        }
        liveTvView.apply {
            background.mutate().alpha = ((if (wasExpanded || disableControls) 0f else 1f - alpha) * 255).toInt()
        }
    }

    /**
     * The icon is hidden only while a channel that cannot be paused is playing. When paused it
     * always shows, so playback can resume; the ad button shows the same icon code.
     */
    fun setupPlayPauseIcon(isPlaying: Boolean) {
        playPauseIcon.setIconCode(CircledIcons.getPlayPauseIconCode(isPlaying))
        val playerDataModel = currentPlayerDataModel
        playPauseIcon.isVisible = !(isPlaying && playerDataModel != null && !canStreamBePaused(playerDataModel))
        adsPlayPauseButton?.setIconCode(CircledIcons.getPlayPauseIconCode(isPlaying))
    }

    private fun CircledIcons.getPlayPauseIconCode(isPlaying: Boolean): String =
        if (isPlaying) "e94c" else "e94d"

    /**
     * True when the icon holds the code getPlayPauseIconCode gives for the not-playing state.
     */
    fun isShowingPlayIcon(): Boolean = playPauseIcon.iconCode == "e94d"

    private fun setupSeekIcons(isVisible: Boolean) {
        secForwardIcon.isVisible = isVisible
        secBackwardIcon.isVisible = isVisible
    }

    /**
     * VOD assets never show the poster. For other assets the poster is hidden first, then loaded
     * in a view-bound coroutine, preferring the first overlay image over the resized icon. It is
     * made visible after the load call even when no URL was found.
     */
    private fun setUpPoster(asset: ShortAsset) {
        if (asset.type == AssetType.VOD || asset.type == AssetType.VOD_SERIES) {
            poster.visibility = GONE
            return
        }

        poster.visibility = GONE
        bindScopeToView().launch {
            val overlay = asset.overlays.firstOrNull()
            val overlayUrl = overlay.resolveAssetImageUrl(assetDataCollector, asset)
            val url = overlayUrl ?: asset.images
                .getIconAndPickQuality(AssetImageSize.AUTOMATICALLY_RESIZABLE)
                .urlForViewOrNull(poster)
            poster.loadUrl(url)
            poster.isVisible = true
        }
    }

    private fun setupPlayPauseListeners(
        listener: ControlsActionsListener,
        controlItemsCallback: PlayerCallbacks,
    ) {
        playPauseIcon.setOnClickListener { view ->
            onPlayPauseClick(controlItemsCallback, listener, view)
        }
        // Worked out from the model present at setup time; later model changes through updateEpg
        // do not change it.
        val isLiveOrRestart = currentPlayerDataModel?.isRestart == true ||
            currentPlayerDataModel?.isLive == true
        adsPlayPauseButton?.apply {
            isGone = isLiveOrRestart
            setOnClickListener { view ->
                onAdsPlayPauseClick(listener, view)
            }
        }
    }

    private fun onPlayPauseClick(
        controlItemsCallback: PlayerCallbacks,
        listener: ControlsActionsListener,
        view: View,
    ) {
        // Restart and live icons both visible with the live icon disabled means live with restart
        // available, so play/pause starts restart instead of toggling.
        if (restartIcon.isVisible && liveIcon.isVisible && !liveIcon.isEnabled) {
            controlItemsCallback.startRestart(true)
        } else {
            listener.togglePlayPause()
        }
    }

    private fun onAdsPlayPauseClick(listener: ControlsActionsListener, view: View) {
        listener.togglePlayPause()
    }

    /**
     * Each ad break replaces the skip listener, so the click reports the latest break data.
     */
    private fun setupSkipAdButton(adBreakData: NorvatorAdBreakData) {
        circleProgressbarCounter?.setSkipClickListener { view ->
            onSkipAdClick(adBreakData, view)
        }
    }

    /**
     * Hides the overlay directly, then reports the break end and ad id and tracks the ad as shown.
     */
    private fun onSkipAdClick(adBreakData: NorvatorAdBreakData, view: View) {
        adsContainer?.isGone = true
        controlItemsCallback?.onBreakEnded(
            adBreakData.adBreakData.end,
            adBreakData.currentAd.id
        )
        getAnalytics().trackAdShown(adBreakData.currentAd.id)
    }

    fun isSeekForwardEnabled() = secForwardIcon.isEnabled

    /**
     * Updates the icons to display to user depending on the playback state and whether an ad is shown
     */
    private fun updateIconVisibility(isAdsContainerVisible: Boolean) {
        // Live and restart hide icons while an ad shows; on-demand playback disables the seek
        // icons instead, and invalidate redraws them in the disabled tint.
        when {
            currentPlayerDataModel?.isLive == true -> {
                playPauseIcon.isVisible = !isAdsContainerVisible
                restartIcon.isVisible = isRestartEnabled && !isAdsContainerVisible
            }
            currentPlayerDataModel?.isRestart == true -> {
                restartIcon.isVisible = isRestartEnabled && !isAdsContainerVisible
                liveIcon.isVisible = !isAdsContainerVisible
            }
            else -> {
                secForwardIcon.isEnabled = !isAdsContainerVisible
                secForwardIcon.invalidate()
                secBackwardIcon.isEnabled = !isAdsContainerVisible
                secBackwardIcon.invalidate()
            }
        }
    }

    /**
     * Enabled means playback is behind live, in restart mode, so the icon can jump to live;
     * disabled marks the stream as already at live.
     */
    private fun setLiveTVState(isLive: Boolean) {
        liveIcon.isEnabled = isLive
        liveIcon.isVisible = true
    }

    /**
     * For a channel both the channel and the current episode (or the channel again when there is
     * none) must allow restart; otherwise only the episode or asset is checked.
     */
    private fun isRestartAvailable(playerDataModel: PlayerDataModel): Boolean {
        return when (playerDataModel.asset) {
            is ShortChannel -> playerDataModel.asset.isRestartAvailable() &&
                ((playerDataModel.episode ?: playerDataModel.asset).isRestartAvailable())
            else -> (playerDataModel.episode ?: playerDataModel.asset).isRestartAvailable()
        }
    }

    /**
     * Checks if stream can be paused
     */
    private fun canStreamBePaused(playerDataModel: PlayerDataModel): Boolean {
        // A channel can be paused only when restart is available for it; every other asset type
        // can be paused.
        return when (playerDataModel.asset.type) {
            AssetType.CHANNEL -> isRestartAvailable(playerDataModel)
            else -> true
        }
    }

    /**
     * Restart shows an enabled live icon, and live with restart shows a disabled one. Every other
     * case hides both restart and live and turns restart off.
     */
    private fun updateControlsState(
        isRestart: Boolean,
        isLive: Boolean,
        isRestartAvailable: Boolean,
        isPlaying: Boolean,
    ) {
        when {
            isRestart -> {
                setLiveTVState(true)
                restartIcon.isVisible = true
                isRestartEnabled = true
            }
            isLive && isRestartAvailable -> {
                restartIcon.isVisible = true
                isRestartEnabled = true
                setLiveTVState(false)
            }
            else -> {
                isRestartEnabled = false
                restartIcon.isGone = true
                liveIcon.isGone = true
            }
        }
        setupPlayPauseIcon(isPlaying)
    }

    private fun updateSeekBar(
        duration: Int,
        position: Int,
        isLive: Boolean,
        playbackSegments: List<PlaybackSegment>?,
    ) {
        // Live disables the bar because its position follows the clock rather than the user;
        // segment marks are drawn against the same duration.
        previewSeekBar.apply {
            max = duration
            progress = position
            setPreviewEnabled(false)
            this.isEnabled = isLive.not()
            playbackSegments?.let { setProgressItems(it, duration.toLong()) }
        }
    }

    /**
     * Restart passes null, live shows the program's start clock time, and any other playback shows
     * the elapsed position.
     */
    private fun updateProgressText(playerDataModel: PlayerDataModel, progress: Long) {
        progressText.setTextVisibleOrNull(
            when {
                playerDataModel.isRestart -> null
                playerDataModel.isLive -> playerDataModel.startTime.formatClockTime()
                else -> progress.formatDuration()
            }
        )
    }

    /**
     * For live, the position is the time since the program start; abs keeps it positive if the
     * start lies ahead of getNow.
     */
    private fun getRestartPosition(playerDataModel: PlayerDataModel): Long {
        return when {
            playerDataModel.isRestart -> playerDataModel.stopMarkerPosition
            playerDataModel.isLive -> abs(getNow() - playerDataModel.startTime)
            else -> playerDataModel.stopMarkerPosition
        }
    }

    /**
     * On-demand playback shows the remaining time: a duration of 600000 with progress 150000
     * formats 450000 with a leading minus.
     */
    private fun updateDurationText(playerDataModel: PlayerDataModel, progress: Long) {
        durationText.text = when {
            playerDataModel.isRestart -> "-" + getRestartOffset(playerDataModel, progress).formatDuration()
            playerDataModel.isLive -> playerDataModel.endTime.formatClockTime()
            else -> "-" + (playerDataModel.duration.invoke() - progress).formatDuration()
        }
    }

    // Time between now and the current position, limited by the restart buffer when there is one
    private fun getRestartOffset(playerDataModel: PlayerDataModel, progress: Long): Long {
        val bufferTime = playerDataModel.restartBufferInMillis
        return bufferTime?.let {
            // Example: with a 2 h buffer and a start 3 h ago, restartTime is now minus 2 h, so
            // progress 30 min gives 1.5 h. With a start only 1 h ago, restartTime is the start
            // itself.
            val restartTime = if (getNow() - playerDataModel.startTime > it) getNow() - it else playerDataModel.startTime
            getNow() - (restartTime + progress)
        } ?: (getNow() - (playerDataModel.startTime + progress))
    }

    /**
     * Live ignores the passed progress and takes the clock-based position; the max and duration
     * are recomputed each call because restart and live durations move with time.
     */
    fun updateProgress(progress: Long) {
        currentPlayerDataModel?.let {
            val duration = getPlaybackDuration(it).toInt()
            previewSeekBar.progress = if (it.isLive) getRestartPosition(it).toInt() else progress.toInt()
            previewSeekBar.max = getPlaybackDuration(it).toInt()
            previewSeekBar.setDuration(duration.toLong())
            updateDurationText(it, progress)
            updateProgressText(it, progress)
            it.timelineCues?.takeIf { cues -> cues.isNotEmpty() }?.let { timelineCues ->
                updateCueButton(progress, timelineCues)
            }
            // The commercial banner is checked only when the first fast-forward segment is marked
            // not playable.
            if (ffRestrictions?.getOrNull(0)?.playable == false) {
                ffRestrictions?.let { restrictions -> showCommercialStatus(progress, restrictions) }
            }
        }
    }

    /**
     * Used during scrubbing, so only the remaining-time text follows the thumb.
     */
    fun updateProgressTime(progress: Int) {
        currentPlayerDataModel?.let {
            updateDurationText(it, progress.toLong())
        }
    }

    /**
     * awaitingNewAssetData keeps setPlaying(false) from showing the play/pause icon again until
     * the next bindPlayerDataModel.
     */
    fun hideControlIcons() {
        playPauseIcon.isGone = true
        restartIcon.isGone = true
        liveIcon.isGone = true
        awaitingNewAssetData = true
    }

    /**
     * Leaving a cue, or entering one of another type, clears the dismissal. A labelled on-screen
     * cue shows when not dismissed and when the button is gone or the type changed. A cue without
     * a label hides the button; other cases change nothing.
     */
    private fun updateCueButton(position: Long, timelineCues: List<EventTimelineCue>) {
        val newCue = getCurrentCue(timelineCues, position)

        if (newCue == null || isCueTypeChanged(newCue)) {
            cueButtonDismissed = false
        }

        if (newCue?.label != null && !cueButtonDismissed && shouldShowCueButton(newCue) && newCue.isOnScreenType()) {
            showCueButton(true, newCue)
        } else if (newCue?.label == null) {
            if (cueButton?.isVisible == true) {
                showCueButton(false)
            }
        }
    }

    /**
     * Showing the button also forces the controls visible. Hiding it removes the click listener
     * and clears currentCuePoint.
     */
    private fun showCueButton(show: Boolean, newCue: EventTimelineCue? = null) {
        currentCuePoint = newCue
        cueButton?.run {
            isVisible = show
            text = newCue?.label?.let { translator.translate(it) } ?: ""
            icon = context.fontDrawable("e9b8")

            if (isVisible) {
                gestureCallback?.changeControlsVisibility(true, false)

                setOnClickListener {
                    onCueButtonClick(newCue)
                }
            } else {
                setOnClickListener(null)
            }
        }
    }

    /**
     * Seeks to the cue's end position, converted to Int, then hides the button.
     */
    private fun onCueButtonClick(newCue: EventTimelineCue?) {
        newCue?.let {
            controlItemsCallback?.onSeekTo(it.endPosition.toInt())
            showCueButton(false)
        }
    }

    /**
     * Prevents reshowing, and so recalling changeControlsVisibility, on every progress tick while
     * the same cue is already on screen.
     */
    private fun shouldShowCueButton(newCue: EventTimelineCue) =
        (cueButton?.isGone == true) || isCueTypeChanged(newCue)

    /**
     * False when no cue has been shown yet.
     */
    private fun isCueTypeChanged(newCue: EventTimelineCue) =
        currentCuePoint?.let { newCue.type != it.type } == true

    private fun mapFastForwardIntervals(ffIntervals: List<StreamInterval>?): List<PlaybackSegment>? {
        return ffIntervals?.let { StreamSegmentBuilder.buildSegments(it) }
    }

    /**
     * A null timeline sets timelineCues to null, which makes updateProgress skip cue handling.
     */
    fun setTimelineBreaks(breaks: List<Break>, eventTimeline: EventTimeline?) {
        val timelineCues = eventTimeline?.let { EventTimelineCueMapper.map(it, breaks) }
        currentPlayerDataModel = currentPlayerDataModel?.copy(timelineCues = timelineCues)
    }

    /**
     * Integer division truncates the remaining time: segment end 90000 with progress 75500 gives
     * 14500, which shows as 14. Any segment that is not a commercial hides the banner.
     */
    private fun showCommercialStatus(progress: Long, progressItems: List<PlaybackSegment>) {
        val segment = findSegment(progressItems, progress)
        if (segment != null && segment.type == SegmentType.COMMERCIALS) {
            bindScopeToView().launch {
                advertisementButton.run {
                    text = translator.translateFormatted(
                        "sg.ui.player.commercial.status",
                        arrayOf<Any>(((segment.end - progress) / 1000).toInt().toString())
                    )
                    isVisible = true
                }
            }
        } else {
            advertisementButton.isVisible = false
        }
    }

    /**
     * A trailer asset is passed as a flag so the toolbar can adjust the bookmark icon.
     */
    fun setBookmarked(isAdded: Boolean) {
        val playerDataModel = currentPlayerDataModel?.copy(hasBookmark = isAdded)
        currentPlayerDataModel = playerDataModel
        playerToolbarView.updateBookmarkIcon(isAdded, false, playerDataModel?.asset is ShortTrailer)
    }

    fun setCastState(castState: CastState) {
        playerToolbarView.setCastItemVisible(castState != CastState.STATE_UNAVAILABLE)
        playerToolbarView.setCastIcon(castState)
    }

    /**
     * With no model, every flag is passed as false.
     */
    fun prepareMenu(menu: Menu): Boolean {
        return playerToolbarView.bindMenu(
            menu,
            currentPlayerDataModel?.asset is DownloadAsset,
            currentPlayerDataModel?.hasBookmark ?: false,
            currentPlayerDataModel?.isFav ?: false
        )
    }

    fun setFavourite(isFav: Boolean) {
        currentPlayerDataModel = currentPlayerDataModel?.copy(isFav = isFav)
        playerToolbarView.setFavIcon(isFav)
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        return playerToolbarView.onMenuItemSelected(item)
    }

    /**
     * Playing always updates the icon; pausing updates it only when no new asset is awaited.
     */
    fun setPlaying(isPlaying: Boolean) {
        if (isPlaying || !awaitingNewAssetData) {
            setupPlayPauseIcon(isPlaying)
        }
    }

    fun setToolbarProgress(level: Int, size: Int) {
        playerToolbarView.updateQualityIcon(level, size)
    }

    private fun getAnalytics(): AnalyticsTracker = AnalyticsProvider.get()

    /**
     * The model is stored first because the steps below, including setupPlayPauseIcon and
     * updateLiveTvChannels, read currentPlayerDataModel rather than the argument.
     */
    private fun bindPlayerDataModel(playerDataModel: PlayerDataModel) {
        awaitingNewAssetData = false
        currentPlayerDataModel = playerDataModel

        bindPlaybackState(playerDataModel)
        setUpPoster(playerDataModel.asset)
        bindPlayerData(playerDataModel)
        playerToolbarView.bind(playerDataModel)
        updateLiveTvChannels()
    }

    /**
     * Both sides get the same margin so the inner controls stay centred. For example, a live icon
     * 120 wide, a track icon 48 wide and a space of 16 give 136 on each side.
     */
    private fun updateInnerControlsMargins() {
        val liveIconWidth = liveIcon.width
        val trackSelectWidth = trackSelectionImageView?.width ?: 0
        val maxWidth = maxOf(liveIconWidth, trackSelectWidth)
        val space = maxWidth + context.getSpace()
        innerControls?.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(space, 0, space, 0)
            it.layoutParams = params
        }
    }

    private fun setBottomSheetHeight(slideOffset: Float) {
        // Elevation is written only when the offset crosses 0.1, not on every slide frame.
        if (slideOffset >= 0.1f && controls.elevation != BOTTOM_ELEVATION) {
            controls.elevation = BOTTOM_ELEVATION
            liveTvBottomSheet.elevation = TOP_ELEVATION
        } else if (slideOffset < 0.1f && controls.elevation != TOP_ELEVATION) {
            controls.elevation = TOP_ELEVATION
            liveTvBottomSheet.elevation = BOTTOM_ELEVATION
        }
    }

    /**
     * Keeps isDragging true for 250 ms after the sheet expands, so touches that end the drag do
     * not collapse it through dismissSheetOnOutsideTouch.
     */
    private fun resetDraggingAfterDelay() {
        if (isDragging) {
            bindScopeToView().launch {
                delayedFlow(
                    DRAGGING_HYSTERESIS_IN_MILLIS,
                    TimeUnit.MILLISECONDS
                ).collect {
                    isDragging = false
                }
            }
        }
    }

    /**
     * The two elevations swap between the controls and the sheet; the delay is the time used by
     * resetDraggingAfterDelay.
     */
    companion object {
        private const val TOP_ELEVATION = 100f
        private const val BOTTOM_ELEVATION = 1f
        private const val DRAGGING_HYSTERESIS_IN_MILLIS = 250L
    }
}
