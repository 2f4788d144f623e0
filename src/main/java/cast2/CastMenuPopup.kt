/*
 * Shows the cast device picker as a centred, dimmed popup window and keeps it in step with
 * CastDeviceController. The constructor wires the controller callback, the adapter and its
 * Listener, and observes the controller's device list for the view's lifecycle. show then starts
 * an active scan, syncs the selected id and sizes the window, and dismiss stops the scan.
 * Selection lives in selectedId, with "0" meaning none, and is pushed to the controller only when
 * it changes. Tapping a new device disconnects the old one before selecting the route; tapping the
 * current device or the stop button disconnects and closes.
 */
package cast2

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.mediarouter.media.MediaRouter.RouteInfo
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider
import app.di3.Translator
import app.ui.ListDividerDecoration
import app.di.DimenIds
import app.di.LayoutIds
import app.di.ViewIds
import util.getFloatResource
import util.getScreenLabel
import util.setLiveValue
import res.DimenRes
import app.di.DrawableIds

class CastMenuPopup(

        private val context: Context,

        private val windowManager: WindowManager,

        private val castDeviceController: CastDeviceController,

        layoutInflater: LayoutInflater,

        viewLifecycleOwner: LifecycleOwner,

        translator: Translator
) : PopupWindow(context) {

    /**
     * Mutable so that setResources can swap it; sizes and the dim amount are read from whichever
     * resources are current.
     */
    private var resources = context.resources

    private val dialogView = layoutInflater.inflate(LayoutIds.cast_menu_popup, null)

    private val recyclerView: RecyclerView = dialogView.findViewById(ViewIds.cast_menu_recycler)

    private val disconnectButton: MaterialButton = dialogView.findViewById(ViewIds.cast_menu_disconnect_button)

    private val adapter = CastMenuAdapter()

    var selectedId: String = "0"
        private set

    /**
     * The controller holds only one callback, so constructing a popup replaces any earlier one,
     * and release clears it.
     */
    private val castDeviceControllerCallback = object : CastDeviceController.CastCallback {
        override fun onConnected() {
            disconnectButton.visibility = View.VISIBLE
        }

        override fun onDisconnect(id: String?) {
            // A null id, as sent by the controller's mirror error runnable, closes the menu
            // whatever is selected; an id for another device is ignored.
            if (selectedId == id || id == null) {
                clearAndDismiss()
            }
        }

        override fun onDeviceSelected(id: String) {
            selectId(id)
        }
    }

    private val adapterCallback = object : CastMenuAdapter.Listener {
        override val selectedId: String
            get() = this@CastMenuPopup.selectedId

        override fun onDeviceClicked(chromecastDevice: CastDevice2<RouteInfo>) {
            val id = chromecastDevice.id.id

            // Selecting a different device first clears the selection and disconnects the old
            // route, then asks the controller to select the new one.
            if (selectedId != id) {
                clearSelection()
                createAnalytics().trackCast(
                        chromecastDevice.type.analyticsName, context.getScreenLabel())
                castDeviceController.selectRoute(chromecastDevice.id)
                dismiss()
            } else {
                clearAndDismiss()
            }
        }
    }

    private fun addDividerDecoration(recyclerView: RecyclerView) {
        val dividerDrawable = ContextCompat.getDrawable(context, DrawableIds.list_divider)
        dividerDrawable?.let {
            val listDividerDecoration = ListDividerDecoration(it)
            // Registers only RouteViewHolder with the decoration, leaving the section header out.
            listDividerDecoration.appliedViewHolders.add(RouteViewHolder::class.java)
            listDividerDecoration.setLeftMargin(resources.getDimensionPixelSize(DimenRes.cast_menu_divider_margin))
            recyclerView.addItemDecoration(listDividerDecoration)
        }
    }

    private fun applyDimLayout() {
        // The content's root view carries the popup window's WindowManager.LayoutParams only once
        // the popup is attached, which is why show calls this after showAtLocation.
        val rootView = contentView.rootView
        val layoutParams = rootView.layoutParams as WindowManager.LayoutParams

        val widthParams = layoutParams.height

        // dimAmount only takes effect while FLAG_DIM_BEHIND is set. This assignment keeps any
        // earlier flags.
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = ResourcesCompat.getFloat(resources, DimenRes.cast_menu_dim_amount)

        windowManager.updateViewLayout(rootView, layoutParams)
    }

    private fun createAnalytics(): AnalyticsTracker {
        return AppComponentProvider.getAnalyticsTracker()
    }

    private fun hasSelection(): Boolean {
        return selectedId != "0"
    }

    private fun clearSelection() {
        selectId("0")
        castDeviceController.disconnect()
    }

    private fun setDevices(castDevices: List<CastDevice2<RouteInfo>>) {
        adapter.setDevices(castDevices)
        updateSize()
    }

    private fun updateSize() {
        val displaySize = Point()
        windowManager.defaultDisplay.getSize(displaySize)

        width = (displaySize.x * resources.getFloatResource(DimenRes.cast_menu_width_ratio)).toInt()
        val height = (displaySize.y * resources.getFloatResource(DimenRes.cast_menu_height_ratio)).toInt()

        // OR-ing EXACTLY with the width builds an exact width spec, and the unspecified height
        // lets the list report its full content height.
        recyclerView.measure(View.MeasureSpec.EXACTLY or width, View.MeasureSpec.UNSPECIFIED)

        // list height plus room for one more average item
        val adapterViewHeight = recyclerView.measuredHeight + recyclerView.measuredHeight / adapter.itemCount.coerceAtLeast(1)

        disconnectButton.measure(View.MeasureSpec.EXACTLY or width, View.MeasureSpec.UNSPECIFIED)

        // The window gets the smaller of the screen-ratio cap and the content height, counting the
        // stop button only when something is selected. For example, a 300 px list of 3 rows gives
        // 300 + 100 = 400 px of content, and coerceAtLeast(1) keeps an empty list from dividing by
        // zero.
        this.height = height.coerceAtMost(
                adapterViewHeight + if (hasSelection()) disconnectButton.measuredHeight else 0
        )
        // While showing, the new size is also written into the attached window's layout params.
        if (isShowing) {
            val rootView = this.contentView.rootView
            val layoutParams = rootView.layoutParams as WindowManager.LayoutParams

            layoutParams.width = width
            layoutParams.height = this.height

            windowManager.updateViewLayout(rootView, layoutParams)
        }
    }

    private fun setupView() {
        contentView = dialogView
        isFocusable = true
        elevation = context.resources.getDimension(DimenRes.cast_menu_elevation)
        updateSize()
        isOutsideTouchable = true
        // Touches outside the popup close it; every other touch is left to normal handling.
        setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                dismiss()
                true
            } else {
                false
            }
        }
    }

    override fun dismiss() {
        // Stops the active scan started by show on every dismiss path, including the outside-touch
        // interceptor.
        castDeviceController.setActiveScan(false)
        super.dismiss()
    }

    /**
     * Detaches the popup from the controller and the adapter; it does not dismiss the window.
     */
    fun release() {
        castDeviceController.callback = null
        recyclerView.adapter = null
        adapter.setCallback(null)
    }

    fun setResources(resources: Resources) {
        this.resources = resources
        updateSize()
    }

    fun selectId(value: String) {
        // Equal values are ignored, which stops a loop: the controller's selectedId observer calls
        // back into this method with the value just set.
        if (value != selectedId) {
            selectedId = value
            castDeviceController.selectedId.setLiveValue(value)
            adapter.notifyDataSetChanged()
        }
    }

    fun show(parent: View) {
        castDeviceController.setActiveScan(true)
        showAtLocation(parent, Gravity.CENTER, 0, 0)

        // Syncs with the controller before sizing, since updateSize and the stop button's
        // visibility both depend on hasSelection.
        selectId(castDeviceController.selectedId.value ?: "0")
        updateSize()
        disconnectButton.visibility = if (!hasSelection()) View.GONE else View.VISIBLE

        applyDimLayout()

        val castCenterPopupLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        val graviMargin = resources.getDimensionPixelSize(DimenIds.cast_menu_margin)
        castCenterPopupLayoutParams.setMargins(graviMargin, graviMargin, graviMargin, graviMargin)
        contentView.layoutParams = castCenterPopupLayoutParams

        createAnalytics().trackPageLoaded(parent.context.getScreenLabel())
    }

    fun clearAndDismiss() {
        // Clears first so that the controller disconnects the route; dismiss alone only stops
        // scanning.
        clearSelection()
        dismiss()
    }

    init {
        castDeviceController.callback = castDeviceControllerCallback

        disconnectButton.text = translator.translate("sg.ui.castmenu.stop_casting")
        disconnectButton.setOnClickListener { clearAndDismiss() }
        recyclerView.adapter = adapter
        adapter.setCallback(adapterCallback)
        addDividerDecoration(recyclerView)
        setupView()

        // Observed with the view's lifecycle owner, so list updates stop when that owner is
        // destroyed.
        castDeviceController.castDevices.observe(viewLifecycleOwner, Observer { list -> setDevices(list) })
    }
}
