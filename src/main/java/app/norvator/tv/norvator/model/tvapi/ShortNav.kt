package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.NavAssetParams

/**
 * A tile that opens a screen: [component] names the screen, [params] say what it shows.
 */
data class ShortNav(
    override val id: String,
    override val title: String,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val label: String?,
    val component: String?,
    val source: String?,
    val componentTitle: String?,
    val params: NavAssetParams?,
    val internalTitle: String?,
    val pinProtected: Boolean?,
) : ShortAsset(
    id = id,
    type = AssetType.NAV,
    title = title,
    label = label,
    images = images,
    overlays = overlays,
)
