package app.norvator.tv.norvator.model.tvapi_login.device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import java.io.Serializable

/**
 * The devices to pick one from (sorted in place by the remove-device screen), the pairing data to
 * retry with once one is removed, this device's id (never offered for removal) and the label the
 * screen shows above the list.
 */
data class RemoveDeviceModel(
    val data: String,
    val devices: MutableList<DeviceEntry>,
    val currentDeviceId: String = "",
    val label: String? = null,
) : Serializable
