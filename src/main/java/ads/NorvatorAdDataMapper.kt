/*
 * Builds the player's ad data from a list of ad break records. Each record becomes an AdBlock;
 * from those blocks it derives a blacklist of playback intervals and a list of summary breaks
 * sorted by start, while the blocks themselves are kept as adBlocks.
 */
package ads

import app.norvator.tv.norvator.model.player.AdBlock
import app.norvator.tv.norvator.model.player.Break
import app.norvator.tv.norvator.model.player.PlaybackRestrictions
import app.norvator.tv.norvator.model.player.NorvatorAdData
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper
import app.norvator.tv.norvator.model.tvapi.response.CuePoint

import tv.zenmetor.smartlib.ad.AdBreakData

object NorvatorAdDataMapper : Mapper<List<AdBreakData>, NorvatorAdData> {

    public override fun map(source: List<AdBreakData>): NorvatorAdData {

        val adsDataList = source.map { AdBlockMapper.map(it) }

        fun buildBreaks(adsDataList: List<AdBlock>): List<Break> {
            // Each break's index is its block's position in the source list, assigned before
            // sorting.
            val breaks = adsDataList.withIndex().map {
                Break(
                        start = it.value.start,
                        end = it.value.end,
                        duration = it.value.duration,
                        index = it.index,
                        skipPosition = null,
                        clickURL = null,
                        adId = it.value.id
                )
            }.toMutableList()

            if (breaks.size > 1)
                breaks.sortWith(breakStartComparator)

            return breaks
        }

        // Every block's span becomes a blacklisted interval from start to start plus duration; an
        // empty input gives an empty blacklist.
        fun buildIntervals() = adsDataList.map {
            StreamInterval(
                    start = CuePoint(null, start = it.start),
                    end = CuePoint(null, start = it.start + it.duration),
                    isInBlacklist = true
            )
        }.toList()

        // Live playback is allowed; the remaining three restriction fields are left null.
        return NorvatorAdData(
                playbackRestrictions = PlaybackRestrictions(
                        allowLive = true,
                        blacklist = buildIntervals(),
                        null,
                        null,
                        null
                ),
                breaks = buildBreaks(adsDataList),
                adBlocks = adsDataList
        )
    }

    /**
     * Orders breaks by ascending start time.
     */
    private val breakStartComparator = Comparator<Break> { left, right ->
        compareValues(left.start, right.start)
    }
}
