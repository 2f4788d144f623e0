package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A row of a discovery page: the query listing its assets and how it shows them. [refresh] is
 * how often (seconds) the row reloads, 0 for never; [lastRefreshTimestamp] (millis) is set by the
 * app when it reloads the row.
 */
data class DiscoveryRow(
    @SerializedName("query") val query: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("label") val label: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("imageType") val imageType: AdapterImageType = AdapterImageType.LANDSCAPE,
    @SerializedName("style") val style: Style = Style.HORIZONTAL,
    @SerializedName("renderType") val renderType: RenderType = RenderType.Regular,
    @SerializedName("showTitle") val showTitle: Boolean = true,
    @SerializedName("clickAction") val clickAction: ClickAction = ClickAction.DETAILS,
    @SerializedName("hideAssetTitle") val hideAssetTitle: Boolean = false,
    @SerializedName("hideAssetSubtitle") val hideAssetSubtitle: Boolean = false,
    @SerializedName("more") val discoveryRowMore: DiscoveryRowMore? = null,
    @SerializedName("refresh") val refresh: Long = 0L,
) : Serializable {
    @Transient
    var lastRefreshTimestamp: Long = 0L
}
