/*
 * Declares suspending device operations: load the account's devices or current device id, and
 * remove a device, returning either the raw call result or a reloaded list.
 */
package app.stopmarker

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.Result

interface DeviceRepository {
    suspend fun getDevices(): Result<List<DeviceEntry>>
    suspend fun getCurrentDeviceId(): Result<String?>
    suspend fun removeDeviceEntry(device: DeviceEntry): List<DeviceEntry>
    suspend fun removeDevice(device: String) : Result<Any>
    suspend fun removeDeviceAndReload(device: String): List<DeviceEntry>
}
