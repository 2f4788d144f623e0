package recording

/** How an asset stands with the user's recordings, as the details page shows it on the record action. */
interface RecordingStatus {
    /** The asset has been recorded. */
    val isRecorded: Boolean
    /** A recording of the asset is scheduled. */
    val isPlanned: Boolean
    /** The series the asset belongs to is scheduled for recording. */
    val isSeriesScheduled: Boolean
}
