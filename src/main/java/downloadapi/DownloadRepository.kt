/*
 * Declares the lookup of a download's media and its implementation, which asks the API for one
 * asset's media URL with the current media parameters and wraps either the answer or any thrown
 * exception as a Result.
 */
package downloadapi

import api.ApiService
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import events.NotificationController

/** Where a download's media comes from: the stream and its licence URL, asked for one asset. */
interface DownloadRepository {
    suspend fun mediaUrl(assetId: String): Result<MediaUrl>
}

class DownloadRepositoryImpl(
    private val downloadApi: ApiService,
    private val mediaParametersFactory: MediaParametersFactory,
    private val provider: NotificationController
) : DownloadRepository {

    /**
     * Any Exception thrown while building the parameters or making the call is passed to the
     * notification controller, and what its toResult returns is used instead of propagating.
     */
    override suspend fun mediaUrl(assetId: String): Result<MediaUrl> = try {
        SuccessResult(downloadApi.mediaUrl(assetId, mediaParametersFactory.getMediaParametersRequest()))
    } catch (e: Exception) {
        provider.toResult(e)
    }
}
