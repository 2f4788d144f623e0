/*
 * Maps a download's state to the translated line its row shows, letting states that share a
 * message read the same translation key.
 */
package status

import app.di3.Translator
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/** The line a download's row shows for its state. */
object StatusTexts {
    /**
     * The when has no else branch, so each DownloadState needs an entry here; a new state stops
     * compilation until it is mapped.
     */
    fun getStatusText(download: Download, translator: Translator): String = when (download.state) {
        DownloadState.COMPLETED -> translator.translate("sg.ui.download.offline")
        // Queued and downloading share the status key, translated with the fixed argument 0.
        DownloadState.QUEUED, DownloadState.DOWNLOADING -> translator.translate("sg.ui.download.status", 0)
        DownloadState.PAUSED, DownloadState.STOPPED -> translator.translate("sg.ui.download.paused")
        DownloadState.NETWORK_ERROR -> translator.translate("sg.ui.download.connectivity_waiting")
        DownloadState.WIFI_ONLY_ERROR -> translator.translate("sg.ui.download.cellular.disabled")
        DownloadState.EXPIRED -> translator.translate("sg.ui.download.osd.expired.renew")
        // Failed and unknown downloads both fall back to the generic error text.
        DownloadState.FAILED, DownloadState.UNKNOWN -> translator.translate("sg.ui.error.something.wrong")
    }
}
