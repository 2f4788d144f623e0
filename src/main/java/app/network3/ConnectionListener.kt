/*
 * Callback for a connection change, reported as a ConnectionState plus a separate connected flag.
 */
package app.network3

interface ConnectionListener {
  fun onConnectionChanged(connectionState: ConnectionState, isConnected: Boolean)
}
