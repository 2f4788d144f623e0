package playback

import app.norvator.tv.norvator.R

/** The kinds of stretch on the seek bar, each drawn in its own [progressColor]. */
enum class SegmentType(val progressColor: Int) {
    STREAM(R.color.seekbar_stream),
    COMMERCIALS(R.color.seekbar_commercials),
}

/**
 * A stretch of the stream ([startMs] to [endMs], millis): stream or commercials. [isSmartlibAd]
 * marks an ad inserted by the ad library, which may be skipped.
 */
data class PlaybackSegment(
    val type: SegmentType,
    val startMs: Long,
    var endMs: Long,
    val isSmartlibAd: Boolean = false,
) {
    val start: Long
        get() = startMs

    val end: Long
        get() = endMs

    val isSkippable: Boolean
        get() = isSmartlibAd

    /** Commercials may not be played through freely; stream stretches may. */
    val playable: Boolean
        get() = type != SegmentType.COMMERCIALS
}

/** The segment [position] (millis) lies in: start included, end excluded. */
fun List<PlaybackSegment>.findSegmentAt(position: Long): PlaybackSegment? =
    firstOrNull { position >= it.startMs && position < it.endMs }

fun findSegment(segments: List<PlaybackSegment>, position: Long): PlaybackSegment? = segments.findSegmentAt(position)
