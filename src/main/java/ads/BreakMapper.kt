/*
 * Converts one ad record into a player Break, copying timing and identifiers.
 */
package ads

import app.norvator.tv.norvator.model.player.Break
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper

import tv.zenmetor.smartlib.ad.AdData

object BreakMapper : Mapper<AdData, Break> {

    /**
     * A skip position of zero or below becomes null, so only positive values mark a skippable ad.
     */
    override fun map(source: AdData) =
        Break(
                start = source.startPosition,
                end = source.startPosition + source.duration,
                duration = source.duration,
                index = source.index,
                skipPosition = source.skipPosition.takeIf { it > 0 },
                clickURL = source.clickURL,
                adId = source.adId
        )
}
