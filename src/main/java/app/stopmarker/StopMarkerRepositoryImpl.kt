/*
 * Implements the stop-marker repository on top of webRequest's stop-marker API. Each call runs
 * inside ApiCallWrapper.safeApiCall to produce a Result. Calls that change markers (set, delete,
 * update) emit Unit on the shared markersEvent flow after the API call returns, so collectors can
 * refresh. markersChanged emits that same signal on request. featureLevel chooses which endpoint a
 * single-marker update uses.
 */
package app.stopmarker

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.isSeriesAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdate
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdateResponse
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerWithId
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import app.ui.navbar.ApiCallWrapper
import network.WebRequest
import kotlinx.coroutines.flow.MutableSharedFlow

class StopMarkerRepositoryImpl(
    override val webRequest: WebRequest,
    private val featureLevel: Int,
    private val markersEvent: MutableSharedFlow<Unit>
) : StopMarkerRepository {

    /**
     * The event is emitted only after setStopMarker returns, inside the wrapped block, so an
     * exception from the call skips it.
     */
    override suspend fun setStopMarker(id: String, shortStopMarker: ShortStopMarker): Result<ShortStopMarker> = ApiCallWrapper.safeApiCall {
        webRequest.stopMarkerApi().setStopMarker(id, shortStopMarker).also {
            markersEvent.emit(Unit)
        }
    }

    override suspend fun markersChanged() = markersEvent.emit(Unit)

    override suspend fun userStopMarkers(): Result<UserStopMarkers> = ApiCallWrapper.safeApiCall {
        webRequest.stopMarkerApi().userStopMarkers()
    }

    override suspend fun fetchStopMarker(id: String): Result<ShortStopMarker> = ApiCallWrapper.safeApiCall {
        webRequest.stopMarkerApi().fetchStopMarker(id)
    }

    override suspend fun deleteStopMarkers(assetsToBeRemoved: List<ShortAsset>): Result<StopMarkerUpdateResponse> = ApiCallWrapper.safeApiCall {
        // Series assets go to the second field and the rest to the first. For example, [A(series),
        // B, C] sends selected ids [B, C] and series ids [A] in one batch request.
        val (series, selected) = assetsToBeRemoved.partition { it.isSeriesAsset() }
        val request = StopMarkerUpdate(selected.map { it.id }, series.map { it.id })
        webRequest.stopMarkerApi().updateStopMarkers(request).also {
            markersEvent.emit(Unit)
        }
    }

    override suspend fun updateStopMarker(marker: String, shortStopMarker: ShortStopMarker): Result<ShortStopMarker> = ApiCallWrapper.safeApiCall {

        (
                // Below feature level 1 the marker is set directly, otherwise it goes through the batch update
                if (featureLevel < 1) {
                    webRequest.stopMarkerApi().setStopMarker(marker, shortStopMarker)
                } else {
                    // At featureLevel 1 or higher, the marker becomes the update entry of a batch
                    // request, and the response's created marker is returned as the result.
                    StopMarkerUpdate(update = StopMarkerWithId(marker, shortStopMarker)).let { request ->
                        webRequest.stopMarkerApi().updateStopMarkers(request).created
                    }
                }
                ).also {
            markersEvent.emit(Unit)
        }
    }
}
