/*
 * Matches a series row to a download by their shared asset id.
 */
package downloads.list

import tv.norvator.download_to_go.exoplayer.model.Download

fun DownloadsAdapterItem.matchesDownload(download: Download): Boolean {
    return isSeries && downloadStream.download.asset.id == download.asset.id
}
