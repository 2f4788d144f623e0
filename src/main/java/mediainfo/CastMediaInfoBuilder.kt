package mediainfo

import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import org.json.JSONObject

/**
 * Builds what the cast receiver gets with a load request: the content id and the custom data it
 * reads (the asset and how it streams, the mirror token to fetch the stream with, where to start,
 * and the viewer's language and track choices). The receiver reports assetId, type and playlist
 * back under the same keys.
 */
object CastMediaInfoBuilder {

    fun buildContentUrl(currentAsset: CastAsset): String = currentAsset.asset.id

    @Suppress("LongParameterList")
    fun buildCustomData(
        currentAsset: CastAsset,
        token: String,
        stopMarker: ShortStopMarker?,
        castDeviceName: String?,
        languageCode: String?,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?,
    ): JSONObject = JSONObject().apply {
        put("assetId", currentAsset.asset.id)
        put("type", currentAsset.streamType?.name)
        put("channelId", currentAsset.channel?.id)
        put("seriesId", currentAsset.seriesAsset?.id)
        put("playlist", currentAsset.playlistParam)
        put("token", token)
        stopMarker?.let { put("position", it.position) }
        put("deviceName", castDeviceName)
        put("language", languageCode)
        put("paused", shouldPause)
        pausePosition?.let { put("pausePosition", it) }
        put("subtitles", preferredSubtitles)
        put("audio", preferredAudio)
    }
}
