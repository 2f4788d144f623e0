/*
 * Feeds a RecyclerView one row per DeviceEntry, inflating item_device rows and binding each
 * through DeviceViewHolder with the click callback and the current device id; isInfoScreen is
 * handed to every holder at creation.
 */
package devices

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.di.LayoutIds
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.ui.extensions.ViewUtils

class DeviceAdapter(
        private var model: List<DeviceEntry>,
        private val callback: OnDeviceClickListener,
        private val currentDeviceId: String?,
        private val isInfoScreen: Boolean = false
) : RecyclerView.Adapter<DeviceViewHolder>() {
    /**
     * Event listener from Adapter to report clicks back to its owner
     */
    interface OnDeviceClickListener {
        fun onDeviceClicked(deviceEntry: DeviceEntry)
    }

    override fun getItemCount(): Int = model.size

    override fun onBindViewHolder(viewHolder: DeviceViewHolder, position: Int) = viewHolder.bind(model[position], callback, currentDeviceId)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DeviceViewHolder(ViewUtils.inflate(parent, LayoutIds.item_device), isInfoScreen)

    /**
     * Only replaces the list and does not notify, so the caller must call notifyDataSetChanged
     * afterwards, as DevicesFragment does.
     */
    fun setModel(model: List<DeviceEntry>) {
        this.model = model
    }
}
