package app.norvator.tv.norvator.ds.models.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.timeInMillis

object ULoggedDevice {
    /** Most recently active first; devices with no (or an unreadable) activity date last. */
    @JvmField
    val sortByLastActivity: Comparator<DeviceEntry> = compareByDescending { device ->
        device.lastActivity?.let { runCatching { it.timeInMillis() }.getOrNull() } ?: Long.MIN_VALUE
    }
}
