package api

import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.registration.PushRegistrationBody
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.ui.navbar.ApiCallWrapper

/**
 * TV API calls answered as [Result]: failures become ErrorResult or NorvatorErrorResult instead of
 * exceptions.
 */
class TvApiTransaction(private val api: ApiService, private val tvApi: TvApi) {

    /** Ends the session on the server (DELETE session). */
    suspend fun logout(): Result<Boolean> = ApiCallWrapper.safeApiCall { tvApi.logout() }

    suspend fun registerPushToken(senderId: String, body: PushRegistrationBody): Result<Boolean> =
        ApiCallWrapper.safeApiCall { tvApi.registerPushToken(senderId, body) }

    suspend fun unregisterPushToken(senderId: String): Result<Boolean> =
        ApiCallWrapper.safeApiCall { tvApi.unregisterPushToken(senderId) }

    suspend fun getMediaUrl(assetId: String, parameters: MediaParametersRequest): Result<MediaUrl> =
        ApiCallWrapper.safeApiCall { api.mediaUrl(assetId, parameters) }

    /** The full asset, with its details. */
    suspend fun getAsset(assetId: String): Result<ShortAsset> =
        ApiCallWrapper.safeApiCall {
            AssetsMapper.mapShortAsset(api.singleAsset(assetId, true), isFullAsset = true)
        }
}
