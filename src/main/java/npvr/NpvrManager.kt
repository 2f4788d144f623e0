/*
 * Every change goes through update, which sends one RecordingUpdateRequest to the TV API. It
 * returns the given result only on SuccessResult and NOT_RECORDED otherwise; removeRecordings
 * instead calls unfollowSeries. Each success runs changed, so the controller and the guide are
 * refreshed only after the server accepted a change and never after a failure. toggleRecording
 * first reads the current recordings to choose between the series paths, cancelling and
 * scheduling. It then reports the outcome to analytics under the page id given by setPageId.
 */
package npvr

import android.content.Intent
import app.analytics.AnalyticsTracker
import app.core.RecordingsController
import app.di.module.BroadcastIntentMap
import app.norvator.tv.norvator.ds.hasRecordingFor
import app.norvator.tv.norvator.ds.isRecordingOf
import app.norvator.tv.norvator.ds.isSeries
import app.norvator.tv.norvator.ds.isSeriesScheduledIn
import app.norvator.tv.norvator.ds.seriesAssetId
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.stopmarker.TvApiService
import recording.PvrManager
import recording.PvrManager.RecordingResult

/**
 * The network recorder (NPVR): the TV API keeps the recordings; each change refreshes the
 * recordings controller and tells the guide through [REFRESH_ACTION].
 */
class NpvrManager(
    private val tvApiService: TvApiService,
    private val recordingsController: RecordingsController,
    private val broadcastIntentMap: BroadcastIntentMap,
    private val analyticsTracker: AnalyticsTracker,
) : PvrManager {

    /**
     * Empty until setPageId runs; it is sent only with the analytics of toggleRecording.
     */
    private var pageId: String = ""

    override fun setPageId(pageId: String) {
        this.pageId = pageId
    }

    override suspend fun getRecordings(): NpvrRecordings? = recordingsController.recordings()

    /** The next read fetches the recordings again. */
    fun invalidateRecordings() = recordingsController.clear()

    override suspend fun toggleRecording(asset: ShortAsset): RecordingResult? {
        // Without the recordings no choice can be made, so null is returned and no request is
        // sent.
        val recordings = getRecordings() ?: return null
        // A programme of a scheduled series takes back the series' schedule, as the series does
        val result = if (asset.isSeries() || asset.isSeriesScheduledIn(recordings)) {
            // A series asset without a series id yields null, with no request.
            val seriesId = asset.seriesAssetId() ?: return null
            if (asset.isSeriesScheduledIn(recordings)) {
                update(RecordingUpdateRequest(deleteSeries = listOf(seriesId)), RecordingResult.SERIES_UNSCHEDULED_AND_REMOVED)
            } else {
                update(RecordingUpdateRequest(insertSeries = listOf(seriesId)), RecordingResult.SERIES_SCHEDULED)
            }
        } else if (asset.hasRecordingFor(recordings)) {
            // Every recording that matches the programme is deleted in one request; for example,
            // two recordings of it give a list of two ids.
            val ids = recordings.recordings.orEmpty().filter { asset.isRecordingOf(it) }.map { it.id }
            update(RecordingUpdateRequest(delete = ids), RecordingResult.RECORDING_CANCELLED)
        } else {
            update(RecordingUpdateRequest(insert = listOf(asset.id)), RecordingResult.RECORDING_SCHEDULED)
        }
        // A failed request is not tracked; the flag is true for scheduling a programme or series
        // and false for cancelling or removing.
        if (result != RecordingResult.NOT_RECORDED) {
            analyticsTracker.trackPageToggle(pageId, result != RecordingResult.RECORDING_CANCELLED &&
                result != RecordingResult.SERIES_UNSCHEDULED_AND_REMOVED, asset.title)
        }
        return result
    }

    override suspend fun recordSeries(asset: ShortAsset): RecordingResult =
        update(RecordingUpdateRequest(insertSeries = listOf(asset.id)), RecordingResult.SERIES_SCHEDULED)

    override suspend fun removeRecordings(asset: ShortAsset): RecordingResult? {
        val seriesId = asset.seriesAssetId() ?: return null
        // Failure here gives NONE rather than NOT_RECORDED, and skips the refresh.
        return if (tvApiService.unfollowSeries(seriesId) is SuccessResult) {
            changed()
            RecordingResult.SERIES_UNSCHEDULED_AND_REMOVED
        } else {
            RecordingResult.NONE
        }
    }

    /**
     * update returns either DELETE_RECORDING or NOT_RECORDED, so a failed delete is reported as
     * NONE.
     */
    override suspend fun deleteRecording(asset: ShortPvr): RecordingResult? =
        update(RecordingUpdateRequest(delete = listOf(asset.recordedId)), RecordingResult.DELETE_RECORDING)
            .takeIf { it == RecordingResult.DELETE_RECORDING } ?: RecordingResult.NONE

    /** Deletes one recording (a recorded asset, or the recording of a programme). */
    suspend fun removeRecording(asset: ShortAsset) {
        // A recorded asset is deleted by its recordedId, and any other asset by its own id.
        val id = (asset as? ShortPvr)?.recordedId ?: asset.id
        update(RecordingUpdateRequest(delete = listOf(id)), RecordingResult.DELETE_RECORDING)
    }

    suspend fun removeAllRecordings() {
        val ids = getRecordings()?.recordings.orEmpty().map { it.id }
        // An empty or unavailable list sends no request, so nothing is refreshed.
        if (ids.isNotEmpty()) update(RecordingUpdateRequest(delete = ids), RecordingResult.DELETE_RECORDING)
    }

    private suspend fun update(request: RecordingUpdateRequest, done: RecordingResult): RecordingResult =
        if (tvApiService.updateRecording(request) is SuccessResult) {
            changed()
            done
        } else {
            RecordingResult.NOT_RECORDED
        }

    private fun changed() {
        recordingsController.refresh()
        // The intent is posted under REFRESH_ACTION to whatever observes that key in the broadcast
        // map.
        broadcastIntentMap.getIntentData(REFRESH_ACTION).postValue(Intent(REFRESH_ACTION))
    }

    companion object {
        const val REFRESH_ACTION = "app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr"
    }
}
