/*
 * Declares the TV API endpoints as Retrofit suspend functions, grouped by area; Retrofit generates
 * the implementation, and each call suspends until the response body has been converted to the
 * declared return type. With Retrofit, a suspend function that returns a body type throws
 * HttpException on a non-2xx status, so a Boolean result reports the parsed body, not the HTTP
 * outcome. TvApiTransaction wraps some of these calls in ApiCallWrapper.safeApiCall to turn those
 * exceptions into Result values. Several writes take a raw JsonObject, so the fields sent are
 * whatever the caller puts into it.
 */
package api

import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.cast.MirrorTokenRequest
import app.norvator.tv.norvator.model.channel.BouquetChannelResponse
import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackReport
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import packages.PackagesResponse
import app.norvator.tv.norvator.model.login.ReversePairingConfirmParams
import app.norvator.tv.norvator.model.login.ReversePairingConfirmResponse
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.DeviceUpdateRequest
import app.norvator.tv.norvator.model.tvapi.RentParameters
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.CollectionRowResponse
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.MemberIconsResponse
import app.norvator.tv.norvator.model.tvapi.response.MemberResponse
import app.norvator.tv.norvator.model.tvapi.response.MembersResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.PingResponse
import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdate
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdateResponse
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The TV API's REST calls (paths relative to the tvapi endpoint, which ends in "/v1/"). Every call
 * carries the session token, added by AuthInterceptor.
 */
interface ApiService {

    // Devices

    @GET("devices")
    suspend fun getDeviceList(): DeviceList

    /**
     * This uses the same path as getDeviceList, told apart only by the method; the Boolean comes
     * from the response body, so a failed status throws instead of returning false.
     */
    @POST("devices")
    suspend fun updateDevices(@Body request: DeviceUpdateRequest): Boolean

    // Members (profiles)

    @GET("members")
    suspend fun getMembers(): MembersResponse

    /**
     * "members/icons" is a literal path, so no id is substituted here, unlike the members/{id}
     * calls below.
     */
    @GET("members/icons")
    suspend fun getMemberIcons(): MemberIconsResponse

    /**
     * The JsonObject is serialised as is, and the response is parsed into the created member.
     */
    @POST("members")
    suspend fun createMember(@Body member: JsonObject): MemberResponse

    /**
     * Retrofit URL-encodes the id into {id} by default, and the body replaces the member's fields
     * as the caller builds them.
     */
    @PUT("members/{id}")
    suspend fun updateMember(@Path("id") id: String, @Body member: JsonObject): MemberResponse

    @DELETE("members/{id}")
    suspend fun deleteMember(@Path("id") id: String): Boolean

    // Stop markers

    @PUT("stopmarkers/{id}")
    suspend fun setStopMarker(@Path("id") id: String, @Body marker: ShortStopMarker): ShortStopMarker

    /**
     * This fetches every stop marker of the user in one call; fetchStopMarker reads a single one
     * by id.
     */
    @GET("stopmarkers")
    suspend fun userStopMarkers(): UserStopMarkers

    @GET("stopmarkers/{id}")
    suspend fun fetchStopMarker(@Path("id") id: String): ShortStopMarker

    /**
     * Many markers are sent in one request; its answer has its own type, not a list of
     * ShortStopMarker.
     */
    @POST("stopmarkers")
    suspend fun updateStopMarkers(@Body update: StopMarkerUpdate): StopMarkerUpdateResponse

    // Settings and parental PIN

    @GET("settings")
    suspend fun fetchSettings(): JsonObject

    /**
     * Both the sent and the returned settings are untyped JSON, so callers read the fields by
     * name.
     */
    @POST("settings")
    suspend fun postSettings(@Body settings: JsonObject): JsonObject

    /**
     * setPin and changePin share this path and differ only in POST versus PUT; the PIN fields go
     * in the body the caller builds.
     */
    @POST("settings/pin")
    suspend fun setPin(@Body body: JsonObject): Boolean

    @PUT("settings/pin")
    suspend fun changePin(@Body body: JsonObject): Boolean

    @GET("user/settings")
    suspend fun fetchUserSettings(): Map<String, @JvmSuppressWildcards Any>

    // EPG

    @GET("epg")
    suspend fun epgSchedule(@Query("ids") ids: String): EpgScheduleResponse

    /**
     * This is the same path as epgSchedule plus a from/to window; ids is a single string, so
     * callers join several ids before passing them.
     */
    @GET("epg")
    suspend fun epgScheduleInRange(
        @Query("ids") ids: String,
        @Query("from") from: Long,
        @Query("to") to: Long
    ): EpgScheduleResponse

    // Favourites

    @GET("favourites")
    suspend fun fetchAssetIds(): List<String>

    @POST("favourites")
    suspend fun updateFavourite(@Body body: FavouriteUpdate): Boolean

    // Assets, collections and search

    @GET("services/count")
    suspend fun servicesCount(@Query("ids") ids: String): JsonElement

    @GET("collections/{name}/rows")
    suspend fun collectionRows(
        @Path("name") name: String?,
        @Query("group") group: String?,
        @Query("sort") sort: String?,
        @Query("limit") limit: Int?,
        @Query("assetId") assetId: String?
    ): List<CollectionRowResponse>

    /**
     * All three filters are optional, and each null one is dropped from the URL.
     */
    @GET("search/rows")
    suspend fun searchCollectionRows(
        @Query("query") query: String?,
        @Query("category") category: String?,
        @Query("assetId") assetId: String?
    ): List<CollectionRowResponse>

    /**
     * assetId is nullable in the signature, yet a null path value still fails request building.
     */
    @GET("assets/{id}/rows")
    suspend fun detailsCollectionRows(
        @Path("id") assetId: String?,
        @Query("collection") collectionName: String?
    ): List<CollectionRowResponse>

    /**
     * from is passed as a string, not a number, next to the numeric limit.
     */
    @GET("search")
    suspend fun searchAssets(
        @Query("query") query: String,
        @Query("from") from: String?,
        @Query("limit") limit: Int?
    ): AssetListResponse

    @GET("collections/assets")
    suspend fun collectionAssets(
        @Query("query") query: String?,
        @Query("sort") sort: String?,
        @Query("from") from: String?,
        @Query("limit") limit: Int?
    ): AssetListResponse

    /**
     * The default null drops the details parameter; TvApiGetAsset passes true through
     * TvApiTransaction.getAsset for the full asset.
     */
    @GET("assets/{id}")
    suspend fun singleAsset(@Path("id") id: String, @Query("details") details: Boolean? = null): ShortAssetResponse

    @POST("assets/{id}/media")
    suspend fun mediaUrl(@Path("id") assetId: String, @Body parameters: MediaParametersRequest): MediaUrl

    /**
     * Path, query and body are combined in one request; a null dealName omits the deal parameter.
     */
    @POST("assets/{id}/rent")
    suspend fun rentMovie(
        @Path("id") movieId: String,
        @Query("deal") dealName: String?,
        @Body rentParams: RentParameters
    ): RentResponse

    /**
     * A null playlist is omitted from the query.
     */
    @GET("assets/{id}/binge")
    suspend fun bingeWatchInfo(@Path("id") assetId: String, @Query("playlist") playlist: String?): BingeWatchInfo

    @GET("assets/{id}/next")
    suspend fun nextAssets(@Path("id") assetId: String): AssetListResponse

    @GET("library/{name}/rows")
    suspend fun libraryRows(@Path("name") libraryName: String): List<CollectionRowResponse>

    @GET("pages/{name}")
    suspend fun discoveryPage(@Path("name") name: String): DiscoveryPageData

    @GET("owners")
    suspend fun assetOwners(): List<AssetOwner>

    @GET("entitlements")
    suspend fun userEntitlements(): UserEntitlements

    @GET("products")
    suspend fun productDetails(): List<ProductDetails>

    @GET("packages")
    suspend fun packages(): PackagesResponse

    @GET("channels")
    suspend fun fetchBouquetChannels(): List<BouquetChannelResponse>

    @GET("ping")
    suspend fun ping(): PingResponse

    /**
     * The configuration is returned as raw JSON, so the caller maps it.
     */
    @GET("config")
    suspend fun fetchJsonConfig(): JsonObject

    // Reminders, recordings, bookmarks

    /** Sets a reminder for the programme in the body ({"assetId"}). */
    @POST("reminders")
    suspend fun reminder(@Body body: JsonObject): ShortReminder

    @GET("reminders")
    suspend fun reminders(): List<ShortReminder>

    /**
     * The deletion is a POST to a "delete" sub-path carrying a body, not an HTTP DELETE.
     */
    @POST("reminders/delete")
    suspend fun deleteReminders(@Body body: JsonObject): Boolean

    /**
     * isSeries is non-null, so "series" is always sent, as true or false.
     */
    @GET("recordings/{id}")
    suspend fun recording(@Path("id") id: String, @Query("series") isSeries: Boolean): ShortRecording

    /**
     * updateRecording and deleteRecordings both POST to "recordings"; only their bodies differ,
     * typed here and raw JSON below.
     */
    @POST("recordings")
    suspend fun updateRecording(@Body request: RecordingUpdateRequest): Boolean

    @POST("recordings")
    suspend fun deleteRecordings(@Body body: JsonObject): Boolean

    /**
     * A series is removed by its id with DELETE and no body.
     */
    @DELETE("recordings/series/{id}")
    suspend fun unfollowSeries(@Path("id") seriesId: String): Boolean

    @GET("recordings")
    suspend fun npvrRecordings(): NpvrRecordings

    @GET("bookmarks")
    suspend fun bookmarks(): List<ShortBookmark>

    /** Adds the assets in the body ({"ids"}) to the bookmarks. */
    @POST("bookmarks")
    suspend fun addBookmarks(@Body body: JsonObject): Boolean

    /**
     * This follows the same POST-with-body deletion pattern as deleteReminders.
     */
    @POST("bookmarks/delete")
    suspend fun deleteBookmarks(@Body body: JsonObject): Boolean

    // Playback, cast and pairing

    @POST("playback/report")
    suspend fun playbackReport(@Body report: DownloadPlaybackReport): Boolean

    /**
     * The token is the whole response body converted to a String.
     */
    @POST("mirror/token")
    suspend fun mirrorToken(@Body request: MirrorTokenRequest): String

    @POST("pairing/confirm")
    suspend fun confirmReversePairing(@Body params: ReversePairingConfirmParams): ReversePairingConfirmResponse

    /**
     * The seed request and its answer are both raw JSON.
     */
    @POST("heartbeat/seed")
    suspend fun tokenWithNewSeed(@Body body: JsonObject): JsonObject

    /** Translations: the URL is absolute (it comes from the provision or the translator). */
    @GET
    suspend fun fetchJson(@retrofit2.http.Url url: String): JsonObject
}
