package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where the user stopped watching an asset: [position] and [duration] in millis, whether the
 * asset was watched to the end. An alive marker (position -1) only says the asset was started.
 * [type] tells the kind of asset; [assetId] and [seriesId] are set by the server.
 */
data class ShortStopMarker(
    @SerializedName("position") val position: Long,
    @SerializedName("duration") val duration: Long = 0L,
    @SerializedName("finished") val finished: Boolean = false,
    @SerializedName("isAliveMarker") val isAliveMarker: Boolean = false,
    @SerializedName("type") val type: String? = null,
    @SerializedName("assetId") val assetId: String? = null,
    @SerializedName("seriesId") val seriesId: String? = null,
) : Serializable {
    /** A marker at [position] for an asset of [type]. */
    constructor(position: Long, type: String?) : this(position, 0L, false, false, type)
}

/** True when the asset was watched to the end. */
fun ShortStopMarker.isStreamFinished(): Boolean = finished

/** All the user's stop markers. */
data class UserStopMarkers(
    @SerializedName("stopMarkers") val stopMarkers: List<ShortStopMarker> = emptyList(),
) {
    /** The markers by asset id. */
    val markers: Map<String, ShortStopMarker>
        get() = stopMarkers.filter { it.assetId != null }.associateBy { it.assetId!! }
}

/**
 * A change of several stop markers at once: the markers of [delete] assets and of [deleteSeries]
 * series go, [update] is set.
 */
data class StopMarkerUpdate(
    @SerializedName("delete") val delete: List<String>? = null,
    @SerializedName("deleteSeries") val deleteSeries: List<String>? = null,
    @SerializedName("update") val update: StopMarkerWithId? = null,
)

/** A stop marker with the id of its asset, sent flat. */
data class StopMarkerWithId(
    @SerializedName("id") val id: String,
    @SerializedName("position") val position: Long,
    @SerializedName("duration") val duration: Long,
    @SerializedName("finished") val finished: Boolean,
    @SerializedName("type") val type: String?,
) {
    constructor(id: String, marker: ShortStopMarker) : this(id, marker.position, marker.duration, marker.finished, marker.type)
}

/** The answer to a StopMarkerUpdate: the marker it created, and how many markers the user has. */
data class StopMarkerUpdateResponse(
    @SerializedName("created") val created: ShortStopMarker,
    @SerializedName("count") val count: Int? = null,
)
