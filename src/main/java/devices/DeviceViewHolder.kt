/*
 * Fills one device row with the name, a type icon, a last-used date and a trash icon whose click
 * reports the entry to the adapter's listener. The date formats and the reference "now" live in
 * the companion object, so all holders share them. The image and subtitle show only when the
 * holder was built for the info screen.
 */
package devices

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceType
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.ui.extensions.ViewUtils
import app.di.DrawableIds
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import tv.norvator.norvator_components.FontImageView

class DeviceViewHolder(itemView: View, private val isInfoScreen: Boolean) : RecyclerView.ViewHolder(itemView) {
    private val title = itemView.findViewById<TextView>(ViewIds.title)
    private val deviceImage = itemView.findViewById<ImageView>(ViewIds.device_image)
    private val subtitle = itemView.findViewById<TextView>(ViewIds.subtitle)
    private val trashIcon = itemView.findViewById<FontImageView>(ViewIds.trash_icon)

    /**
     * Set the views from the given model (DeviceEntry) and
     * subscribe to the callback (OnDeviceClickListener)
     */
    fun bind(deviceEntry: DeviceEntry, callback: DeviceAdapter.OnDeviceClickListener, currentDeviceId: String?) {
        title.text = deviceEntry.name
        deviceImage.visibility = if (isInfoScreen) View.VISIBLE else View.GONE
        deviceImage.setImageResource(getIconRes(deviceEntry))
        // A missing lastActivity becomes 0, which yields an empty subtitle instead of a date at
        // the epoch.
        val lastActivityMillis = deviceEntry.lastActivity?.timeInMillis() ?: 0L
        val infoText = if (lastActivityMillis == 0L)
            ""
        else
            with(DateTime(lastActivityMillis)) {
                // Dates in the same year as now use the shorter pattern without a year; dates in
                // any other year use the pattern that includes it.
                if (year() == now.year()) lastUsedDateFormat.print(lastActivityMillis) else lastUsedDateFormatYear.print(lastActivityMillis)
            }

        ViewUtils.setText(subtitle, infoText)
        subtitle.visibility = if (isInfoScreen) View.VISIBLE else View.GONE
        // Only removable entries that are not the device in use get a trash icon, so the current
        // device offers no removal from this list.
        trashIcon.visibility = if (deviceEntry.removable && deviceEntry.id != currentDeviceId) View.VISIBLE else View.GONE

        trashIcon.setOnClickListener {
            callback.onDeviceClicked(deviceEntry)
        }
    }

    companion object {

        /**
         * Taken once when the companion is initialized, so the same-year test compares against
         * that moment rather than the time of each bind.
         */
        private val now = DateTime.now()
        private val lastUsedDateFormatYear = DateTimeFormat.forPattern("dd MMM YYYY HH:mm")
        private val lastUsedDateFormat = DateTimeFormat.forPattern("dd MMM HH:mm")

        private fun getIconRes(deviceEntry: DeviceEntry): Int {
            return when {
                // Branches are tried in order; a type matching neither group gets the generic
                // device icon.
                deviceEntry.deviceType.or(arrayOf(DeviceType.AndroidPhone, DeviceType.iPhone)) -> DrawableIds.ic_phone
                deviceEntry.deviceType.or(arrayOf(DeviceType.AndroidTablet, DeviceType.iPad)) -> DrawableIds.ic_tablet
                else -> DrawableIds.ic_device
            }
        }
    }
}
