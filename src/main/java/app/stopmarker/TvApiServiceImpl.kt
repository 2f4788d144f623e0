/*
 * Maps each TV API endpoint to one suspend method. The call goes through
 * ApiCallWrapper.safeApiCall, so the caller gets a Result rather than a thrown error, and raw
 * responses are converted on the way: asset lists to NextAssetsModel, rows through
 * CollectionRowMapper, assets through AssetsMapper. Methods that take a dispatcher route through
 * call, which only adds a context switch around the same wrapping. bingeWatchInfo and
 * fetchJsonConfig are the exceptions: one returns a bare Flow, the other falls back to an empty
 * JSON object instead of a Result.
 */
package app.stopmarker

import app.di.module.AppPreferences
import app.di3.Translator
import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.cast.MirrorTokenRequest
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackReport
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.login.ReversePairingConfirmParams
import app.norvator.tv.norvator.model.login.ReversePairingConfirmResponse
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.RentParameters
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.PingResponse
import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import app.ui.navbar.ApiCallWrapper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import mapping.CollectionRowMapper
import network.WebRequest
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/** One page of assets and the key of the next page. */
fun AssetListResponse.toNextAssetsModel(): NextAssetsModel = NextAssetsModel(
    assets = AssetsMapper.map(this),
    nextAsset = nextAsset,
    seriesGrouped = seriesGrouped ?: false,
    playlist = playlist ?: "",
    deletableType = deletableType
)

/**
 * The TV API content calls. Every answer is a [Result]; rows are mapped with the translator, so
 * their labels come translated.
 */
class TvApiServiceImpl(
    private val webRequest: WebRequest,
    private val sharedPrefs: AppPreferences,
    private val translator: Translator
) : TvApiService {

    // A getter rather than a stored value, so webRequest.api() is asked again on every access and
    // each request uses whatever API object it returns at that moment.
    private val api get() = webRequest.api()

    // Builds the request body shared by reminder and bookmark deletion and bookmark adding. For
    // example, ["a", "b"] becomes {"ids": ["a", "b"]}, and an empty list gives an empty array.
    private fun ids(ids: List<String>) = JsonObject().apply {
        add("ids", JsonArray().also { array -> ids.forEach(array::add) })
    }

    // With no dispatcher the request runs in the caller's context. Otherwise safeApiCall sits
    // inside withContext, so both the request and its wrapping run on the given dispatcher and the
    // Result comes back to the caller.
    private suspend fun <T> call(dispatcher: CoroutineContext?, block: suspend () -> T): Result<T> =
        if (dispatcher == null) ApiCallWrapper.safeApiCall { block() }
        else withContext(dispatcher) { ApiCallWrapper.safeApiCall { block() } }

    override suspend fun fetchUserSettings(): Result<Map<String, Any>> =
        ApiCallWrapper.safeApiCall { api.fetchUserSettings() }

    override suspend fun fetchAssetIds(): Result<List<String>> =
        ApiCallWrapper.safeApiCall { api.fetchAssetIds() }

    // The ids travel as one comma-joined string, so ["1", "2"] is sent as "1,2".
    override suspend fun servicesCount(ids: List<String>): Result<Any> =
        ApiCallWrapper.safeApiCall { api.servicesCount(ids.joinToString(",")) }

    override suspend fun collectionRows(
        name: String?, group: String?, sort: String?, limit: Int?, assetId: String?
    ): Result<List<CollectionRow>> = ApiCallWrapper.safeApiCall {
        // The raw rows are mapped with the translator inside the wrapper, so a failure while
        // mapping also ends up in the Result.
        CollectionRowMapper.mapRows(api.collectionRows(name, group, sort, limit, assetId), translator)
    }

    override suspend fun searchCollectionRows(query: String?, category: String?, assetId: String?): Result<List<CollectionRow>> =
        ApiCallWrapper.safeApiCall {
            CollectionRowMapper.mapRows(api.searchCollectionRows(query, category, assetId), translator)
        }

    override suspend fun detailsCollectionRows(
        collectionName: String?, assetId: String?, dispatcher: CoroutineContext?
    ): Result<List<CollectionRow>> = call(dispatcher) {
        // The endpoint takes the asset id first, the reverse of this method's parameter order.
        CollectionRowMapper.mapRows(api.detailsCollectionRows(assetId, collectionName), translator)
    }

    // The page goes through toNextAssetsModel, which turns a missing seriesGrouped into false and
    // a missing playlist into an empty string.
    override suspend fun searchAssets(query: String, from: String?, limit: Int): Result<NextAssetsModel> =
        ApiCallWrapper.safeApiCall { api.searchAssets(query, from, limit).toNextAssetsModel() }

    override suspend fun collectionAssets(query: String, sort: String?, from: String?, limit: Int?): Result<NextAssetsModel> =
        ApiCallWrapper.safeApiCall { api.collectionAssets(query, sort, from, limit).toNextAssetsModel() }

    // Takes the query and sort from the row. A row without queryParams sends a null sort.
    override suspend fun collectionAssets(collectionRow: CollectionRow, from: String?, limit: Int?): Result<NextAssetsModel> =
        collectionAssets(collectionRow.query, collectionRow.queryParams?.sort, from, limit)

    override suspend fun epgSchedule(ids: String, timeRange: TimeRange): Result<EpgScheduleResponse> =
        ApiCallWrapper.safeApiCall { api.epgScheduleInRange(ids, timeRange.from, timeRange.to) }

    override suspend fun singleAsset(id: String, dispatcher: CoroutineContext?): Result<ShortAsset> =
        call(dispatcher) { AssetsMapper.mapShortAsset(api.singleAsset(id)) }

    // Same endpoint as singleAsset, but with the details flag set, and the mapper is told the
    // asset is full.
    override suspend fun singleAssetWithDetails(id: String, dispatcher: CoroutineContext?): Result<ShortAsset> =
        call(dispatcher) { AssetsMapper.mapShortAsset(api.singleAsset(id, true), isFullAsset = true) }

    override suspend fun mediaUrl(assetId: String, mediaParameters: MediaParametersRequest): Result<MediaUrl> =
        ApiCallWrapper.safeApiCall { api.mediaUrl(assetId, mediaParameters) }

    // Makes the same request as mediaUrl, with no change to parameters or result.
    override suspend fun mediaUrlForPlayer(assetId: String, mediaParameters: MediaParametersRequest): Result<MediaUrl> =
        mediaUrl(assetId, mediaParameters)

    override suspend fun rentMovie(movieId: String, dealName: String?, rentParams: RentParameters): Result<RentResponse> =
        ApiCallWrapper.safeApiCall { api.rentMovie(movieId, dealName, rentParams) }

    // The body is a single-property object, {"assetId": id}.
    override suspend fun reminder(assetId: String): Result<ShortReminder> =
        ApiCallWrapper.safeApiCall { api.reminder(JsonObject().apply { addProperty("assetId", assetId) }) }

    override suspend fun reminders(): Result<List<ShortReminder>> =
        ApiCallWrapper.safeApiCall { api.reminders() }

    override suspend fun deleteReminders(ids: List<String>): Result<Any> =
        ApiCallWrapper.safeApiCall { api.deleteReminders(ids(ids)) }

    override suspend fun recording(id: String, isSeries: Boolean): Result<ShortRecording> =
        ApiCallWrapper.safeApiCall { api.recording(id, isSeries) }

    override suspend fun updateRecording(recRequest: RecordingUpdateRequest): Result<Any> =
        ApiCallWrapper.safeApiCall { api.updateRecording(recRequest) }

    // Channels whose toModel gives null are dropped, so three raw entries with one unmappable
    // yield a list of two.
    override suspend fun fetchBouquetChannels(): Result<List<BouquetChannelModel>> =
        ApiCallWrapper.safeApiCall { api.fetchBouquetChannels().mapNotNull { it.toModel() } }

    override suspend fun npvrRecordings(): Result<NpvrRecordings> =
        ApiCallWrapper.safeApiCall { api.npvrRecordings() }

    override suspend fun ping(): Result<PingResponse> = ApiCallWrapper.safeApiCall { api.ping() }

    override suspend fun productDetails(): Result<List<ProductDetails>> =
        ApiCallWrapper.safeApiCall { api.productDetails() }

    override suspend fun bookmarks(): Result<List<ShortBookmark>> = ApiCallWrapper.safeApiCall { api.bookmarks() }

    override suspend fun addBookmarks(ids: List<String>): Result<Any> =
        ApiCallWrapper.safeApiCall { api.addBookmarks(ids(ids)) }

    override suspend fun deleteBookmarks(ids: List<String>): Result<Any> =
        ApiCallWrapper.safeApiCall { api.deleteBookmarks(ids(ids)) }

    // Makes the same request as libraryRows with the collection's name, and wraps the mapped rows
    // in LibraryCollectionRows.
    override suspend fun libraryCollectionRows(libraryCollection: LibraryCollection): Result<LibraryCollectionRows> =
        ApiCallWrapper.safeApiCall {
            LibraryCollectionRows(CollectionRowMapper.mapRows(api.libraryRows(libraryCollection.name), translator))
        }

    override suspend fun libraryRows(libraryName: String): Result<List<CollectionRow>> =
        ApiCallWrapper.safeApiCall { CollectionRowMapper.mapRows(api.libraryRows(libraryName), translator) }

    // The flow is cold: the request runs once per collection, and it is not wrapped in a Result,
    // so a failed request throws to the collector.
    override fun bingeWatchInfo(assetId: String, playlist: String): Flow<BingeWatchInfo> = flow {
        emit(api.bingeWatchInfo(assetId, playlist))
    }

    override suspend fun assetOwners(): Result<List<AssetOwner>> = ApiCallWrapper.safeApiCall { api.assetOwners() }

    override suspend fun discoveryPage(name: String): Result<DiscoveryPageData> =
        ApiCallWrapper.safeApiCall { api.discoveryPage(name) }

    override suspend fun userEntitlements(): Result<UserEntitlements> =
        ApiCallWrapper.safeApiCall { api.userEntitlements() }

    override suspend fun unfollowSeries(seriesId: String): Result<Any> =
        ApiCallWrapper.safeApiCall { api.unfollowSeries(seriesId) }

    override suspend fun mirrorToken(mirrorTokenRequest: MirrorTokenRequest): Result<String> =
        ApiCallWrapper.safeApiCall { api.mirrorToken(mirrorTokenRequest) }

    /** The server's JSON config; an empty object when it can't be had. */
    override suspend fun fetchJsonConfig(): JSONObject = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. Any Exception from the request or from parsing gives an empty
        // object.
        try {
            // The response is turned into its string form and parsed again into an org.json
            // object.
            JSONObject(api.fetchJsonConfig().toString())
        } catch (e: Exception) {
            JSONObject()
        }
    }

    override suspend fun playbackReport(report: DownloadPlaybackReport): Result<Any> =
        ApiCallWrapper.safeApiCall { api.playbackReport(report) }

    override suspend fun confirmReversePairing(params: ReversePairingConfirmParams): Result<ReversePairingConfirmResponse> =
        ApiCallWrapper.safeApiCall { api.confirmReversePairing(params) }

    // The body is sent as given; only success or failure matters to callers, since the result type
    // is Any.
    override suspend fun updateFavourite(body: FavouriteUpdate): Result<Any> =
        ApiCallWrapper.safeApiCall { api.updateFavourite(body) }
}
