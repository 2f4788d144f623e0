package common

import app.norvator.tv.norvator.ds.hasNpvrVariant
import app.norvator.tv.norvator.ds.isRecordingOf
import app.norvator.tv.norvator.ds.seriesAssetId
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import pvr.ContentItem
import recording.RecordState

/** Whether the asset can be recorded with [pvrVariant]. */
fun ShortAsset.getRecordState(pvrVariant: ContentItem): RecordState =
    if (hasNpvrVariant(pvrVariant)) RecordState.RECORDABLE else RecordState.NOT_RECORDABLE

/** The recording of this asset among [recordings], or null. */
fun ShortAsset.getPvrRecording(recordings: NpvrRecordings): ShortRecording? =
    recordings.recordings?.firstOrNull { isRecordingOf(it) }

/** The scheduled series of [recordings] this asset (or series) belongs to, or null. */
fun ShortAsset.getSeriesRecording(recordings: NpvrRecordings): SeriesInfo? {
    // A series recording is matched by its recordedId, like in isSeriesScheduledIn.
    val seriesId = if (this is ShortSeriesPvr) recordedId else seriesAssetId()
    return recordings.scheduledSeries?.firstOrNull { it.seriesId == seriesId }
}
