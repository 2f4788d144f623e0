package app.norvator.tv.norvator.model.discovery

import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import com.google.gson.annotations.SerializedName

/** A discovery page: its title row and its rows. */
data class DiscoveryPageData(
    @SerializedName("titleRow") val titleRow: DiscoveryTitleRow? = null,
    @SerializedName("rows") val rows: List<DiscoveryRow> = emptyList(),
)

/** The head of a discovery page: title, description, images, and the row shown inside it. */
data class DiscoveryTitleRow(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("images") val images: List<AssetImage>? = null,
    @SerializedName("firstRow") val firstRow: DiscoveryRow? = null,
)

/** True when there is no title row to show extended: none, or one with neither title nor images. */
fun DiscoveryTitleRow?.isInvalidForExtendedRow(): Boolean =
    this == null || (title.isNullOrBlank() && images.isNullOrEmpty() && firstRow == null)
