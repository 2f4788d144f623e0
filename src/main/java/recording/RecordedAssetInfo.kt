package recording

import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import dateformat.DateFormatUtils

/** Whether an asset can be recorded with the recorder the page uses. */
enum class RecordState { RECORDABLE, NOT_RECORDABLE }

/**
 * Where an asset of a details page stands in the user's recordings: whether it can be recorded,
 * its recording (null when there is none) and the scheduled series it belongs to (null when none).
 */
data class RecordedAssetInfo(
    val assetId: String,
    val recordState: RecordState,
    val pvrRecording: ShortRecording?,
    val seriesRecording: SeriesInfo?,
) : RecordingStatus {
    /** The asset has a recording, finished or not. */
    override val isRecorded: Boolean get() = pvrRecording != null

    /** The recording has not ended yet (it is scheduled or running). */
    override val isPlanned: Boolean get() = pvrRecording?.let { it.end > DateFormatUtils.currentTime() } ?: false

    override val isSeriesScheduled: Boolean get() = seriesRecording != null
}
