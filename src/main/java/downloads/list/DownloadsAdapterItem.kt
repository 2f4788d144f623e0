/*
 * Holds one downloads-list row: its download, series flag and episode count.
 */
package downloads.list

import tv.norvator.download_to_go.exoplayer.model.DownloadItem

data class DownloadsAdapterItem(
    val downloadStream: DownloadItem,
    val isSeries: Boolean,
    val episodeCount: Int
)
