package app.stopmarker

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdateResponse
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import network.WebRequest

interface StopMarkerRepository {
    /** The TV API the markers are kept on. */
    val webRequest: WebRequest
    suspend fun setStopMarker(assetId: String, stopMaker: ShortStopMarker): Result<ShortStopMarker>
    suspend fun userStopMarkers(): Result<UserStopMarkers>
    suspend fun fetchStopMarker(assetId: String): Result<ShortStopMarker>
    suspend fun deleteStopMarkers(assetsToBeRemoved: List<ShortAsset>): Result<StopMarkerUpdateResponse>
    suspend fun updateStopMarker(assetId: String, stopMaker: ShortStopMarker): Result<ShortStopMarker>
    /** The markers changed elsewhere (the message queue said so): tells those that follow the writes. */
    suspend fun markersChanged() {}
}
