/*
 * Pauses or resumes downloads according to the current connection type and the persisted
 * Wi-Fi-only setting. After initialize, a coroutine in the given scope collects the setting as a
 * flow. Each emission is checked against the connection type read from NetworkMonitor at that
 * moment. Connection-change callbacks run the same policy, but only while the setting is on.
 */
package app.download

import android.net.ConnectivityManager
import app.di.module.AppPreferences
import app.network2.NetworkMonitor
import app.norvator.tv.norvator.model.common.ConnectionType
import connection.ConnectionChangeListener
import drm.PauseDownloadUseCase
import drm.ResumeDownloadUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Controls pausing/resuming downloads based on network connection type,
 * respecting persisted user preference for Wi-Fi only downloads.
 */
class ConnectivityDownloadController(
    private val sharedPrefs: AppPreferences,
    private val resumeDownloadUseCase: ResumeDownloadUseCase,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val connectivityManager: ConnectivityManager,
    private val scope: CoroutineScope
) : ConnectionChangeListener {

    /**
     * Makes repeated initialize calls start only one collection, and makes onConnectionTypeChanged
     * ignore callbacks until it is true.
     */
    private var isInitialized = false

    /**
     * Wi-Fi and Ethernet always resume, and mobile pauses only when downloadOnWifiOnly is true.
     * Any other type leaves downloads unchanged. Exceptions from either use case are printed
     * rather than rethrown, so a failure inside emit does not end the preference collection.
     */
    private fun applyConnectionPolicy(connectionType: ConnectionType, downloadOnWifiOnly: Boolean) {
        try {
            when (connectionType) {
                ConnectionType.WIFI -> resumeDownloadUseCase.execute()
                ConnectionType.ETHERNET -> resumeDownloadUseCase.execute()
                ConnectionType.MOBILE -> {
                    if (downloadOnWifiOnly) pauseDownloadUseCase.execute() else resumeDownloadUseCase.execute()
                }
                else -> Unit
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initialize() {
        if (!isInitialized) {
            startObserving()
            isInitialized = true
        }
    }

    private fun startObserving() {
        scope.launch {
            sharedPrefs
                .asPreferencesFlow { downloadOnWifiOnly }
                .collect(ConnectionCollector())
        }
    }

    /**
     * With the setting off, a network change does nothing here, because the preference flow has
     * already resumed downloads.
     */
    override fun onConnectionTypeChanged(connectionType: ConnectionType) {
        if (!sharedPrefs.downloadOnWifiOnly || !isInitialized) return
        applyConnectionPolicy(connectionType, sharedPrefs.downloadOnWifiOnly)
    }

    private inner class ConnectionCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // The connection type is read afresh on each emission, so toggling the setting takes
            // effect without waiting for a network change.
            applyConnectionPolicy(NetworkMonitor.getConnectionType(connectivityManager), value)
        }
    }
}
