/*
 * Converts one ad break record from the ad library into an AdBlock, converting each contained ad
 * through BreakMapper.
 */
package ads

import app.norvator.tv.norvator.model.player.AdBlock
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper

import tv.zenmetor.smartlib.ad.AdBreakData

object AdBlockMapper : Mapper<AdBreakData, AdBlock> {

    /**
     * End is start plus duration: start 30 and duration 15 give 45.
     */
    override fun map(source: AdBreakData) =
            AdBlock(
                    start = source.startPosition,
                    end = source.startPosition + source.duration,
                    duration = source.duration,
                    list = source.ads.map { BreakMapper.map(it) },
                    adCount = source.adCount,
                    id = source.id
            )
}
