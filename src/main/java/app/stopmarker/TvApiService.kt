/*
 * Declares the TV API calls for catalogue rows and assets, search, EPG schedules, playback URLs,
 * rentals, recordings, reminders, bookmarks, entitlements, pairing and settings. Every member
 * except bingeWatchInfo is a suspend function. All but bingeWatchInfo and fetchJsonConfig wrap
 * their payload in Result, and calls whose reply type is unspecified use Result<Any>. Three calls
 * accept an optional CoroutineContext that defaults to null.
 */
package app.stopmarker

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
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.PingResponse
import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

interface TvApiService {

    /**
     * The annotation keeps the map's value type as plain Object rather than a wildcard in the JVM
     * signature.
     */
    suspend fun fetchUserSettings(): Result<Map<String, @JvmSuppressWildcards Any>>

    suspend fun fetchAssetIds(): Result<List<String>>

    suspend fun servicesCount(ids: List<String>): Result<Any>

    /**
     * Every filter is nullable and assetId defaults to null, so callers may pass only some of
     * them.
     */
    suspend fun collectionRows(
        name: String?,
        group: String?,
        sort: String?,
        limit: Int?,
        assetId: String? = null
    ): Result<List<CollectionRow>>

    suspend fun searchCollectionRows(
        query: String?,
        category: String?,
        assetId: String?
    ): Result<List<CollectionRow>>

    /**
     * dispatcher stays null unless the caller supplies one; singleAsset and singleAssetWithDetails
     * take the same optional parameter.
     */
    suspend fun detailsCollectionRows(
        collectionName: String?,
        assetId: String?,
        dispatcher: CoroutineContext? = null
    ): Result<List<CollectionRow>>

    suspend fun searchAssets(
        query: String,
        from: String?,
        limit: Int
    ): Result<NextAssetsModel>

    /**
     * Only query is required here, whereas searchAssets also requires a limit; both return a
     * NextAssetsModel.
     */
    suspend fun collectionAssets(
        query: String,
        sort: String? = null,
        from: String? = null,
        limit: Int? = null
    ): Result<NextAssetsModel>


    /**
     * Unlike EpgScheduleContinuation, this call requires a non-null TimeRange and takes the ids as
     * one String.
     */
    suspend fun epgSchedule(
        ids: String,
        timeRange: TimeRange
    ): Result<EpgScheduleResponse>

    suspend fun singleAsset(
        id: String,
        dispatcher: CoroutineContext? = null
    ): Result<ShortAsset>

    suspend fun mediaUrl(
        assetId: String,
        mediaParameters: MediaParametersRequest
    ): Result<MediaUrl>

    suspend fun rentMovie(
        movieId: String,
        dealName: String?,
        rentParams: RentParameters
    ): Result<RentResponse>



    suspend fun reminder(assetId: String): Result<ShortReminder>

    suspend fun recording(
        id: String,
        isSeries: Boolean
    ): Result<ShortRecording>

    suspend fun updateRecording(recRequest: RecordingUpdateRequest): Result<Any>

    suspend fun fetchBouquetChannels(): Result<List<BouquetChannelModel>>

    suspend fun npvrRecordings(): Result<NpvrRecordings>

    suspend fun ping(): Result<PingResponse>


    suspend fun productDetails(): Result<List<ProductDetails>>

    suspend fun bookmarks(): Result<List<ShortBookmark>>

    suspend fun libraryCollectionRows(libraryCollection: LibraryCollection): Result<LibraryCollectionRows>

    suspend fun libraryRows(libraryName: String): Result<List<CollectionRow>>

    /**
     * This overload is keyed by a CollectionRow instead of a query String and has no sort
     * parameter; from and limit again default to null.
     */
    suspend fun collectionAssets(
        collectionRow: CollectionRow,
        from: String? = null,
        limit: Int? = null
    ): Result<NextAssetsModel>

    /**
     * Takes a list of ids, so several bookmarks change in one call; deleteBookmarks and
     * deleteReminders follow the same pattern.
     */
    suspend fun addBookmarks(ids: List<String>): Result<Any>

    suspend fun deleteBookmarks(ids: List<String>): Result<Any>



    suspend fun reminders(): Result<List<ShortReminder>>

    suspend fun deleteReminders(ids: List<String>): Result<Any>

    /**
     * The only non-suspend member: it returns a Flow of BingeWatchInfo that callers collect rather
     * than await once.
     */
    fun bingeWatchInfo(
        assetId: String,
        playlist: String
    ): Flow<BingeWatchInfo>

    suspend fun assetOwners(): Result<List<AssetOwner>>

    /**
     * Same parameters and result type as singleAsset; only the name differs.
     */
    suspend fun singleAssetWithDetails(
        id: String,
        dispatcher: CoroutineContext? = null
    ): Result<ShortAsset>

    /**
     * Same parameters and result type as mediaUrl.
     */
    suspend fun mediaUrlForPlayer(
        assetId: String,
        mediaParameters: MediaParametersRequest
    ): Result<MediaUrl>

    suspend fun discoveryPage(name: String): Result<DiscoveryPageData>

    suspend fun userEntitlements(): Result<UserEntitlements>

    suspend fun unfollowSeries(seriesId: String): Result<Any>

    suspend fun mirrorToken(mirrorTokenRequest: MirrorTokenRequest): Result<String>

    /**
     * Returns a bare JSONObject rather than a Result, unlike every other suspend call here.
     */
    suspend fun fetchJsonConfig(): JSONObject

    suspend fun playbackReport(report: DownloadPlaybackReport): Result<Any>

    suspend fun confirmReversePairing(
        params: ReversePairingConfirmParams
    ): Result<ReversePairingConfirmResponse>

    suspend fun updateFavourite(body: FavouriteUpdate): Result<Any>
}
