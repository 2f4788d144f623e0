/*
 * Declares the player's Retrofit endpoints as suspend functions that return the parsed response
 * body. PlayerTransaction wraps each of them into a Result.
 */
package app.player.api

import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The TV API calls of the player, on the tvapi endpoint (same paths as api.ApiService).
 */
interface PlayerApi {

    /**
     * The request parameters travel as the POST body, and the asset id fills the {id} path
     * segment.
     */
    @POST("assets/{id}/media")
    suspend fun mediaUrl(@Path("id") assetId: String, @Body parameters: MediaParametersRequest): MediaUrl

    @GET("assets/{id}")
    suspend fun asset(@Path("id") id: String): ShortAssetResponse

    @GET("assets/{id}/binge")
    suspend fun bingeWatchInfo(@Path("id") assetId: String, @Query("playlist") playlist: String?): BingeWatchInfo

    @GET("assets/{id}/next")
    suspend fun nextAssets(@Path("id") assetId: String): AssetListResponse

    /** Body `{"seed"}`, answer `{"heartbeatToken"}`. */
    @POST("heartbeat/seed")
    suspend fun tokenWithNewSeed(@Body body: JsonObject): JsonObject

    /**
     * Only one id is passed in ids, but the answer holds a list of channels, which fetchEpgs
     * filters back down to that id.
     */
    @GET("epg")
    suspend fun epg(@Query("ids") channelId: String): EpgScheduleResponse
}
