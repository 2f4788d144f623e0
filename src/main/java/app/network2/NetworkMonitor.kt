/*
 * Tracks device connectivity through two channels. A default network callback, registered at
 * construction, reports connection type changes to the injected ConnectionChangeListener. A
 * CONNECTIVITY_ACTION broadcast receiver updates isConnected and notifies each registered
 * ConnectionListener; it is registered on the application only while the callbacks list is
 * non-empty, with the first addCallback registering it and removal of the last listener
 * unregistering it. ensureConnected suspends on that same listener mechanism, and CallbackRemover
 * ties a listener to a Lifecycle so it is removed on destroy.
 */
package app.network2

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.model.common.ConnectionType
import connection.ConnectionChangeListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * A class for monitoring Android device connectivity.
 */
class NetworkMonitor(private val application: Application, private val connectivityManager: ConnectivityManager,
                    private val networkListener: ConnectionChangeListener) : BroadcastReceiver() {

    /**
     * Last type seen by the network callback; null until the first capabilities change, and
     * ensureConnected treats null as unknown.
     */
    var currentConnectionType: ConnectionType? = null

    interface ConnectionListener {
        fun onConnectivityChanged(connected: Boolean)
        fun onConnectionTypeChanged(connectionType: ConnectionType)
    }

    /**
     * JvmName renames the generated getter so it does not clash on the JVM with the isConnected()
     * function below.
     */
    @get:JvmName("isConnectedNow")
    var isConnected: Boolean = false

    fun isConnected(): Boolean = isConnected

    /**
     * Recomputed from the active network on every read, not cached.
     */
    val connectionType: ConnectionType
        get() = getConnectionType(connectivityManager)

    private val networkCallback = lazy { object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            val nt = getConnectionType(connectivityManager)
            // The listener hears only actual changes: repeated capability updates while on WIFI
            // report WIFI once.
            if (currentConnectionType != nt) {
                networkListener.onConnectionTypeChanged(getConnectionType(connectivityManager))
                currentConnectionType = nt
            }

            super.onCapabilitiesChanged(network, networkCapabilities)
        }
    }
    }

    init {
        // Registered at construction, so type changes are reported for the whole life of the
        // monitor.
        connectivityManager.registerDefaultNetworkCallback(networkCallback.value)
    }

    companion object {

        /**
         * Helper to return connection type
         *
         * @return connection type
         */
        @JvmStatic
        fun getConnectionType(cm: ConnectivityManager): ConnectionType {
            // No active network, or no capabilities for it, gives UNKNOWN.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return ConnectionType.UNKNOWN
            // Checks run in order, so a network with both WIFI and ETHERNET transports reports
            // WIFI, and any other network with capabilities, even one with neither transport,
            // counts as MOBILE.
            return if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                ConnectionType.WIFI
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                ConnectionType.ETHERNET
            } else ConnectionType.MOBILE


        }

        @JvmStatic
        fun getConnectionTypeFor(context: Context) = getConnectionType(context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        fun isMobile(cm: ConnectivityManager) = getConnectionType(cm) === ConnectionType.MOBILE

        /** Whether the active network is connected; no active network counts as disconnected. */
        @JvmStatic
        fun isNetworkConnected(connectivityManager: ConnectivityManager): Boolean =
            connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Suspends until a broadcast reports connected; the listener then resumes once and removes
     * itself, and cancellation also removes it so the receiver can be unregistered when no
     * listeners remain.
     */
    private suspend fun awaitConnected() = suspendCancellableCoroutine<Unit> { cont ->
        val listener = object : NetworkMonitor.ConnectionListener {
            override fun onConnectionTypeChanged(connectionType: ConnectionType) {}
            override fun onConnectivityChanged(connected: Boolean) {
                isConnected = connected
                // The isActive check keeps a second broadcast, arriving before removal, from
                // resuming the continuation twice, which would throw.
                if (connected && cont.isActive) {
                    cont.resume(Unit)
                    removeCallback(this)
                }
            }
        }
        addCallback(listener)
        cont.invokeOnCancellation { removeCallback(listener) }
    }

    suspend fun ensureConnected() {
        // Example: isConnected true but currentConnectionType still null means this waits for the
        // next connected broadcast.
        if (isConnected && currentConnectionType.isKnown()) return
        awaitConnected()
    }

    fun ConnectionType?.isKnown() = this != null && this != ConnectionType.UNKNOWN

    private fun registerReceiver() {
        application.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterReceiver() {
        application.unregisterReceiver(this)
    }

    private val callbacks: MutableList<ConnectionListener> = ArrayList()
    fun addCallback(callback: ConnectionListener) {
        // Adding the same listener twice stores it twice, so it is notified twice and needs two
        // removals.
        if (callbacks.isEmpty()) registerReceiver()
        callbacks.add(callback)
    }

    fun addCallbackWithLifecycle(callback: ConnectionListener, lifecycle: Lifecycle) {
        // A destroyed lifecycle sends no further ON_DESTROY, so a listener added now would never
        // be removed; it is not added at all.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        addCallback(callback)

        lifecycle.addObserver(CallbackRemover(lifecycle, this, callback))
    }

    fun removeCallback(callback: ConnectionListener) {
        // Unregisters only when a listener was actually removed and the list is now empty, so
        // removing an unknown listener never unregisters an idle receiver.
        if (callbacks.remove(callback) && callbacks.isEmpty()) unregisterReceiver()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // State is read from the ConnectivityManager rather than from the intent extras.
        val activeInfo = connectivityManager.activeNetworkInfo

        val connected = activeInfo?.isConnected == true

        isConnected = connected

        // Iterate over a copy, listeners may remove themselves while being notified
        callbacks.toList().forEach {
            // Each listener gets both the connected flag and the current type, even when only one
            // changed.
            it.onConnectivityChanged(connected)
            it.onConnectionTypeChanged(getConnectionType(connectivityManager))
        }
    }

    class CallbackRemover(private val lifecycle: Lifecycle, private val monitor: NetworkMonitor, private val callback: ConnectionListener): LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            monitor.removeCallback(callback)
            // The observer removes itself too, so the lifecycle stops holding the monitor and
            // listener.
            lifecycle.removeObserver(this)
        }

    }
}
