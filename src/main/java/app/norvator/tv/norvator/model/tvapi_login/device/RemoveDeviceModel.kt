package app.norvator.tv.norvator.model.tvapi_login.device

import app.norvator.tv.norvator.model.tvapi.DeviceList
import java.io.Serializable

/** The devices to pick one from, and the pairing data to retry with once it is removed. */
data class RemoveDeviceModel(
    val data: String,
    val deviceList: DeviceList,
) : Serializable
