/*
 * Turns one ad block into an ordered list of overlay segments for the player. buildOverlays keeps
 * only ads that have a skip position, and keeps none for live streams. Each kept ad yields a
 * skip-in countdown. With no kept ads the block gets one total countdown. Otherwise
 * buildSkipOverlays follows each countdown with a skip overlay up to that ad's end, then a total
 * countdown up to the next countdown or the block end.
 */
package ads3

import app.norvator.tv.norvator.model.avod.AdOverlayData
import app.norvator.tv.norvator.model.avod.AdOverlayInterval
import app.norvator.tv.norvator.model.avod.AdOverlayType
import app.norvator.tv.norvator.model.player.AdBlock
import app.norvator.tv.norvator.model.player.Break

object AdOverlayBuilder {

    /**
     * This relies on skipAdsList and adsWithSkip sharing indexes, since buildOverlays builds
     * exactly one countdown per kept ad. Example: block 0..60 with ads 0..20 (skip 5) and 20..40
     * (skip 25) yields countdown 0..5, SKIP 5..20, TOTAL 20..20, countdown 20..25, SKIP 25..40,
     * TOTAL 40..60.
     */
    private fun buildSkipOverlays(adDataBlock: AdBlock, adsWithSkip: List<Break>, skipAdsList: List<AdOverlayData>, blockDurationWithoutFirstSkip: AdOverlayInterval): List<AdOverlayData> {
        val overlays = mutableListOf<AdOverlayData>()
        skipAdsList.forEachIndexed { index, adData ->
            overlays.add(adData)
            val adWithSkipPosition = adsWithSkip.getOrNull(index)
            if (adWithSkipPosition != null) {
                overlays.add(
                    AdOverlayData(
                        AdOverlayType.SKIP,
                        adData.endPosition,
                        adWithSkipPosition.end,
                        AdOverlayInterval(adData.endPosition, adDataBlock.end),
                        blockDurationWithoutFirstSkip
                    )
                )
            }
            val skipPosition = adWithSkipPosition?.end ?: adData.endPosition
            // A total countdown stops where the next countdown starts, or at the block end for the
            // last one.
            val nextAdSkip = skipAdsList.getOrNull(index + 1)?.startPosition ?: adDataBlock.end
            overlays.add(
                AdOverlayData(
                    AdOverlayType.TOTAL_COUNTDOWN,
                    skipPosition,
                    nextAdSkip,
                    AdOverlayInterval(adData.endPosition, adDataBlock.end),
                    blockDurationWithoutFirstSkip
                )
            )
        }
        return overlays
    }

    fun buildOverlays(adDataBlock: AdBlock, isLiveStream: Boolean): List<AdOverlayData> {
        val overlays = mutableListOf<AdOverlayData>()
        // For live streams this list is empty, so the whole block falls back to the single total
        // countdown.
        val adsWithSkip = adDataBlock.ads.filter { it.skipPosition != null && !isLiveStream }
        val firstAdDuration = adsWithSkip.getOrNull(0)?.skipPosition ?: adDataBlock.start
        // Starts at the first skippable ad's skip position; every later countdown and the fallback
        // carry this interval.
        var blockDurationWithoutFirstSkip = AdOverlayInterval(firstAdDuration, adDataBlock.end)
        adsWithSkip.forEachIndexed { index, adData ->
            val skipPosition = adData.skipPosition ?: 0L
            // Only the first countdown measures from the block start, and it passes its own
            // interval as both interval arguments.
            if (index == 0) {
                overlays.add(
                    AdOverlayData(
                        AdOverlayType.SKIP_IN_COUNTDOWN,
                        adDataBlock.start,
                        skipPosition,
                        AdOverlayInterval(adDataBlock.start, skipPosition),
                        AdOverlayInterval(adDataBlock.start, skipPosition))
                )
            } else {
                overlays.add(
                    AdOverlayData(
                        AdOverlayType.SKIP_IN_COUNTDOWN,
                        adData.start,
                        skipPosition,
                        AdOverlayInterval(adData.start, skipPosition),
                        blockDurationWithoutFirstSkip)
                )
            }
        }
        return if (overlays.isEmpty()) {
            listOf(
                AdOverlayData(
                    AdOverlayType.TOTAL_COUNTDOWN,
                    adDataBlock.start,
                    adDataBlock.end,
                    AdOverlayInterval(adDataBlock.start, adDataBlock.end),
                    blockDurationWithoutFirstSkip
                )
            )
        } else {
            buildSkipOverlays(adDataBlock, adsWithSkip, overlays, blockDurationWithoutFirstSkip)
        }
    }
}
