/*
 * Media3 adaptive track selection that treats a format as excluded when its bitrate matches an
 * entry in ExcludedFormatList. This applies on top of the base class's own timed exclusions. It
 * reports to StatisticsController whenever an update changes the selected index.
 * DefaultTrackSelector builds it through the nested Factory. Tuning is fixed: quality rises only
 * with at least 10 s buffered and falls only with at most 25 s buffered. At least 25 s is kept
 * after a discard, only formats up to 1279x719 may be discarded, and 70% of the estimated
 * bandwidth is used.
 */
package app.player.track

import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.chunk.MediaChunk
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.google.common.collect.ImmutableList
import player.ads.StatisticsController

/**
 * Adaptive track selection that skips formats marked in [ExcludedFormatList] and reports
 * changes of the selected track to [StatisticsController].
 */
@UnstableApi
internal class BitrateLimitedTrackSelection(
    private val statisticController: StatisticsController,
    private val bitrateLimitationController: ExcludedFormatList,
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    bandwidthMeter: BandwidthMeter,
    adaptationCheckpoints: List<AdaptiveTrackSelection.AdaptationCheckpoint>
) : AdaptiveTrackSelection(
    /* group = */ group,
    /* tracks = */ tracks,
    /* type = */ type,
    /* bandwidthProvider = */ bandwidthMeter,
    /* minDurationForQualityIncreaseMs = */ 10_000L,
    /* maxDurationForQualityDecreaseMs = */ 25_000L,
    /* minDurationToRetainAfterDiscardMs = */ 25_000L,
    /* maxWidthToDiscard = */ 1279,
    /* maxHeightToDiscard = */ 719,
    /* bandwidthFraction = */ 0.7f,
    /* bufferedFractionToLiveEdgeForQualityIncrease = */ 0.75f,
    /* adaptationCheckpoints = */ adaptationCheckpoints,
    /* clock = */ Clock.DEFAULT
) {
    /**
     * The base selection consults this while choosing, so a listed bitrate is skipped like any
     * track the base class itself excluded after a load error.
     */
    override fun isTrackExcluded(index: Int, nowMs: Long): Boolean {
        val selectedFormat = getFormat(index)

        // The list matches on bitrate alone, so a different format with the same bitrate as an
        // excluded one is rejected too.
        return bitrateLimitationController.isExcluded(selectedFormat) || super.isTrackExcluded(index, nowMs)
    }

    private fun notifyTrackChanged(oldTrackIndex: Int) {
        // Compares with the index captured before the update, so an update that keeps the same
        // track reports nothing.
        if (oldTrackIndex != selectedIndex) {
            statisticController.onTrackSelectionChanged(this)
        }
    }

    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: MutableList<out MediaChunk>,
        mediaChunkIterators: Array<MediaChunkIterator>
    ) {
        // Read before super runs, because the base update may reassign selectedIndex.
        val oldTrackIndex = selectedIndex
        super.updateSelectedTrack(
            playbackPositionUs,
            bufferedDurationUs,
            availableDurationUs,
            queue,
            mediaChunkIterators
        )
        notifyTrackChanged(oldTrackIndex)
    }

    /**
     * Created once per selector and passed to DefaultTrackSelector. It hands the same controller
     * and mutable exclusion list to every selection it builds, so formats excluded later affect
     * all of them.
     */
    class Factory(
        private val statisticController: StatisticsController,
        private val bitrateLimitationController: ExcludedFormatList
    ) : AdaptiveTrackSelection.Factory() {
        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
        ): AdaptiveTrackSelection = BitrateLimitedTrackSelection(
            statisticController = statisticController,
            bitrateLimitationController = bitrateLimitationController,
            group = group,
            tracks = tracks,
            type = type,
            bandwidthMeter = bandwidthMeter,
            adaptationCheckpoints = adaptationCheckpoints
        )
    }
}
