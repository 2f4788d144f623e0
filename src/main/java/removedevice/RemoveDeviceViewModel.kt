/*
 * Publishes the devices of a RemoveDeviceModel, sorted by last activity, to the remove-device
 * screen. Because Translator is delegated to the injected translator, the fragment can call the
 * translate methods directly on this view model.
 */
package removedevice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di3.Translator
import app.norvator.tv.norvator.ds.models.logged_device.ULoggedDevice
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class RemoveDeviceViewModel(
    private val dispatcher: CoroutineDispatcher,
    translator: Translator
) : ViewModel(), Translator by translator {

    /**
     * With replay 1, a collector that subscribes after the list was emitted still gets the last
     * list.
     */
    private val _devices = MutableSharedFlow<List<DeviceEntry>>(replay = 1)
    val devices: Flow<List<DeviceEntry>> = _devices

    // Sorts the model's devices in place by last activity and publishes them.
    fun loadDevices(model: RemoveDeviceModel) {
        viewModelScope.launch(dispatcher) {
            val devices = model.devices
            // The list must be mutable, and the model's own order is changed as well.
            Collections.sort(devices, ULoggedDevice.sortByLastActivity)
            _devices.emit(devices)
        }
    }
}
