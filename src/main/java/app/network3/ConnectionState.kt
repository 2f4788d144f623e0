/*
 * Three connection states, with mobile data kept apart from other connected cases.
 */
package app.network3

enum class ConnectionState {
    CONNECTED, CONNECTED_MOBILE_DATA, DISCONNECTED
}
