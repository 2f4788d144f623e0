/*
 * Loads the device list from DeviceRepository on creation and removes entries on request, exposing
 * a busy flag and the list sorted by ULoggedDevice.sortByLastActivity as LiveData. Both paths set
 * progress to true, run the repository call in viewModelScope, then publish through
 * publishDevices, which clears progress.
 */
package devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.core.AppComponentProvider
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ds.models.logged_device.ULoggedDevice
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.data
import app.stopmarker.DeviceRepository
import java.util.Collections
import kotlinx.coroutines.launch
import io.reactivex.disposables.CompositeDisposable

class DevicesViewModel(
        private val devicesListTransaction: DeviceRepository,
        private val sharedPrefs: AppPreferences
) : ViewModel() {

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean> = _progress

    private val _model = MutableLiveData<List<DeviceEntry>>()
    val model: LiveData<List<DeviceEntry>> = _model

    private val compositeDisposable = CompositeDisposable()

    init {
        loadDevices()
    }

    private fun loadDevices() {
        _progress.postValue(true)
        viewModelScope.launch {
            // A null data result is shown as an empty list.
            val ds = devicesListTransaction.getDevices().data
            publishDevices(ds ?: emptyList())
        }
    }

    private val authService
        get() = AppComponentProvider.getAnalyticsTracker()

    private fun publishDevices(results: List<DeviceEntry>) {
        // Sorts the given list in place before posting it, so the list must allow its elements to
        // be set.
        Collections.sort(results, ULoggedDevice.sortByLastActivity)
        _model.postValue(results)
        _progress.postValue(false)
    }

    fun removeDevice(deviceEntry: DeviceEntry) {
        _progress.postValue(true)
        authService.trackLoginButton()

        // If the removed device is the selected box, the stored selection is cleared before the
        // repository call.
        if (sharedPrefs.selectedBox?.id == deviceEntry.id) {
            sharedPrefs.selectedBox = null
        }
        viewModelScope.launch {
            // The repository returns the remaining devices, which replace the shown list.
            val devices = devicesListTransaction.removeDeviceEntry(deviceEntry)
            publishDevices(devices)
        }
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
