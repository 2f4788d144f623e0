/*
 * Turns a list of commercial intervals into alternating STREAM and COMMERCIALS playback segments.
 * Overlapping intervals are first merged repeatedly until none overlap; each remaining interval
 * then adds a stream segment up to its start and a commercial segment spanning it. Segment bounds
 * come from the intervals' getOverlap() values.
 */
package app.player.source

import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.relativeEnd
import app.norvator.tv.norvator.model.player.relativeStart
import playback.PlaybackSegment
import playback.SegmentType

internal object StreamSegmentBuilder {

    fun buildSegments(list: List<StreamInterval>): List<PlaybackSegment> {
        // Overlaps are removed first so that consecutive segments do not cross each other.
        val sanitizedList = list.removeOverlaps()
        val segments = mutableListOf<PlaybackSegment>()
        var lastCommercialEnd = 0L
        for (interval in sanitizedList) {
            val (streamStart, streamEnd, isAd) = interval
            // With getOverlap values 10–20 and 40–50, the loop gives STREAM 0–10, COMMERCIALS
            // 10–20, STREAM 20–40 and COMMERCIALS 40–50.
            segments.add(
                PlaybackSegment(
                    SegmentType.STREAM,
                    lastCommercialEnd,
                    streamStart.getOverlap(),
                    isSmartlibAd = isAd
                )
            )
            segments.add(
                PlaybackSegment(
                    SegmentType.COMMERCIALS,
                    streamStart.getOverlap(),
                    streamEnd.getOverlap(),
                    isSmartlibAd = isAd
                )
            )
            lastCommercialEnd = streamEnd.getOverlap()
        }

        // add final stream segment
        val wasFirstIntervalSmartlib = sanitizedList.getOrNull(0)?.isSmartlibAd ?: false
        // Starts and ends at the last commercial end and takes its flag from the first interval.
        // An empty list yields a single STREAM segment 0–0 flagged false.
        segments.add(
            PlaybackSegment(
                SegmentType.STREAM,
                lastCommercialEnd,
                lastCommercialEnd,
                isSmartlibAd = wasFirstIntervalSmartlib
            )
        )
        return segments
    }

    /**
     * Flags b when b's start or end lies strictly inside a, judged by relative bounds. An interval
     * never matches itself, and identical bounds do not count as overlap. Without a merge the
     * input order is kept.
     */
    private tailrec fun List<StreamInterval>.removeOverlaps(): List<StreamInterval> {
        val result = mutableListOf<StreamInterval>()
        for (a in this) {
            val b = this.firstOrNull {
                a.relativeStart < it.relativeStart &&
                        it.relativeStart < a.relativeEnd ||
                        a.relativeStart < it.relativeEnd &&
                        it.relativeEnd < a.relativeEnd
            }
            if (b != null) {
                return mergeOverlappingIntervals(this, a, b)
            }
            result.add(a)
        }
        return result
    }

    private fun mergeOverlappingIntervals(
        list: List<StreamInterval>,
        a: StreamInterval,
        b: StreamInterval
    ): List<StreamInterval> {
        val result = mutableListOf<StreamInterval>()
        // On equal starts or ends, b's value is used.
        val start = if (a.relativeStart < b.relativeStart) a.start else b.start
        val end = if (a.relativeEnd > b.relativeEnd) a.end else b.end
        val intervalWithLowestOverlap = StreamInterval(start, end)
        result.add(intervalWithLowestOverlap)

        list.forEach {
            // Drops every interval whose relative bounds equal a's or b's, duplicates included.
            // For example, [0,10] and [5,20] become [0,20].
            if (!(it.relativeStart == a.relativeStart && it.relativeEnd == a.relativeEnd || it.relativeStart == b.relativeStart && it.relativeEnd == b.relativeEnd)
            ) {
                result.add(it)
            }
        }
        if (result.size > 1) {
            result.sortBy { it.relativeStart }
        }
        // The merged list is checked again, so chains like [0,10], [5,15], [12,30] collapse to
        // [0,30] over successive passes.
        return result.removeOverlaps()
    }
}
