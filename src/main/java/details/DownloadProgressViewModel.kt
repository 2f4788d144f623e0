/*
 * Relays one download's progress from a shared event stream to the UI as a flow of percentages.
 */
package details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.DownloadProgressEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DownloadProgressViewModel(
    private var downloadProgressEvent: DownloadProgressEvent,
): ViewModel() {

    /**
     * Without replay, a value emitted while nothing collects downloadingPercentage is lost.
     */
    private val _downloadingPercentage = MutableSharedFlow<Int>()
    val downloadingPercentage: Flow<Int> = _downloadingPercentage


    fun trackDownload(downloadId: String) {
        viewModelScope.launch {
            downloadProgressEvent.collect {
                // Each event is looked up by download id; updates that lack this id are skipped.
                it[downloadId]?.let { progress->
                    _downloadingPercentage.emit(progress)
                }
            }
        }
    }
}
