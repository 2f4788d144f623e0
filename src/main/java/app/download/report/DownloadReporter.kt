/*
 * Sends stored download playback sessions to the TV API whenever connectivity returns. start
 * registers a network listener only when the download-to-go config flag is on. Each reconnect
 * reads the sessions from preferences and passes them to sendReport. sendReport can also be called
 * directly, and it launches the request in the injected scope.
 */
package app.download.report

import app.di.module.AppPreferences
import app.network2.NetworkMonitor
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackReport
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.stopmarker.TvApiService
import features.AppConfigProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DownloadReporter(
    private val networkReceiver: NetworkMonitor,
    private val sharedPrefs: AppPreferences,
    private val transaction: TvApiService,
    private val scope: CoroutineScope,
    flavorConstantsKt: AppConfigProvider
) {
    /**
     * The flag is read once at construction, so start always acts on the value the config had
     * then.
     */
    private val isDownload2GoEnabled: Boolean = flavorConstantsKt.isDownloadToGo()
    private val callback = object : NetworkMonitor.ConnectionListener {
        override fun onConnectivityChanged(isConnected: Boolean) {
            // Only a reconnect triggers a report, and losing the connection does nothing.
            if (isConnected) {
                reportStoredSessions()
            }
        }

        override fun onConnectionTypeChanged(connectionType: ConnectionType) {

        }
    }

    private fun registerConnectionListener(callback: NetworkMonitor.ConnectionListener) {
        networkReceiver.addCallback(callback)
    }

    private fun reportStoredSessions() {
        sendReport(sharedPrefs.getDownloadSessions())
    }

    fun start() {
        if (isDownload2GoEnabled)
            registerConnectionListener(callback)
    }

    fun sendReport(sessions: List<DownloadPlaybackSession>) {
        scope.launch {
            // The empty check runs inside the coroutine, so a launch still happens for an empty
            // list, but no request is sent.
            if (sessions.isNotEmpty()) {
                transaction.playbackReport(DownloadPlaybackReport(sessions))
            }
        }
    }
}
