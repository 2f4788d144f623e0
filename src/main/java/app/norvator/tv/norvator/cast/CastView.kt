/*
 * Keeps its own sheet state with BottomSheetBehavior's state constants, and builds its views in
 * code. setup injects the controllers, registers this view as the cast controller's callback, and
 * observes the cast state and the selected device. A connection moves the sheet from hidden to
 * collapsed; a disconnection clears the title and hides it. Every state change goes through
 * setState, which sets visibility and reports to onSlide and the added sheet callbacks. The cast
 * callbacks update the title and the play/pause icon from the current asset.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.cast.ui.CastViewController
import app.di.core.AssetDataCollector
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import cast2.CastDeviceController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import playback.BaseViewBinder
import playback.CastPlayerCallbacks

/**
 * The cast sheet at the bottom of the main screens: hidden while nothing is cast, a mini
 * controller (title, play/pause) while a device is connected, expanded with the cast device and
 * a stop button when the mini controller is tapped. Its state changes go to the sheet callbacks.
 */
class CastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), CastPlayerCallbacks {

    /**
     * Set by injectCastView in setup. Anything that reads them before setup, such as onAssetError
     * using the translator, throws because they are lateinit.
     */
    lateinit var translator: Translator
    lateinit var assetDataCollector: AssetDataCollector
    /**
     * Always called with ?., so while they are null the buttons and observers do nothing.
     */
    @JvmField var castController: CastViewController? = null
    @JvmField var castDeviceController: CastDeviceController? = null

    private val sheetCallbacks = mutableListOf<BottomSheetBehavior.BottomSheetCallback>()
    private var binder: BaseViewBinder? = null
    private var onSlide: ((Float) -> Unit)? = null
    /**
     * Starts hidden, matching the GONE visibility set in init.
     */
    private var state = BottomSheetBehavior.STATE_HIDDEN
    private var connected = false

    private val titleView = TextView(context)
    private val playPauseButton = ImageButton(context)
    private val expandedPanel = LinearLayout(context)
    private val deviceView = TextView(context)
    private val stopButton = Button(context)
    private val miniController = LinearLayout(context)

    /** The height of the mini controller, what the screens keep free above the collapsed sheet. */
    val peekHeight: Int
        get() = miniController.height.takeIf { it > 0 } ?: (MINI_CONTROLLER_DP * resources.displayMetrics.density).toInt()

    init {
        orientation = VERTICAL
        miniController.apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(playPauseButton)
            // Tapping while expanded collapses the sheet. Otherwise this view is only handed to
            // the binder, and no state changes here.
            setOnClickListener { if (isExpanded()) collapse() else binder?.bind(this@CastView) }
        }
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause)
        playPauseButton.setOnClickListener { castController?.toggleCastPlayback() }
        expandedPanel.apply {
            orientation = VERTICAL
            addView(deviceView)
            addView(stopButton)
            visibility = View.GONE
        }
        stopButton.setOnClickListener { castDeviceController?.disconnect() }
        // peekHeight is read before layout, so the row takes the 64 dp fallback: at a density of
        // 2.0, that is 128 px.
        addView(miniController, LayoutParams(LayoutParams.MATCH_PARENT, peekHeight))
        addView(expandedPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    /**
     * Injects the view and follows the cast state of [activity]; [binder] is bound when the mini
     * controller is tapped, reset when the sheet expands and recycled when casting ends; [onSlide] gets the
     * sheet's position (0 collapsed, 1 expanded).
     */
    fun setup(activity: FragmentActivity, binder: BaseViewBinder, onSlide: ((Float) -> Unit)? = null) {
        ExApplication.appComponent.injectCastView(this)
        this.binder = binder
        this.onSlide = onSlide
        stopButton.text = translator.translate("sg.ui.cast.stop")
        castController?.setCallback(this)
        // A connected state shows the mini controller. A non-connected state only runs the
        // disconnect path after this view has seen a connection, so an early "not connected" value
        // does nothing.
        castController?.getCastStateLiveData()?.observe(activity) { castState ->
            if (castState.isConnected()) onCastConnected() else if (connected) onCastDisconnected()
        }
        // A null device clears the device text.
        castController?.getSelectedCastDeviceLiveData()?.observe(activity) { device ->
            deviceView.text = device?.name
        }
    }

    fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        sheetCallbacks += callback
    }

    fun isExpanded(): Boolean = state == BottomSheetBehavior.STATE_EXPANDED

    fun isConnected(): Boolean = connected

    fun isMiniControllerShown(): Boolean = state == BottomSheetBehavior.STATE_COLLAPSED

    fun expand() {
        // Expanding needs a live connection. Without one, neither the state nor the binder
        // changes.
        if (!connected) return
        expandedPanel.visibility = View.VISIBLE
        setState(BottomSheetBehavior.STATE_EXPANDED)
        binder?.onReset()
    }

    fun collapse() {
        expandedPanel.visibility = View.GONE
        // Collapsing while disconnected hides the whole sheet rather than leaving the mini
        // controller.
        setState(if (connected) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun setState(newState: Int) {
        // Setting the current state again is a no-op, so callbacks fire only on real transitions.
        // Example: onCastConnected while already collapsed notifies nobody.
        if (state == newState) return
        state = newState
        visibility = if (newState == BottomSheetBehavior.STATE_HIDDEN) View.GONE else View.VISIBLE
        // Only two offsets are ever reported: 1 for expanded, and 0 for both collapsed and hidden.
        // No in-between slide values occur.
        val offset = if (newState == BottomSheetBehavior.STATE_EXPANDED) 1f else 0f
        onSlide?.invoke(offset)
        // Callbacks are told in the order they were added, each getting onSlide before
        // onStateChanged.
        sheetCallbacks.forEach {
            it.onSlide(this, offset)
            it.onStateChanged(this, newState)
        }
    }

    override fun onCastConnected() {
        connected = true
        castController?.resumeCastSession()
        // An expanded or collapsed sheet is left as it is; only a hidden one moves to collapsed.
        if (state == BottomSheetBehavior.STATE_HIDDEN) setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    override fun onCastDisconnected() {
        // Must come before collapse(), which reads connected to choose hidden over collapsed.
        connected = false
        titleView.text = null
        collapse()
        binder?.onRecycle()
    }

    override fun onAssetLoaded(asset: CastAsset) = showAsset(asset)

    override fun onAssetChanged(asset: CastAsset) = showAsset(asset)

    private fun showAsset(asset: CastAsset) {
        // With a series title the text reads "Series - Asset", for example "Show - Pilot". Without
        // one it is just the asset title.
        titleView.text = asset.seriesAsset?.title?.let { "$it - ${asset.asset.title}" } ?: asset.asset.title
    }

    override fun onAssetError(assetShort: ShortAsset?, err: GenericErrorResponse?) {
        titleView.text = translator.translate("sg.ui.error.player")
    }

    override fun setControlsVisible(shouldShow: Boolean) {
        // INVISIBLE keeps the button's space, so the title's width does not jump.
        playPauseButton.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
    }

    override fun updateUIWithoutViewPager(currentAsset: CastAsset, needUpdateAsset: Boolean) {
        // Passes the asset to the controller only when asked, but shows its title either way.
        if (needUpdateAsset) castController?.setCurrentCastAsset(currentAsset)
        showAsset(currentAsset)
    }

    override fun onActiveTracksChanged(selectedTrackIds: LongArray) = Unit

    override fun onRequestAction(requestAction: RequestActions) = Unit

    override fun onPlayStateChanged(playing: Boolean) {
        playPauseButton.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    override fun onCastPaused() = onPlayStateChanged(false)

    /**
     * Finished playback shows the play icon, the same as a pause.
     */
    override fun onPlaybackFinished() {
        onPlayStateChanged(false)
    }

    override fun setStartingPoint(startingPoint: PlayerStartingPoint) = Unit

    override fun onComplexAssetListChanged(asset: CastAsset, currentComplexAssetList: ArrayList<CastAsset>?) = showAsset(asset)

    override fun onComplexAssetsLoaded(asset: CastAsset, currentComplexAssetList: ArrayList<CastAsset>?) = showAsset(asset)

    companion object {
        // Height in dp used for the mini controller before it has been laid out.
        private const val MINI_CONTROLLER_DP = 64
    }
}
