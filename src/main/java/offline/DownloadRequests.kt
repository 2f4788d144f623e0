package offline

import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import tv.norvator.download_to_go.exoplayer.model.Asset

/**
 * What is stored with the download of [asset]: its ids, titles and pictures, and the series it
 * belongs to ([series] when the details page shows it).
 */
fun createDownloadRequest(series: ShortAsset?, asset: ShortAsset): Asset {
    val episode = asset as? EpisodeAsset
    val landscape = asset.images.firstOrNull { it.type == AssetImageType.LANDSCAPE }?.url
    return Asset(
        id = asset.id,
        title = asset.title,
        name = asset.label ?: asset.title,
        seriesId = series?.id ?: episode?.seriesId,
        seriesTitle = series?.title ?: episode?.seriesTitle,
        episode = episode?.seriesEpisode?.toString(),
        image = landscape ?: series?.images?.firstOrNull { it.type == AssetImageType.LANDSCAPE }?.url,
        thumbnail = asset.images.firstOrNull { it.type == AssetImageType.PORTRAIT }?.url ?: landscape,
        contentType = asset.type.type,
    )
}
