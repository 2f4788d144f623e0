/*
 * Converts a raw ad response into AvodData, filling absent fields with defaults and dropping
 * creatives that lack a URL; map calls toAdBanner for each creative.
 */
package ads2

import app.norvator.tv.norvator.model.avod.AdBanner
import app.norvator.tv.norvator.model.avod.AdsDataResponse
import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.avod.BannerOrientation
import app.norvator.tv.norvator.model.avod.CreativesResponse
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper

object AdBannerMapper : Mapper<AdsDataResponse, AvodData> {

    /**
     * Returning null for a missing creativeUrl lets map's mapNotNull drop that creative; missing
     * width or height become -1.
     */
    private fun toAdBanner(source: CreativesResponse): AdBanner? {
        val creativeUrl = source.creativeUrl ?: return null
        return AdBanner(
            creativeUrl,
            BannerOrientation.parse(source.orientation),
            source.width ?: -1,
            source.height ?: -1
        )
    }

    override fun map(source: AdsDataResponse): AvodData {
        // Visibility time defaults to 0 and skippable to false; a null creatives or tracker list
        // becomes an empty list.
        return source.let { response ->
            AvodData(
                response.adVisibilityTime?.toLong() ?: 0L,
                response.skippable ?: false,
                response.skipOffset,
                response.creatives?.mapNotNull { toAdBanner(it) }.orEmpty(),
                response.clickUrl,
                response.impression_trackers.orEmpty(),
                response.click_trackers.orEmpty()
            )
        }
    }
}
