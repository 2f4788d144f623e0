/*
 * Lists the available Chromecast routes for the cast menu as a section header followed by one row
 * per device. setDevices replaces the device list, and update rebuilds the flat row list from it
 * and then redraws every row. Rows are bound only while a Listener is set; the Listener also
 * supplies the selected id the rows compare against.
 */
package cast2

import android.view.ViewGroup
import androidx.mediarouter.media.MediaRouter.RouteInfo
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.ui.extensions.inflate
import listitems.BaseViewHolder
import listitems.DiffItem
import app.di.LayoutIds

class CastMenuAdapter : RecyclerView.Adapter<BaseViewHolder<*, CastMenuAdapter.Listener>>() {
    private var callback: Listener? = null

    private val translator = ExApplication.appComponent.translator

    private val data = arrayListOf<DiffItem<Any>>()

    private val chromecastDevices = arrayListOf<CastDevice2<RouteInfo>>()

    interface Listener {
        val selectedId: String

        fun onDeviceClicked(chromecastDevice: CastDevice2<RouteInfo>)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].viewType
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, Listener>, position: Int) {
        // With no Listener set, for example after setCallback(null), view holders are created but
        // not bound to data.
        callback?.let { holder.bindTo(data[position], it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, Listener> {
        // update only ever adds items of the two view types declared below, and any other type
        // throws.
        return when (viewType) {
            TEXT_VIEW_HOLDER -> TextViewHolder(parent.inflate(LayoutIds.cast_menu_section_item))
            ROUTE_VIEW_HOLDER -> RouteViewHolder(parent.inflate(LayoutIds.cast_menu_route_item))
            else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
        }
    }

    fun setCallback(callback: Listener?) {
        this.callback = callback
    }

    fun setDevices(data: List<CastDevice2<RouteInfo>>) {
        chromecastDevices.clear()
        chromecastDevices.addAll(data)
        update()
    }

    fun update() {
        data.clear()
        // The header is left out for an empty list, so zero devices means zero rows.
        if (!chromecastDevices.isEmpty()) {
            data.add(DiffItem(TEXT_VIEW_HOLDER, translator.translate("sg.ui.castmenu.google.cast.section"), 1))
        }

        for (device in chromecastDevices) {
            // Row keys come from the device name's hash, so two devices with the same name get the
            // same key.
            data.add(DiffItem(ROUTE_VIEW_HOLDER, device, device.name.hashCode()))
        }
        notifyDataSetChanged()
    }

    companion object {
        private const val TEXT_VIEW_HOLDER = 0
        private const val ROUTE_VIEW_HOLDER = 2
    }
}
