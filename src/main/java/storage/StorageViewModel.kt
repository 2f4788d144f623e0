/*
 * Holds the recordings and removal results for the storage screen as LiveData fed by coroutines in
 * viewModelScope. NpvrManager does the work, and removal reloads the recordings into the same
 * LiveData the screen observes.
 */
package storage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import kotlinx.coroutines.launch
import npvr.NpvrManager

class StorageViewModel(private val pvrManager: NpvrManager) : ViewModel() {

    private val recordingsLiveData = MutableLiveData<NpvrRecordings>()
    private val removeRecordingsResultLiveData = MutableLiveData<Unit>()

    fun loadRecordings(): LiveData<NpvrRecordings> {
        // Each call starts a new fetch but returns the same LiveData, so observers receive every
        // later result.
        viewModelScope.launch {
            pvrManager.invalidateRecordings()
            val recordings = pvrManager.getRecordings()
            // A null result posts nothing, so observers keep the last value.
            if (recordings != null) {
                recordingsLiveData.postValue(recordings)
            }
        }
        return recordingsLiveData
    }

    fun initPage(pageId: String) {
        pvrManager.setPageId(pageId)
    }

    fun removeRecordings(): LiveData<Unit> {
        viewModelScope.launch {
            pvrManager.removeAllRecordings()
            // postValue delivers on the main thread, so it can be called from this coroutine.
            removeRecordingsResultLiveData.postValue(Unit)
            // Refreshes the usage that the fragment already shows.
            loadRecordings()
        }
        return removeRecordingsResultLiveData
    }

}
