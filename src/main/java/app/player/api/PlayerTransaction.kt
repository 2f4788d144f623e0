/*
 * Adapts PlayerApi for the player. Each method runs one API call inside ApiCallWrapper.safeApiCall
 * and maps the response where the app model differs from the wire type. The caller gets a Result
 * instead of the raw body.
 */
package app.player.api

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.stopmarker.toNextAssetsModel
import app.ui.navbar.ApiCallWrapper
import com.google.gson.JsonObject

/**
 * The player's TV API calls answered as [Result].
 */
class PlayerTransaction(private val playerApi: PlayerApi, private val sharedPrefs: AppPreferences) {

    suspend fun getMediaUrl(assetId: String, parameters: MediaParametersRequest): Result<MediaUrl> =
        ApiCallWrapper.safeApiCall { playerApi.mediaUrl(assetId, parameters) }

    /**
     * The mapping through AssetsMapper.mapShortAsset runs inside the wrapped block, so the Result
     * carries the mapped ShortAsset rather than the raw response.
     */
    suspend fun getChannelById(channelId: String): Result<ShortAsset> =
        ApiCallWrapper.safeApiCall { AssetsMapper.mapShortAsset(playerApi.asset(channelId)) }

    suspend fun getBingeWatchInfo(assetId: String, playlistId: String?): Result<BingeWatchInfo> =
        ApiCallWrapper.safeApiCall { playerApi.bingeWatchInfo(assetId, playlistId) }

    /**
     * The response is converted with toNextAssetsModel inside the wrapped block, before it becomes
     * the Result value.
     */
    suspend fun getNextAssets(assetId: String): Result<NextAssetsModel> =
        ApiCallWrapper.safeApiCall { playerApi.nextAssets(assetId).toNextAssetsModel() }

    /** A new heartbeat token for [seed]. */
    suspend fun getTokenWithNewSeed(seed: String): Result<String?> =
        ApiCallWrapper.safeApiCall {
            // The body is a JSON object with a single property; for example, seed abc gives
            // {"seed":"abc"}.
            val body = JsonObject().apply { addProperty("seed", seed) }
            // A missing heartbeatToken member and a JSON null both yield a null token, so the
            // Result can succeed with null. asString is reached only for a member that is present
            // and not null.
            playerApi.tokenWithNewSeed(body).get("heartbeatToken")?.takeUnless { it.isJsonNull }?.asString
        }

    /** The EPG of one channel. */
    suspend fun fetchEpgs(channelId: String): Result<List<ShortEpg>> =
        ApiCallWrapper.safeApiCall {
            // The response may list several channels. Only the channel whose id equals channelId
            // is kept. Its EPG entries are mapped and narrowed to ShortEpg, which drops any other
            // mapped type. When no channel matches, the result is an empty list.
            playerApi.epg(channelId).channels
                .filter { it.id == channelId }
                .flatMap { channel -> AssetsMapper.map(channel.epg).filterIsInstance<ShortEpg>() }
        }
}
