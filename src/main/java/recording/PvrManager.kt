package recording

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings

/** Records, schedules and removes the user's recordings; null from an action means it was not run. */
interface PvrManager {

    /** What an action did; [recordingInfoKey] is the notice to show for it. */
    enum class RecordingResult(val recordingInfoKey: String?) {
        NONE(null),
        NOT_RECORDED(null),
        ALREADY_RECORDED(null),
        RECORDING_SCHEDULED("sg.ui.recording.scheduled"),
        RECORDING_CANCELLED("sg.ui.recording.cancelled"),
        SERIES_SCHEDULED("sg.ui.recording.series.scheduled"),
        SERIES_UNSCHEDULED_AND_REMOVED("sg.ui.recording.series.removed"),
        DELETE_RECORDING("sg.ui.recording.deleted"),
    }

    /** The page the actions are taken on, for the analytics. */
    fun setPageId(pageId: String)

    suspend fun getRecordings(): NpvrRecordings?

    /** Records [asset] (a series: schedules it), or takes back what is recorded or scheduled. */
    suspend fun toggleRecording(asset: ShortAsset): RecordingResult?

    /** Schedules the whole series of the programme [asset] (its airings from this one on). */
    suspend fun recordSeries(asset: ShortAsset): RecordingResult?

    /** Stops recording the series of [asset] and removes its recordings. */
    suspend fun removeRecordings(asset: ShortAsset): RecordingResult?

    suspend fun deleteRecording(asset: ShortPvr): RecordingResult?
}
