package app.norvator.tv.norvator.model.logged_device

import app.norvator.tv.norvator.model.login.LoggedDevice
import app.norvator.tv.norvator.model.tvapi.DeviceEntry

/** The devices of a legacy answer as the device list shows them. */
fun getDeviceEntries(devices: List<LoggedDevice>?): MutableList<DeviceEntry> =
    devices.orEmpty().mapTo(ArrayList()) { DeviceEntry(it.id, it.name, it.type, it.lastActivity) }
