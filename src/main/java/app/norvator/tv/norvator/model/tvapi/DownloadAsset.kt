package app.norvator.tv.norvator.model.tvapi

/**
 * An asset downloaded to the device, played offline. [genre] holds the genre names; the media
 * types and DRM schemes count as its formats.
 */
data class DownloadAsset(
    override val id: String,
    override val title: String,
    val age: Int,
    val genre: List<String>? = null,
    val drmScheme: List<AssetInfo>? = null,
    val mediaType: List<AssetInfo>? = null,
    val assetTitle: String? = null,
    val assetSeriesTitle: String? = null,
    val episode: String? = null,
) : ShortAsset(id = id, type = AssetType.DOWNLOAD, title = title) {

    val genres: List<AssetInfo>?
        get() = genre?.map { AssetInfo(null, it) }

    val formats: List<AssetInfo>?
        get() = (mediaType.orEmpty() + drmScheme.orEmpty()).takeIf { it.isNotEmpty() }
}
