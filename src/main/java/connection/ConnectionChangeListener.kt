package connection

import app.norvator.tv.norvator.model.common.ConnectionType

/** Told by NetworkMonitor when the connection type changes, once it has been initialized. */
interface ConnectionChangeListener {

    fun initialize()

    fun onConnectionTypeChanged(connectionType: ConnectionType)
}
