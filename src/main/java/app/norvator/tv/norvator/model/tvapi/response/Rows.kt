package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/** A collection row as the TV API sends it; CollectionRowMapper turns it into a CollectionRow. */
data class CollectionRowResponse(
    @SerializedName("key") val key: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("owner") val owner: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("query") val query: String? = null,
    @SerializedName("queryParams") val queryParamsResponse: QueryParamsResponse? = null,
    @SerializedName("imageType") val imageType: String? = null,
    @SerializedName("collection") val collection: LibraryCollectionResponse? = null,
    @SerializedName("children") val children: List<CollectionRowResponse>? = null,
    @SerializedName("access") val access: AccessResponse? = null,
    @SerializedName("assets") val assets: List<ShortAssetResponse>? = null,
    @SerializedName("showProgressLive") val showProgressLive: Boolean? = null,
    @SerializedName("showNextBroadcast") val showNextBroadcast: Boolean? = null,
)

/** Who may see a row: its minimum age. */
data class AccessResponse(@SerializedName("age") val age: Int? = null)

data class QueryParamsResponse(
    @SerializedName("name") val name: String? = null,
    @SerializedName("group") val group: String? = null,
    @SerializedName("sort") val sort: String? = null,
)

data class LibraryCollectionResponse(
    @SerializedName("name") val name: String,
    @SerializedName("imageType") val imageType: String? = null,
    @SerializedName("params") val params: QueryParamsResponse? = null,
    @SerializedName("sorting") val sorting: List<SortingResponse>? = null,
    @SerializedName("grouping") val grouping: List<GroupingResponse>? = null,
)

data class SortingResponse(
    @SerializedName("label") val label: String? = null,
    @SerializedName("value") val value: String? = null,
)

data class GroupingResponse(
    @SerializedName("label") val label: String? = null,
    @SerializedName("value") val value: String = "",
)

/**
 * The "more" link of a discovery row: its text ([title], or [label] with [labelParams]), and
 * where it goes: an asset ([assetId]) or the same row in full ([same]).
 */
data class DiscoveryRowMore(
    @SerializedName("title") val title: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("assetId") val assetId: String? = null,
    @SerializedName("same") val same: Boolean = false,
) : java.io.Serializable

/** The programmes of each asked channel. */
data class EpgScheduleResponse(
    @SerializedName("channels") val channels: List<EpgChannelResponse> = emptyList(),
)

/** One channel's programmes, as an asset list. */
data class EpgChannelResponse(
    @SerializedName("id") val id: String,
    @SerializedName("epg") val epg: AssetListResponse,
)

/** The app's navigation as the server configures it: every screen and where it goes. */
data class UiStructureResponse(
    @SerializedName("ui") val listOfUiNavigation: List<UiNavigationResponse> = emptyList(),
)

/**
 * One screen of the navigation. [location] lists where it goes: "bottom", "top", "top-right",
 * "shorts", or "<componentId>:<location>" to sit under another screen.
 */
data class UiNavigationResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("label") val label: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("location") val location: List<String>? = null,
    @SerializedName("component") val component: app.norvator.tv.norvator.model.tvapi.ComponentType? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("params") val paramsResponse: UiNavigationParamsResponse? = null,
)

data class UiNavigationParamsResponse(
    @SerializedName("name") val name: String? = null,
    @SerializedName("root") val root: String? = null,
    @SerializedName("group") val group: String? = null,
    @SerializedName("sort") val sort: String? = null,
    @SerializedName("initialGroup") val initialGroup: String? = null,
    @SerializedName("query") val query: String? = null,
    @SerializedName("discoveryPageName") val discoveryPageName: String? = null,
)
